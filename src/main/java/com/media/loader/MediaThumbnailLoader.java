package com.media.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

class MediaThumbnailLoader extends RequestHandler {
	/**
	 * Projection for queryOrientation; only column 0 is ever read from the cursor.
	 */
	private static final String[] ORIENTATION_COLUMNS = { "orientation" };

	enum ThumbnailSize {

		/**
		 * Constructor order is (androidKind, width, height). androidKind is passed to MediaStore as
		 * the thumbnail kind, and width/height are that kind's bounds. FULL has no bound, so it
		 * uses -1.
		 */
		MICRO(MediaStore.Images.Thumbnails.MICRO_KIND, 96, 96), MINI(MediaStore.Images.Thumbnails.MINI_KIND, 512, 384),
		FULL(MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, -1, -1);

		final int width;
		final int height;
		final int androidKind;

		ThumbnailSize(int androidKind, int width, int height) {
			this.androidKind = androidKind;
			this.width = width;
			this.height = height;
		}
	}

	MediaThumbnailLoader(Context context) {
		super(context);
	}

	@Override
	public boolean canHandle(Request request) {
		Uri uri = request.uri;
		return "content".equals(uri.getScheme())
				&& "media".equals(uri.getAuthority());
	}

	@Override
	public BaseRequestHandler.Result load(Request request, int networkPolicy) throws FileNotFoundException {
		ContentResolver contentResolver = context.getContentResolver();

		int exifOrientation = queryOrientation(contentResolver, request.uri);

		String mimeType = contentResolver.getType(request.uri);
		// A null MIME type counts as not video, so such URIs take the image path.
		boolean isVideoType = mimeType != null && mimeType.startsWith("video/");

		if (request.hasSize()) {
			ThumbnailSize thumbnailSize = pickSize(request.targetWidth, request.targetHeight);

			// Images that need FULL size skip MediaStore thumbnails and drop to the stream result
			// below; videos always take a thumbnail.
			if (isVideoType || thumbnailSize != ThumbnailSize.FULL) {

				long id = ContentUris.parseId(request.uri);

				BitmapFactory.Options options = createBitmapOptions(request);
				// Set before calculateInSampleSize, which receives these options together with the
				// picked kind's width and height bounds.
				options.inJustDecodeBounds = true;

				calculateInSampleSize(request.targetWidth, request.targetHeight, thumbnailSize.width,
						thumbnailSize.height, options, request);

				Bitmap bitmap;

				if (isVideoType) {
					// full-size video thumbnails are requested with the mini kind
					if (thumbnailSize == ThumbnailSize.FULL) {
						// A 600x300 request, which pickSize maps to FULL, therefore asks
						// MediaStore for the MINI video kind.
						thumbnailSize = ThumbnailSize.MINI;
					}
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(
							contentResolver, id, thumbnailSize.androidKind,
							options);
				} else {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(
							contentResolver, id, thumbnailSize.androidKind,
							options);
				}

				// A null thumbnail is not treated as an error: control falls to the stream result
				// at the end.
				if (bitmap != null) {
					return new BaseRequestHandler.Result(bitmap, null,
							ImageSource.Source.DISK, exifOrientation);
				}
			}
		}

		return new BaseRequestHandler.Result(null, getInputStream(request),
				ImageSource.Source.DISK, exifOrientation);
	}

	/**
	 * Picks the smallest kind whose bounds hold both sides: 90x90 gives MICRO, 100x80 gives MINI
	 * because 100 exceeds 96, and 600x300 gives FULL because 600 exceeds 512. Zero or negative
	 * sizes give MICRO.
	 */
	static ThumbnailSize pickSize(int width, int height) {
		if (width <= ThumbnailSize.MICRO.width && height <= ThumbnailSize.MICRO.height) {
			return ThumbnailSize.MICRO;
		}

		if (width <= ThumbnailSize.MINI.width && height <= ThumbnailSize.MINI.height) {
			return ThumbnailSize.MINI;
		}

		return ThumbnailSize.FULL;
	}

	static int queryOrientation(ContentResolver contentResolver, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, ORIENTATION_COLUMNS, null, null, null);
			// A null cursor or an empty result yields 0, the same value returned when the query
			// throws a RuntimeException.
			if (cursor == null || !cursor.moveToFirst()) {
				return 0;
			}
			return cursor.getInt(0);
		} catch (RuntimeException ignored) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
