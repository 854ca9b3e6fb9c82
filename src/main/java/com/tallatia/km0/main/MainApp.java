/*
 * Holds app-wide state shared by every screen: one HTTP client, the private preferences file, the
 * signed-in user, the viewer's profile, and a few caches and flags. onCreate must run before any
 * of it is used, because it sets the static instance, the HTTP client and the image loader. The
 * signed-in user is loaded lazily from the preferences on first request and written back whenever
 * it is set.
 */
package com.tallatia.km0.main;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.ui.login.LoginActivity;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * The application: shared HTTP client, preferences, the signed-in user (kept as JSON in the
 * preferences, so it survives a restart) and the caches the screens share.
 */
public class MainApp extends Application {

	private static final String PREFS_NAME = "km0";
	private static final String KEY_USER_DATA = "userData";

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MainApp instance;

	private HttpUtils httpUtils;
	private UserData userData;
	/**
	 * Kept apart from userData and never persisted, so after a restart it is false even when a
	 * stored user is found.
	 */
	private boolean isLogin = false;
	private UserInfo userInfo;
	private ArrayList<FormeData> formeDatas;
	private FeedbackAgent feedBackAgent;
	private boolean isAppStart = false;

	public static MainApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code reached from the rest of onCreate can already call
		// getInstance.
		instance = this;
		httpUtils = new HttpUtils();

		// Images are kept on disk under cache/images; SettingsActivity shows its size and clears it.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "images")))
				.defaultDisplayImageOptions(options).build();
		// The loader is a process-wide singleton, so init happens once here. Tests destroy it
		// after each run so the next MainApp can init it again.
		ImageLoader.getInstance().init(config);
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	/**
	 * @param silent true only reads the stored user; false also opens LoginActivity when nobody
	 *            is signed in
	 * @return the signed-in user, or null
	 */
	public UserData getUserData(boolean silent) {
		if (userData == null) {
			// Read only while the in-memory copy is null; once loaded, later calls skip the
			// preferences.
			String json = getSharedPreferences().getString(KEY_USER_DATA, null);
			if (json != null) {
				userData = new Gson().fromJson(json, UserData.class);
			}
		}
		if (userData == null && !silent) {
			// The application context is not an activity, so starting one needs
			// FLAG_ACTIVITY_NEW_TASK. Every non-silent call made while nobody is signed in opens
			// the login screen again, and the caller still gets null back at once.
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return userData;
	}

	/**
	 * Stores the signed-in user; null signs out and drops the cached own profile.
	 */
	public void setUserData(UserData userData) {
		this.userData = userData;
		if (userData == null) {
			userInfo = null;
			// commit writes synchronously, so the change is stored before this method returns.
			getSharedPreferences().edit().remove(KEY_USER_DATA).commit();
		} else {
			getSharedPreferences().edit().putString(KEY_USER_DATA, new Gson().toJson(userData)).commit();
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public ArrayList<FormeData> getFormeDatas() {
		return formeDatas;
	}

	public void setFormeDatas(ArrayList<FormeData> formeDatas) {
		this.formeDatas = formeDatas;
	}

	public FeedbackAgent getFeedBackAgent() {
		return feedBackAgent;
	}

	public void setFeedBackAgent(FeedbackAgent feedBackAgent) {
		this.feedBackAgent = feedBackAgent;
	}

	public boolean isAppStart() {
		return isAppStart;
	}

	public void setAppStart(boolean isAppStart) {
		this.isAppStart = isAppStart;
	}
}
