/*
 * Read-only holder of a push payload: the target id, the target kind and the notification text.
 */
package com.tallatia.km0.data;

/**
 * A pushed message: the post (or topic when type is 3) to open and the notification text.
 */
public class PushReceiveData {

	private int pid;
	private int type;
	private String content;

	public int getPid() {
		return pid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
