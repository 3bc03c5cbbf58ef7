package com.solvodor.watchmanager.remotecamera;

import android.hardware.Camera;

import com.solvodor.iwds.utils.IwdsLog;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Static producer/consumer queues: raw preview frames in sourceQueue, compressed frames in
 * compressedQueue for the sender thread.
 */
public class PreviewFrameQueue {
	public static final int DEFAULT_FPS = 10;
	public static final int COMP_MAX_LEN = 50;

	public static Queue<byte[]> sourceQueue = new ArrayDeque<byte[]>(
			DEFAULT_FPS);

	public static int dropCount = 0, sizeLimit = 0, prevSourceQueueSize = 0;

	public static Queue<byte[]> compressedQueue = new ArrayDeque<byte[]>(
			COMP_MAX_LEN);

	public static void setSamplingrate(Camera.Parameters para) {
		// For example, a 30 fps preview gives dropCount 3 and caps the source queue at 3 frames.
		dropCount = para.getPreviewFrameRate() / DEFAULT_FPS;
		sizeLimit = dropCount;
	}

	public static int getSamplingrate() {
		return dropCount;
	}

	public static void enqueueSourceQueue(final byte[] data) {
		if (null == data) {
			return;
		}
		synchronized (sourceQueue) {
			// dropCount follows whether the queue grew or shrank since the last enqueue; sizeLimit
			// stays fixed until setSamplingrate.
			if (sourceQueue.size() > prevSourceQueueSize) {
				dropCount++;
			} else if (sourceQueue.size() < prevSourceQueueSize) {
				dropCount--;
			}
			prevSourceQueueSize = sourceQueue.size();
			// Before setSamplingrate, sizeLimit is 0, so only the newest frame is kept.
			if (sourceQueue.size() >= sizeLimit) {
				sourceQueue.poll();// at the size limit the oldest frame goes
			}
			sourceQueue.add(data);
			IwdsLog.d("enqueue", "prevSourceQueueSize = sourceQueue.size();"
					+ sourceQueue.size());
			sourceQueue.notifyAll();
		}
	}

	public static byte[] dequeueSourceQueue() {
		synchronized (sourceQueue) {
			while (true) {
				try {
					if (0 == sourceQueue.size()) {
						// wait releases the lock until enqueue's notifyAll. On interrupt, null is
						// returned with the flag restored so the caller's loop can stop.
						sourceQueue.wait();
					} else {
						return sourceQueue.poll();
					}
				} catch (InterruptedException e) {
					IwdsLog.e("PreviewFrameQueue", "Exception in dequeueSourceQueue: " + e);
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	public static void enqueueCompressedQueue(byte[] compressedData) {
		synchronized (compressedQueue) {
			// No cap; this queue grows until the consumer drains it.
			compressedQueue.add(compressedData);
			compressedQueue.notifyAll();
		}
	}

	public static byte[] dequeueCompressedQueue() {
		synchronized (compressedQueue) {
			while (true) {
				try {
					if (0 == compressedQueue.size()) {
						compressedQueue.wait();
					} else {
						return compressedQueue.poll();
					}
				} catch (InterruptedException e) {
					IwdsLog.e("PreviewFrameQueue", "Exception in dequeueCompQueue: " + e);
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	/**
	 * Only the source queue is emptied; compressed frames remain.
	 */
	public static void clearAll() {
		dropCount = 0;
		synchronized (sourceQueue) {
			sourceQueue.clear();
		}
	}

}
