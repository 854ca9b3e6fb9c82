/*
 * Holds one tag's text, exposed read-only through getContent.
 */
package com.quadavex.mytools.data;

/**标签数据
 * @see com.quadavex.mytools.widget.TagItem #
 */
public class TagData {
	private String content;

	public String getContent() {
		return content;
	}
}
