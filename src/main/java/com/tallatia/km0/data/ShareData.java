/*
 * Holds a share payload. Title and content can be replaced before sharing, while the image and
 * page links stay as they were set.
 */
package com.tallatia.km0.data;

/**
 * What is shared for a post: its page link, an image, a title and a text.
 */
public class ShareData {

	private String title;
	private String content;
	private String pic_url;
	private String post_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getPost_url() {
		return post_url;
	}
}
