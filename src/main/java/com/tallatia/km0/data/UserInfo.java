package com.tallatia.km0.data;

/**
 * A user's profile from the server, the viewer's own or another user's.
 */
public class UserInfo {

	/**
	 * Profile model used both for the viewer's own profile, which MainApp caches, and for other
	 * users' profiles. type and attent_if are plain ints, read as the field notes describe.
	 */
	private int uid;
	private String nickname;
	private String head_icon;
	private String occupation;
	private int type; //3及以上为商家
	private int attent_if; //1为已关注

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}

	public String getOccupation() {
		return occupation;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the raw int, as PostItemData.isAttent_if does.
	 */
	public int isAttent_if() {
		// Callers compare the result with 1; it cannot be tested as a boolean, even though the
		// name suggests one.
		return attent_if;
	}

	public void setAttent_if(int attent_if) {
		this.attent_if = attent_if;
	}
}
