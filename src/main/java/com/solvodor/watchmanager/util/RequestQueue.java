/*
 * Schedules requests by priority and arrival order, runs at most maxConcurrent of them at a time,
 * and merges requests that share a cache key. The first request for a key goes to readyQueue and
 * marks the key in waitingMap; later ones wait in that key's list until the first finishes. Then
 * they receive its response and rejoin readyQueue, where their run() skips the network.
 * Request.run calls finish in its finally block, which frees a slot and calls start() again to
 * dispatch the next request.
 */
package com.solvodor.watchmanager.util;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

	private final PriorityBlockingQueue<Request<?>> readyQueue = new PriorityBlockingQueue<Request<?>>();

	/**
	 * A key present with a null value means a request for it is ready or in flight and nothing
	 * waits yet; an absent key means none is pending.
	 */
	private final Map<String, Queue<Request<?>>> waitingMap = new HashMap<String, Queue<Request<?>>>();

	private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

	private final Executor executor = Executors.newCachedThreadPool();

	private AtomicInteger sequenceCounter = new AtomicInteger(); // Atomic 原子
	private AtomicInteger activeCount = new AtomicInteger();

	private int maxConcurrent;

	public RequestQueue(int maxConcurrent) {
		this.maxConcurrent = maxConcurrent;
	}

	public RequestQueue() {
		this(1);
	}

	public void add(Request<?> request) {
		// Sequence numbers start at 1 and give first-in, first-out order among requests of equal
		// priority.
		request.setSequence(sequenceCounter.incrementAndGet());
		request.setRequestQueue(this);

		synchronized (currentRequests) {
			currentRequests.add(request);

			String cacheKey = request.getCacheKey();
			if (waitingMap.containsKey(cacheKey)) {
				Queue<Request<?>> stagedRequests = waitingMap.get(cacheKey);
				if (stagedRequests == null) {
					stagedRequests = new LinkedList<Request<?>>();
				}

				stagedRequests.add(request);
				waitingMap.put(cacheKey, stagedRequests);
			} else {
				readyQueue.add(request);
				waitingMap.put(cacheKey, null);
			}
		}

		Log.d(getClass().getSimpleName(), "add --> net:" + readyQueue.size()
				+ ",wait:" + waitingMap.size() + ",cureent:"
				+ currentRequests.size() + " con:" + activeCount.toString());
		start();
	}

	/**
	 * Dispatches at most one request per call; the rest are started by the finish() call that each
	 * completed request triggers.
	 */
	public synchronized void start() {
		if (activeCount.get() < this.maxConcurrent) {
			Request<?> request = readyQueue.poll();
			if (request != null) {
				activeCount.incrementAndGet();
				executor.execute(request);
			}
		}
	}

	public void finish(final Request<?> response) {
		synchronized (currentRequests) {
			currentRequests.remove(response);

			String cacheKey = response.getCacheKey();
			Queue<Request<?>> waitingRequests = waitingMap.remove(cacheKey);
			if (waitingRequests != null) {
				for (Request<?> waitingRequest : waitingRequests) {
					// If the first request failed, its response is null, so each waiting request
					// fetches on its own when it runs.
					waitingRequest.setResponse(response.getResponse());
				}
				// The key was removed above, so the next add() for it queues a new first request
				// rather than waiting behind these.
				readyQueue.addAll(waitingRequests);
			}
		}
		activeCount.decrementAndGet();
		Log.d(getClass().getSimpleName(), "finish --> net:" + readyQueue.size()
				+ ",wait:" + waitingMap.size() + ",cureent:"
				+ currentRequests.size() + " con:" + activeCount.toString());
		start();
	}

	public void cancelAll() {
		synchronized (currentRequests) {
			// Cancelled requests still in readyQueue stay there; when they run they return at once
			// and still call finish().
			for (Request<?> request : currentRequests) {
				request.cancel();
			}
			waitingMap.clear();
			currentRequests.clear();
		}
	}
}
