/*
 * Lazily created, process-wide pool that runs submitted runnables on five worker threads, in
 * submission order as threads become free.
 */
package com.quadavex.mytools.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**后台任务线程池(单例)，任务在UI线程之外执行
 */
public class TaskPool {
	private static final int POOL_SIZE = 5;
	private static TaskPool instance;
	/**
	 * At most five tasks run at once; extra tasks wait in the executor's unbounded queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(POOL_SIZE);

	private TaskPool() {
	}

	/**
	 * synchronized, so two threads making the first call at the same time cannot create two pools.
	 */
	public static synchronized TaskPool getInstance() {
		if (instance == null) {
			instance = new TaskPool();
		}
		return instance;
	}

	/**提交任务，如BaseTask
	 */
	public void submitTask(Runnable task) {
		executorService.execute(task);
	}
}
