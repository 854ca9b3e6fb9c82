package com.tallatia.km0.data;

/**
 * Read-only record of one reply to a comment: who wrote it, its text and time, and to_uid and
 * to_nickname for the user it answers; no field has a setter.
 */
public class CommentBackData {
	private int crid;

	private int uid;

	private String content;

	private String head_icon;

	private String nickname;

	private long ctime;

	private int to_uid;

	private String to_nickname;

	public int getCrid() {
		return crid;
	}

	public int getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public String getNickname() {
		return nickname;
	}

	public long getCtime() {
		return ctime;
	}

	public int getTo_uid() {
		return to_uid;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

}
