package com.tallatia.km0.data;

import java.util.ArrayList;

/**
 * Holds one comment with its author, text, attachments and replies, each settable and readable.
 */
public class CommentData {
	private int pcid;

	private int uid;

	private String head_icon;

	private String nickname;
	
	private String content;

	/**
	 * Both lists are null until set, and the getters return the very list object stored, so
	 * changes made through a getter show up in this object.
	 */
	private ArrayList<AttachmentData> attatchs;

	private ArrayList<CommentBackData> commentreply;

	private long ctime;

	public int getPcid() {
		return pcid;
	}

	public int getUid() {
		return uid;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<AttachmentData> getAttatchs() {
		return attatchs;
	}

	public ArrayList<CommentBackData> getCommentreply() {
		return commentreply;
	}

	/**
	 * Returns ctime as stored, without the times-1000 scaling that MessageData and PostItemData
	 * apply.
	 */
	public long getCtime() {
		return ctime;
	}

	public void setPcid(int pcid) {
		this.pcid = pcid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAttatchs(ArrayList<AttachmentData> attatchs) {
		this.attatchs = attatchs;
	}

	public void setCommentreply(ArrayList<CommentBackData> commentreply) {
		this.commentreply = commentreply;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

}
