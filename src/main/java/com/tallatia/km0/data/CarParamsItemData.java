/*
 * Plain mutable pair of a label and its text; the setters and getters pass values through without
 * checks.
 */
package com.tallatia.km0.data;

/**
 * A label and value row of the car parameter list, built in code.
 */
public class CarParamsItemData {

	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
