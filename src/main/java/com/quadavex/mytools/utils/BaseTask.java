/*
 * Packages a listener and the arguments captured at construction as a Runnable; doWhat runs on
 * whatever thread calls run, such as a TaskPool thread.
 */
package com.quadavex.mytools.utils;

/**交给TaskPool执行的后台任务：run时把构造时的参数按原顺序交给listener.doWhat()
 * @see TaskPool #
 */
public class BaseTask implements Runnable {
	private BaseTaskListener listener;
	private Object[] requestData;

	public BaseTask(BaseTaskListener listener, Object... requestData) {
		this.listener = listener;
		this.requestData = requestData;
	}

	@Override
	public void run() {
		// The stored array is passed straight through as the varargs, so a task built with no
		// arguments hands doWhat an empty array.
		listener.doWhat(requestData);
	}

	public interface BaseTaskListener {
		public void doWhat(Object... requestData);
	}
}
