/*
 * Runs one HTTP GET on a worker thread, turns the body into T through handleInputStream, and hands
 * the result or the exception to a listener on the main thread. A result set beforehand through
 * setResponse skips the network entirely, which is how a RequestQueue shares one download among
 * requests with the same cache key. Cancellation is a flag checked before the fetch and again
 * before and after posting, so a cancelled request delivers nothing. Whatever happens, the finally
 * block closes the stream, disconnects and tells the owning queue the slot is free.
 */
package com.solvodor.watchmanager.util;

import android.content.Context;
import android.os.Handler;
import android.renderscript.RenderScript.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Request<T> implements Comparable<Request<T>>, Runnable {

	protected static final int TIMEOUT_IN_MILLIS = 5000;

	protected String mUrl;
	protected T mResponse;
	protected HttpURLConnection mConn;

	protected Listener<T> mListener;
	protected ErrorListener mErrorListener;
	private InputStream inputStream;

	/**
	 * volatile so a cancel() from the UI thread is seen by the worker thread.
	 */
	private volatile Boolean cancelled;

	protected Context mContext;
	private Thread thread;
	protected Handler mHandler;

	public static interface Listener<T> {
		public void onResponse(T response);
	}

	public static interface ErrorListener {

		void onErrorResponse(Exception exception);
	}

	protected int mSequence;
	protected RequestQueue mQueue;

	public Request(Context context, String url, Listener<T> listener,
			ErrorListener errorListener) {
		mUrl = url;
		mListener = listener;
		mErrorListener = errorListener;
		cancelled = false;
		mContext = context;
		// Callbacks are posted to this handler so they run on the main thread, whichever thread
		// ran run().
		mHandler = new Handler(mContext.getMainLooper());
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancel() {
		return cancelled;
	}

	public void setResponse(Object response) {
		// Unchecked cast: the queue passes the first request's response here, and a null leaves
		// the request to fetch for itself.
		mResponse = (T) response;
	}

	@Override
	public void run() {
		try {

			// Returning here still runs the finally block, so a queued request cancelled before it
			// starts still frees its queue slot.
			if (isCancel())
				return;

			if (mResponse == null) {
				mConn = (HttpURLConnection) new URL(mUrl).openConnection();
				mConn.setConnectTimeout(TIMEOUT_IN_MILLIS);
				mConn.setReadTimeout(TIMEOUT_IN_MILLIS);
				mConn.setRequestMethod("GET");
				mConn.setRequestProperty("accept", "*/*");
				mConn.setRequestProperty("connection", "Keep-Alive");

				// Any status other than 200 is turned into an IOException and so reaches the error
				// listener.
				if (HttpURLConnection.HTTP_OK != mConn.getResponseCode()) {
					throw new IOException("ResponseCode: "
							+ mConn.getResponseCode());
				}

				inputStream = mConn.getInputStream();

				mResponse = handleInputStream(inputStream);
			}

			final T response = mResponse;

			if (mListener != null && !isCancel()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread because cancel() may be called between
						// posting and delivery.
						if (!isCancel())
							mListener.onResponse(response);

					}
				});
			}
		} catch (final Exception e) {
			if (mErrorListener != null && !isCancel()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCancel())
							mErrorListener.onErrorResponse(e);

					}
				});
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mConn != null)
				mConn.disconnect();

			if (mQueue != null)
				mQueue.finish(this);
		}
	}

	public void start() {
		// Runs on its own thread outside any queue; queued requests are run by the queue's
		// executor instead.
		thread = new Thread(this);
		thread.start();
	}

	public void setRequestQueue(RequestQueue queue) {
		mQueue = queue;
	}

	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	public int getSequence() {
		return mSequence;
	}

	@Override
	public int compareTo(Request<T> another) {
		Priority left = this.getPriority();
		Priority right = another.getPriority();
		// Different priorities sort by descending ordinal; equal ones by ascending sequence, so
		// sequences 3 and 5 give 3 - 5 = -2 and the older request goes first.
		return left == right ? this.mSequence - another.mSequence : right
				.ordinal() - left.ordinal();
	}

	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public String getCacheKey() {
		// The URL is the key the queue uses to merge requests for the same address.
		return mUrl;
	}

	public Object getResponse() {
		return mResponse;
	}

	protected abstract T handleInputStream(InputStream stream)
			throws IOException;

}
