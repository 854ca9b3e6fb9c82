/*
 * Mutable tool entry. Its field names match FormeData's, so the same JSON fits either class. The
 * description and order have getters only, and access_path has only a setter.
 */
package com.tallatia.km0.data;

/**
 * A tool entry. name, des, access_path and show_order carry FormeData's JSON names, since
 * WebShowActivity reads a ToolData back as FormeData.
 */
public class ToolData {

	private String name;
	private String des;
	private String logo;
	private String access_path;
	private int show_order;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setAccess_path(String access_path) {
		this.access_path = access_path;
	}

	public int getShow_order() {
		return show_order;
	}
}
