package com.loopj.android.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 这个类用于处理在网络请求过程中出现的异常
 * 是否需要重新发送请求
 */
final class RequestRetryHandler implements HttpRequestRetryHandler {

	// 存放需要重新发送请求的异常
	private static final HashSet<Class<?>> exceptionWhitelist;
	// 存放不需要重新发送请求的异常
	private static final HashSet<Class<?>> exceptionBlacklist;
	// 最大的重试次数,连接失败多次后不再连接
	private final int maxRetries;
	// 重试的时间间隔
	private final int retrySleepTimeMS;

	/*
	 * 初始化这两个集合
	 */
	static {
		// Static, so additions through addClassToWhitelist or addClassToBlacklist apply to every
		// handler.
		exceptionWhitelist = new HashSet<Class<?>>();
		exceptionBlacklist = new HashSet<Class<?>>();
		
		// 加入要重试的错误类型
		exceptionWhitelist.add(NoHttpResponseException.class);
		exceptionWhitelist.add(UnknownHostException.class);
		exceptionWhitelist.add(SocketException.class);
		
		// 加入不要重试的错误类型
		exceptionBlacklist.add(InterruptedIOException.class);
		exceptionBlacklist.add(SSLException.class);
	}

	/**
	 * 重试次数和时间间隔
	 * @param maxRetries 最大的重试次数
	 * @param retryIntervalMillis 重试的时间间隔
	 */
	public RequestRetryHandler(int maxRetries, int retryIntervalMillis) {
		// executionCount starts at 1, so a maxRetries of 0 or less never retries.
		this.maxRetries = maxRetries;
		this.retrySleepTimeMS = retryIntervalMillis;
	}

	/**
	 * Retries while the count is within maxRetries and the exception is not only in the no-retry
	 * set. The retry set is checked first, so a match there wins. With maxRetries = 5, retries
	 * follow failures 1 to 5, and the sixth failure stops.
	 */
	@Override
	public final boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// Defaults to retry; only the count limit or the no-retry set turn it off.
		boolean retry = true;
		boolean result = false;

		// 获取当前请求已发送标志
		Boolean sentAttribute = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean sent = (sentAttribute != null && sentAttribute.booleanValue());

		// 大于最大重试次数器直接返回false
		if (executionCount > maxRetries) {
			retry = false;
		} 
		// 不属于重试异常集合,进行如下判断
		else if (!isInList(exceptionWhitelist, exception)) {
			// 属于不重试的异常集合直接返回false
			if (isInList(exceptionBlacklist, exception)){
				retry = false;
			}
		}

		// 需要重试但上下文中没有当前请求时不重试
		HttpUriRequest currentReq = (HttpUriRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		// With no current request in the context, nothing is retried or printed. A retry first
		// blocks the calling thread for retrySleepTimeMS milliseconds.
		if (!retry || currentReq != null) {
			if (retry) {
				// 等待重试的时间间隔
				SystemClock.sleep(retrySleepTimeMS);
			} else {
				// Printed only for a refused retry; retries themselves log nothing.
				exception.printStackTrace();
			}
			result = retry;
		}

		return result;
	}
	
	/**
	 * 向需要重试的异常集合中添加异常类型
	 */
	static void addClassToWhitelist(Class<?> exception) {
		// Adds to the set shared by all handlers; types added here win over the no-retry set.
		exceptionWhitelist.add(exception);
	}

	static void addClassToBlacklist(Class<?> exception) {
		exceptionBlacklist.add(exception);
	}

	/**
	 * 判断异常是否是某一类的
	 */
	private static boolean isInList(HashSet<Class<?>> collection, Throwable exception) {
        // isInstance also matches subclasses of each listed type.
        for (Class<?> cls : collection) {
            if (cls.isInstance(exception)) {
                return true;
            }
        }
        return false;
    }
}
