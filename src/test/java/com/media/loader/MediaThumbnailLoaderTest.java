/*
 * Checks, under Robolectric, how MediaThumbnailLoader handles media content URIs. It checks which
 * URIs it accepts and what thumbnail size it asks for at each requested size. When the sized open
 * fails, it must fall back to the registered stream. When the thumbnail stub is set, it must
 * return a bitmap. It must also carry the orientation from the provider. A fake provider under
 * authority "media" records each sized open in the static field asked.
 */
package com.media.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaThumbnailLoaderTest {
    /**
     * This is static so the provider instance Robolectric builds and the test can share it. It
     * holds the path and the requested size of the last sized open, or null when none was asked.
     */
    static String asked;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * This reports video/mp4 for paths containing "video" and image/jpeg otherwise.
         */
        public String getType(Uri u) { return u.getPath().contains("video") ? "video/mp4" : "image/jpeg"; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // Only id 5 gets a row, with value 90, so the image reads orientation 90. Video 7 gets
            // an empty cursor and reads 0.
            if (u.getLastPathSegment().equals("5")) c.addRow(new Object[]{90});
            return c;
        }
        public AssetFileDescriptor openTypedAssetFile(Uri u, String f, Bundle o) throws FileNotFoundException {
            // With no options, this serves the whole file; the length -1 means unknown.
            if (o == null) return new AssetFileDescriptor(openFile(u, "r"), 0, -1);
            Point p = o.getParcelable(ContentResolver.EXTRA_SIZE);
            asked = u.getPath() + " " + p.x + "x" + p.y;
            // This records the size and then fails, so every sized request falls back to a stream.
            throw new FileNotFoundException();
        }
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            try {
                File f = File.createTempFile("media", ".jpg");
                // The single byte 42 is how the last check recognises data coming from this
                // provider.
                Files.write(f.toPath(), new byte[]{42});
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private String load(String uri, int w, int h, Bitmap want, int orientation) throws Exception {
        asked = null;
        Context app = RuntimeEnvironment.getApplication();
        // Only the identity of this stream matters: the assertion compares the result to it by
        // reference.
        InputStream in = new ByteArrayInputStream(new byte[1]);
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(uri), in);
        BaseRequestHandler.Result r = new MediaThumbnailLoader(app).load(new Request(Uri.parse(uri), w, h), 0);
        // When no bitmap is expected, the result must be exactly the registered stream. When a
        // bitmap is expected, there must be no stream.
        assertSame(want == null ? in : null, r.getStream());
        assertSame(want, r.getBitmap());
        assertEquals(orientation, r.getExifOrientation());
        return asked;
    }

    @Test
    public void picksThumbnailKindFallsBackToStreamAndCarriesOrientation() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        String img = "content://media/external/images/media/5", vid = "content://media/external/video/media/7";
        for (String u : new String[]{img, "content://other/5", "file://media/5"}) {
            // Only the content-scheme image URI on authority media is accepted. Another authority
            // or the file scheme is rejected, and no context is needed to decide.
            assertEquals(img.equals(u), new MediaThumbnailLoader(null).canHandle(new Request(Uri.parse(u), 0, 0)));
        }

        assertEquals("/external/images/media/5 96x96", load(img, 96, 96, null, 90));
        // Any size up to 512x384 that exceeds 96x96 asks for 512x384.
        assertEquals("/external/images/media/5 512x384", load(img, 97, 10, null, 90));
        assertEquals("/external/images/media/5 512x384", load(img, 512, 384, null, 90));
        // An image request wider than 512, or one of size 0x0, asks for no thumbnail at all.
        assertNull(load(img, 513, 10, null, 90));
        assertNull(load(img, 0, 0, null, 90));
        assertEquals("/external/video/media/7 96x96", load(vid, 10, 96, null, 0));
        // For video, a height of 385 still asks for 512x384, unlike the image rule.
        assertEquals("/external/video/media/7 512x384", load(vid, 10, 385, null, 0));

        Bitmap thumb = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        // Once the shadow's thumbnail stub is set, both image and video loads return that bitmap,
        // even at 600x600.
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
        load(img, 50, 50, thumb, 90);
        load(vid, 600, 600, thumb, 0);

        Request stored = new Request(Uri.parse("content://media/external/images/media/6"), 0, 0);
        // No stream is registered for id 6, so the bytes come from the provider's file.
        InputStream in = new MediaThumbnailLoader(RuntimeEnvironment.getApplication()).load(stored, 0).getStream();
        assertEquals(42, in.read());
        in.close();
    }
}
