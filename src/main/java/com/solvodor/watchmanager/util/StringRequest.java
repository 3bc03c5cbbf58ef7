/*
 * Reads a response body into a String, and adds Range, a helper that turns a page index into
 * 1-based inclusive start and end positions for paged queries.
 */
package com.solvodor.watchmanager.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringRequest extends Request<String> {

	public static final String MARKET_IP = "http://203.0.113.10:8810";
	public static final String UUID = "YOUR_MARKET_UUID";

	public StringRequest(Context context, String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(context, url, listener, errorListener);
	}

	@Override
	public String handleInputStream(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// Cancellation is checked after each 1024-byte read, so a cancelled download stops within
		// one chunk.
		while ((count = stream.read(buffer)) != -1) {
			if (isCancel())
				break;
			baos.write(buffer, 0, count);
		}

		if (isCancel()) {
			baos.close();
			// A cancelled read yields an empty string instead of a partial body.
			return "";
		}

		baos.flush();
		// Decodes with the platform default charset.
		String result = baos.toString();
		baos.close();
		return result;

	}

	public static class Range {

		private int offset = 0;
		private int pageSize = 10;
		private int pageIndex = 0;

		public Range() {
			super();
		}

		public Range(int offset, int pageSize) {
			this.offset = offset;
			this.pageSize = pageSize;
		}

		/**
		 * Call only after a page has loaded, so a failed load retries the same range.
		 */
		public void success() {
			pageIndex++;
		}

		/**
		 * With offset 0 and pageSize 10, page 0 gives 1 to 10, and after one success() gives 11 to
		 * 20.
		 */
		public int getStart() {
			return offset + pageIndex * pageSize + 1;
		}

		public int getEnd() {
			return offset + (pageIndex + 1) * pageSize;
		}

	}
}
