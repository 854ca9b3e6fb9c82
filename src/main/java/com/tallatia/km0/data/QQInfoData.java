package com.tallatia.km0.data;

/**
 * Read-only profile record holding a name, gender, province, city and five separate avatar URL
 * fields; with no setters, every field reads null unless set by something other than this class's
 * methods.
 */
public class QQInfoData {
	private String nickname;
	private String gender;
	
	private String figureurl;
	private String figureurl_1;
	private String figureurl_2;
	private String figureurl_qq_1;
	private String figureurl_qq_2;
	
	private String province;
	private String city;
	public String getFigureurl_qq_1() {
		return figureurl_qq_1;
	}
	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}
	public String getNickname() {
		return nickname;
	}
	public String getCity() {
		return city;
	}
	public String getFigureurl_1() {
		return figureurl_1;
	}
	public String getFigureurl_2() {
		return figureurl_2;
	}
	public String getProvince() {
		return province;
	}
	public String getGender() {
		return gender;
	}
	public String getFigureurl() {
		return figureurl;
	}
	
	

	
}
