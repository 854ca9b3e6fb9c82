/*
 * Pairs a section title with the BaseAdapter that fills that section's list. The adapter is held
 * by reference, so changes made through it show wherever this object is used.
 */
package com.tallatia.km0.data;

import android.widget.BaseAdapter;

/**
 * One section of the classify page: a title and the adapter of its horizontal list.
 */
public class ClassifyData {

	private String name;
	private BaseAdapter adapter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
