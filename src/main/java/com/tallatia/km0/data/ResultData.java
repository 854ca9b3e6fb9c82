/*
 * Generic reply wrapper whose data field takes the type T the caller asks for. An int field the
 * reply never sets keeps its Java default of 0.
 */
package com.tallatia.km0.data;

/**
 * The envelope of every server reply. result 0 means success; message is shown otherwise.
 * comment, new_if and type are sent only by the replies that use them.
 */
public class ResultData<T> {

	private int result;
	private String message;
	private T data;
	private String comment;
	private int new_if;
	private int type;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public String getComment() {
		return comment;
	}

	public int getNew_if() {
		return new_if;
	}

	public int getType() {
		return type;
	}
}
