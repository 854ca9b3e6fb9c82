/*
 * Holds one banner entry with the id to open, the type that decides how the id is read, and its
 * image path.
 */
package com.tallatia.km0.data;

/**
 * A banner. type 3 opens the topic whose tid is pid; any other type opens the post pid.
 */
public class ADData {

	private int pid;
	private int type;
	private String pic_path;

	public int getPid() {
		return pid;
	}

	public int getType() {
		return type;
	}

	public String getPic_path() {
		return pic_path;
	}
}
