/*
 * Wraps the list under "data"; getData returns that same list, or null if it was never set.
 */
package com.tallatia.km0.data;

import java.util.ArrayList;

/**
 * The reply of the message list: the messages under "data".
 */
public class MessageKindData {

	private ArrayList<MessageData> data;

	public ArrayList<MessageData> getData() {
		return data;
	}
}
