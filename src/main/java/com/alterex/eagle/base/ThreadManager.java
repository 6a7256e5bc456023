/*
 * Hands out one shared pool for long background work, created on the first request.
 */
package com.alterex.eagle.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：耗时任务（如页面加载数据）放到 long pool 里执行
 */
public class ThreadManager {

	private static ExecutorService mLongPool;

	public static synchronized ExecutorService getLongPool() {
		if (mLongPool == null) {
			// Five fixed threads and an unbounded queue: a sixth task waits instead of starting a
			// thread. The 5000 ms keep-alive affects no thread, since none exceed the core size.
			mLongPool = new ThreadPoolExecutor(5, 5, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		return mLongPool;
	}
}
