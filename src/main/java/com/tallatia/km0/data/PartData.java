/*
 * Read-only model of one modification part: its id, category, name, picture, description, quoted
 * cost and attachments. getAttatchs returns the stored list itself, so changing that list changes
 * the part.
 */
package com.tallatia.km0.data;

import java.util.ArrayList;

/**
 * A modification part of an example post. refer_cost 0 means no quote.
 */
public class PartData {

	private int pid;
	private String type; //分类，如"轮毂"
	private String name;
	private String pic;
	private String content;
	private int refer_cost;
	private ArrayList<AttachmentData> attatchs;

	public int getPid() {
		return pid;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}

	public int getRefer_cost() {
		return refer_cost;
	}

	public ArrayList<AttachmentData> getAttatchs() {
		return attatchs;
	}
}
