package com.solvodor.watchmanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches an image and delivers it as a Bitmap; with cache set, images are kept by URL and a kept
 * one is delivered without a request.
 */
public class ImageRequest extends Request<Bitmap> {

	/**
	 * LruCache counts entries here, not bytes, so up to 64 bitmaps are kept and shared by every
	 * request.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);

	private final boolean cache;

	public ImageRequest(Context context, String url, Listener<Bitmap> listener, ErrorListener errorListener,
			boolean cache) {
		super(context, url, listener, errorListener);
		this.cache = cache;
		// A bitmap already kept for this URL becomes the response here, before any request is
		// started.
		if (cache && CACHE.get(url) != null) {
			setResponse(CACHE.get(url));
		}
	}

	@Override
	protected Bitmap handleInputStream(InputStream stream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		// decodeStream gives null for data it cannot decode; throwing keeps null out of the cache
		// and away from the listener.
		if (bitmap == null) {
			throw new IOException("not an image: " + mUrl);
		}
		if (cache) {
			CACHE.put(mUrl, bitmap);
		}
		return bitmap;
	}

	public static void loadingImage(Context context, final ImageView view, String url) {
		new ImageRequest(context, url, new Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, null, true).start();
	}
}
