/*
 * Holds a topic's id, name and logo; only the id can be set after creation.
 */
package com.tallatia.km0.data;

/**
 * An essence topic (专题).
 */
public class EssenceData {

	private int tid;
	private String name;
	private String logo;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
