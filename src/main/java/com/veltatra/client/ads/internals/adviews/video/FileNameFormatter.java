/*
 * Names a cached video file as the MD5 of its URL, a dot and an extension.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.veltatra.client.ads.internals.cache.file.FileNameGenerator;
import com.veltatra.client.ads.internals.utils.Md5Utils;

public class FileNameFormatter implements FileNameGenerator
{
    @Override
    public String generate(String url)
    {
        String[] parts = url.split(".");
        int i = parts.length;
        String extension = "mp4";
        // The extension is the last element of the split result, and falls back to mp4 when the
        // split yields no parts.
        if (i > 0) extension = parts[(i - 1)];
        return String.format("%s.%s", Md5Utils.md5(url), extension);
    }
}
