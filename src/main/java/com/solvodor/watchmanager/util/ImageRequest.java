package com.solvodor.watchmanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A one-shot GET of an image, decoded to a Bitmap. With the cache flag set, decoded images are
 * kept in memory by URL, and a later request for the same URL is answered from there.
 */
public class ImageRequest extends Request<Bitmap> {

	private static LruCache<String, Bitmap> cache;
	private final boolean useCache;

	public ImageRequest(Context context, String url, Listener listener,
			ErrorListener errorListener, boolean useCache) {
		super(context, url, listener, errorListener);
		this.useCache = useCache;
		if (useCache) {
			setResponse(cache().get(String.valueOf(url)));
		}
	}

	private static synchronized LruCache<String, Bitmap> cache() {
		if (cache == null) {
			cache = new LruCache<String, Bitmap>(64);
		}
		return cache;
	}

	@Override
	protected Bitmap handleInputStream(InputStream stream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new IOException("not an image: " + mUrl);
		}
		if (useCache) {
			cache().put(mUrl, bitmap);
		}
		return bitmap;
	}

	public static void loadingImage(Context context, final ImageView imageView, String url) {
		new ImageRequest(context, url, new Listener() {
			@Override
			public void onResponse(Object response) {
				imageView.setImageBitmap((Bitmap) response);
			}
		}, null, true).start();
	}
}
