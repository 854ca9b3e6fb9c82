package com.tallatia.km0.data;

/**
 * Holds one notification, with type, status and post type as int codes matching the constants
 * here; only status and contype can be changed after creation.
 */
public class MessageData {

    public static final int NORMAL_POST =1;
    public static final int EXAMPLE_POST =2;

    static public int TYPE_LIKE = 1;  //赞
    static public int TYPE_COMMENT = 2;  //评论
    static public int TYPE_RESPONSE=3; //回复


    /**
     * Read is 2 and unread is 1, so a status that was never set stays 0 and matches neither.
     */
    static public int STATUS_READ=2;  //已读
    static public int STATUS_NOREAD=1; //未读

	private int type;
	private int umid;
	/** messager or comment id*/
	private int id;
	private String content;
	private int notified_uid;
	private long ctime;
	private String head_icon;
    private int pid; //帖子id
    private int status;
    private int contype;  //帖子类型 1 普通帖 2 糗别丶


	public int getType() {
		return type;
	}

	public int getUmid() {
		return umid;
	}

	public int getNotified_uid() {
		return notified_uid;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}
	
	public long getCtime() {
		// Scales the stored ctime by 1000: a stored 1500 comes back as 1500000.
		return ctime*1000;
	}

	public int getPid() {
		return pid;
	}


	public String getHead_icon() {
		return head_icon;
	}

    public void setStatus(int status) {
        this.status = status;
    }

    public int getContype() {
        return contype;
    }

    public void setContype(int contype) {
        this.contype = contype;
    }
}
