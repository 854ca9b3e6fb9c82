/*
 * Builds every server address and local folder path on demand. The root is read from a system
 * property on each call rather than cached, so changing that property sends all later requests
 * elsewhere. Endpoint getters pass their name through api(). Folder getters create the folder
 * under external storage before returning its absolute path.
 */
package com.tallatia.km0.main;

import android.os.Environment;

import java.io.File;

/**
 * Server addresses and local folders. Every address hangs under getRootUrl(), which the system
 * property "km0.server" sets (default http://127.0.0.1:8765, no trailing slash); each endpoint
 * is root + "/api/" + the getter name without "get".
 */
public class Globle {

	public static String getRootUrl() {
		// Read on every call, so tests can point the app at another server by setting the
		// property. An address a caller built earlier keeps the old root.
		return System.getProperty("km0.server", "http://127.0.0.1:8765");
	}

	private static String api(String name) {
		// Joins the root, "/api/" and the name with no encoding and no slash check: with root R,
		// api("Comment") gives R/api/Comment.
		return getRootUrl() + "/api/" + name;
	}

	/**
	 * 用户协议页面
	 */
	public static String getAgreement() {
		// Lives at the root, outside the /api/ prefix the endpoints share.
		return getRootUrl() + "/agreement.html";
	}

	/**
	 * 保存图片的目录，不存在时创建
	 */
	public static String getImagepath() {
		return dir("km0/images");
	}

	/**
	 * 裁剪图片的临时目录
	 */
	public static String getImagecroptemppath() {
		return dir("km0/crop");
	}

	/**
	 * Resolves the name under the external storage directory; every call repeats the existence
	 * check.
	 */
	private static String dir(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		if (!file.exists()) {
			// The result of mkdirs is ignored, so the returned path may still not exist, for
			// example when storage is unavailable.
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static String getAttention() {
		return api("Attention");
	}

	public static String getBackToComment() {
		return api("BackToComment");
	}

	public static String getCancelAttention() {
		return api("CancelAttention");
	}

	public static String getCancelCollect() {
		return api("CancelCollect");
	}

	public static String getCheckLogin() {
		return api("CheckLogin");
	}

	public static String getCollect() {
		return api("Collect");
	}

	public static String getComment() {
		return api("Comment");
	}

	public static String getDeleteMessage() {
		return api("DeleteMessage");
	}

	public static String getDeletePost() {
		return api("DeletePost");
	}

	public static String getEditInfo() {
		return api("EditInfo");
	}

	public static String getExit() {
		return api("Exit");
	}

	public static String getFavorite() {
		return api("Favorite");
	}

	/**
	 * The getter name repeats Get because the endpoint name itself starts with Get; the path ends
	 * in /api/GetAD.
	 */
	public static String getGetAD() {
		return api("GetAD");
	}

	public static String getGetAttentionChosen() {
		return api("GetAttentionChosen");
	}

	public static String getGetCircle() {
		return api("GetCircle");
	}

	public static String getGetComment() {
		return api("GetComment");
	}

	public static String getGetEssence() {
		return api("GetEssence");
	}

	public static String getGetEssenceChosen() {
		return api("GetEssenceChosen");
	}

	public static String getGetEssencePost() {
		return api("GetEssencePost");
	}

	public static String getGetForme() {
		return api("GetForme");
	}

	public static String getGetInviteCode() {
		return api("GetInviteCode");
	}

	public static String getGetLastChosen() {
		return api("GetLastChosen");
	}

	public static String getGetMainChosen() {
		return api("GetMainChosen");
	}

	public static String getGetMineMessage() {
		return api("GetMineMessage");
	}

	public static String getGetMyAttentionList() {
		return api("GetMyAttentionList");
	}

	public static String getGetMyFansList() {
		return api("GetMyFansList");
	}

	public static String getGetRecommendUser() {
		return api("GetRecommendUser");
	}

	public static String getGetSinglePost() {
		return api("GetSinglePost");
	}

	public static String getGetTools() {
		return api("GetTools");
	}

	public static String getGetUserInfo() {
		return api("GetUserInfo");
	}

	public static String getIfNewMessage() {
		return api("IfNewMessage");
	}

	public static String getInviteBind() {
		return api("InviteBind");
	}

	public static String getIsInviteBind() {
		return api("IsInviteBind");
	}

	/**
	 * Only the address is built here; nothing in this class contacts the server.
	 */
	public static String getLoginQQUrl() {
		return api("LoginQQUrl");
	}

	public static String getLoginWeiBoUrl() {
		return api("LoginWeiBoUrl");
	}

	public static String getMineCollect() {
		return api("MineCollect");
	}

	public static String getMinePost() {
		return api("MinePost");
	}

	/**
	 * The underscore is kept in the path: /api/Mobile_statistics.
	 */
	public static String getMobile_statistics() {
		return api("Mobile_statistics");
	}

	public static String getModeChosen() {
		return api("ModeChosen");
	}

	public static String getModeLast() {
		return api("ModeLast");
	}

	public static String getMoticar() {
		return api("Moticar");
	}

	public static String getMoticarMine() {
		return api("MoticarMine");
	}

	public static String getMoticarSearch() {
		return api("MoticarSearch");
	}

	public static String getMotipart() {
		return api("Motipart");
	}

	public static String getNewPost() {
		return api("NewPost");
	}

	public static String getNewPostSimple() {
		return api("NewPostSimple");
	}

	/**
	 * The path uses RecomendByDay exactly as written, so a server route must use the same
	 * spelling.
	 */
	public static String getRecomendByDay() {
		return api("RecomendByDay");
	}

	public static String getSearchPost() {
		return api("SearchPost");
	}

	public static String getSetPerfect() {
		return api("SetPerfect");
	}

	public static String getSetTop() {
		return api("SetTop");
	}

	public static String getShare() {
		return api("Share");
	}

	public static String getSquare() {
		return api("Square");
	}
}
