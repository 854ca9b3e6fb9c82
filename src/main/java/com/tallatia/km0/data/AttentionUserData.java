package com.tallatia.km0.data;

/**
 * Describes one follow relation between users; apart from setAttent_if, every field is only
 * readable through the methods here.
 */
public class AttentionUserData {
	/**
	 * Compare the int returned by isAttent_if, not a boolean, against these codes.
	 */
	static public int ATTENTED = 1;
	static public int NOTATTENT = 0;

	private int attent_if;
	private int type;
	private long ctime;

	private int self_attent;

	private int other_attent;

	private int uid;

	/**
	 * Both uid fields start at -1 and keep that value when nothing fills them.
	 */
	private int attent_uid = -1;

	private String nickname;

	private String des;

	private String occupation;

	private String head_icon;
	
	private int attented_uid = -1;

	public int getAttent_uid() {
		return attent_uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public long getCtime() {
		return ctime;
	}

	public int getAttented_uid() {
		return attented_uid;
	}

	public int isAttent_if() {
		return attent_if;
	}

	public String getDes() {
		return des;
	}

	public String getOccupation() {
		return occupation;
	}

	public int getType() {
		return type;
	}

	public int getUid() {
		return uid;
	}

	public int getSelf_attent() {
		return self_attent;
	}

	public int getOther_attent() {
		return other_attent;
	}

	public void setAttent_if(int attent_if) {
		this.attent_if = attent_if;
	}

}
