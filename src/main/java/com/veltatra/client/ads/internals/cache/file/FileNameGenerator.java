package com.veltatra.client.ads.internals.cache.file;

/**
 * Names the cache file of a downloaded resource from its URL.
 */
public interface FileNameGenerator {
    String generate(String url);
}
