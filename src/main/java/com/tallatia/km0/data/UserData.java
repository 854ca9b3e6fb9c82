/*
 * Mutable holder of the signed-in account: the server uid, the prefixed third-party id, the
 * third-party nickname and avatar, the location and the new-user flag. Every field has a setter,
 * so login code can fill it step by step. MainApp writes the whole object to JSON, so a field
 * added here is stored and restored with it.
 */
package com.tallatia.km0.data;

/**
 * The signed-in identity from the third-party login. MainApp keeps it as JSON across launches.
 */
public class UserData {

	/**
	 * Stays 0 until set; AppTestBase.signIn sets it from a uid the server knows.
	 */
	private int uid;
	private String thirty_uid; //"qq_"+openId 或 "weibo_"+id
	private String thirdNickName;
	private String thirdIcon;
	private String province;
	private String city;
	private int new_if; //1为新用户

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getThirty_uid() {
		return thirty_uid;
	}

	public void setThirty_uid(String thirty_uid) {
		this.thirty_uid = thirty_uid;
	}

	public String getThirdNickName() {
		return thirdNickName;
	}

	public void setThirdNickName(String thirdNickName) {
		this.thirdNickName = thirdNickName;
	}

	public String getThirdIcon() {
		return thirdIcon;
	}

	public void setThirdIcon(String thirdIcon) {
		this.thirdIcon = thirdIcon;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getNew_if() {
		return new_if;
	}

	public void setNew_if(int new_if) {
		this.new_if = new_if;
	}
}
