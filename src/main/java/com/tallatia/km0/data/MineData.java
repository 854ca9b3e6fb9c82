/*
 * Mutable row model for the mine menu: an icon resource id, a label, and two flags the row reads
 * to draw a divider and a new-message dot. Nothing is validated.
 */
package com.tallatia.km0.data;

/**
 * A row of the mine menu, built in code.
 */
public class MineData {

	private int icon; //图标资源id
	private String name;
	private boolean separator; //显示分隔
	private boolean point; //显示新消息红点

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	public boolean isPoint() {
		return point;
	}

	public void setPoint(boolean point) {
		this.point = point;
	}
}
