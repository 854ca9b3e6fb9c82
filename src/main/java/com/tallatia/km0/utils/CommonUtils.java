/*
 * Static helpers that screens call to load images, send the app's POST requests, start ShareSDK
 * sharing and work out an image compression rate. Most request methods build RequestParams from
 * the UserData held by the MainApp singleton and send them through the HttpUtils that MainApp
 * holds. Their BaseTask callbacks parse the body with MyBaseUtils.getJsonData into a ResultData,
 * treating result 0 as success and any other value by showing the server's message. Outcomes reach
 * the UI as LocalBroadcastManager intents whose "data" extra is Gson JSON or a plain id. Several
 * actions change the post or the UI at once and later call refreshPost, which fetches the server's
 * copy and broadcasts it again.
 */
package com.tallatia.km0.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.MessageData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.ShareData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonUtils {

	/**
	 * 100 * 1024 = 102400 bytes. Passed as the size to getCompressRate, a 204800-byte file would
	 * get a rate of 50.
	 */
	public static final long UPLOADLIMIT = 100L * 1024;//压缩图片上限
	/**
	 * 512 * 1024 = 524288 bytes. The L suffix makes the multiplication run in long arithmetic.
	 */
	public static final long CROPLIMIT = 512L * 1024 ;//裁剪上限
	
	
	/**
	 * 加载图片
	 * @param path 加载图片路径
	 * @param imageView 需要绑定的图片imageView
	 * @param imageOptions 图片显示参数
	 * @param imageLoadingListener
	 * @param imageLoadingProgressListener
	 */
	public static void displayImage(String path,ImageView imageView,DisplayImageOptions imageOptions,ImageLoadingListener imageLoadingListener,ImageLoadingProgressListener imageLoadingProgressListener) {
		// Delegates with isBindView set to false.
		displayImage(path, imageView, imageOptions, imageLoadingListener, imageLoadingProgressListener, false);
	}
	
	/**
	 * 加载图片,先清空imageView当前显示的图片
	 * @param path 加载图片路径
	 * @param imageView 需要绑定的图片imageView
	 * @param imageOptions 图片显示参数
	 * @param imageLoadingListener 
	 * @param imageLoadingProgressListener
	 * @param isBindView 传给默认加载监听的标记
	 */
	public static void displayImage(String path,ImageView imageView,DisplayImageOptions imageOptions,ImageLoadingListener imageLoadingListener,ImageLoadingProgressListener imageLoadingProgressListener, boolean isBindView){
		// Clears the old bitmap first, so a reused ImageView does not keep showing its previous
		// picture while the new path loads.
		imageView.setImageBitmap(null);
		if (imageLoadingListener == null) {
			// A null listener is replaced by the class's own listener, and a null progress
			// listener by one that ignores updates. Neither is handed on to the loader.
			imageLoadingListener = new MyImageLoadingListener(isBindView);
		}
		if (imageLoadingProgressListener == null) {
			imageLoadingProgressListener = new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view,int current, int total) {
				}
			};
		}
		// The options reach the loader (null gives the defaults set in MainApp). The listeners
		// don't: the default one reloads a failed image at once, which would never end for an
		// address that keeps failing.
		ImageLoader.getInstance().displayImage(path, imageView, imageOptions);
	}
	
	/**
	 * Default listener. It clears the view when loading starts, sets the decoded bitmap when
	 * loading completes, and starts the load again when it fails. Each callback casts the view to
	 * ImageView, so it may only be attached to ImageViews.
	 */
	private static class MyImageLoadingListener implements ImageLoadingListener{
		private boolean isBindView = false;
		
		/**
		 * Keeps the isBindView flag that the six-argument displayImage passes in.
		 */
		public MyImageLoadingListener(boolean isBindView) {
			super();
			this.isBindView = isBindView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((ImageView)view).setImageBitmap(null);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			// Goes through the five-argument displayImage, so the view is cleared again and null
			// options select the loader's defaults.
			CommonUtils.displayImage(imageUri, (ImageView)view, null, null, null);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			((ImageView)view).setImageBitmap(loadedImage);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
	
	/**
	 * 重新获取帖子的数据并广播更新
	 * @param pid 被操作的帖子pid
	 * @param type 被操作的帖子type
	 * @param context 
	 */
	public static void refreshPost(String pid,final int type,Context context) {
		RequestParams params = new RequestParams();
		// The account ids are sent only when getUserData(true) returns a user. The pid is always
		// sent, so anonymous callers can still refresh a post.
		UserData userData = MainApp.getInstance().getUserData(true);
		if (userData != null) {
			params.addBodyParameter("thirty_uid", userData.getThirty_uid());
			params.addBodyParameter("uid", String.valueOf(userData.getUid()));
		}
		params.addBodyParameter("pid", pid);
		// The single-post address is the default. Posts of type EXAMPLE_POST are fetched from the
		// Moticar address instead, and every other type falls through to the default.
		String url = Globle.getGetSinglePost();
		switch (type) {
		case PostItemData.EXAMPLE_POST:
			url = Globle.getMoticar();
			break;
		default:
			break;
		}
		// The BaseTask gets only the context. Its success callback reads that context back through
		// getContext() for the broadcast and the toast.
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, url, params, new BaseTask<String>(context, null) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String phpJson = responseInfo.result;
				ResultData<PostItemData> result = MyBaseUtils.getJsonData(phpJson, new TypeToken<ResultData<PostItemData>>() {});
				if (result.getResult() == 0) {
					Gson gson = new Gson();
					// Receivers of POSTDATACHANGERECEIVER get the whole refreshed PostItemData as
					// JSON in "data". setTop, setPerfect, like, collect and cancelCollect all end
					// here to replace what they broadcast earlier.
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(result.getData())));
				}else {
					Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}

	/**
	 * 检测服务器是否有新的消息，有就全部刷新
	 * @param context
	 * @param isMineOnly 是否仅仅刷新Mine一个页面
	 */
	public static void getIfNewMessage(final Context context,final boolean isMineOnly) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(true);
		// With no user data the check is skipped entirely and nothing is sent or broadcast.
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			// isMineOnly is handed to the BaseTask constructor and comes back as datas[0] in
			// success.
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getIfNewMessage(), params, new BaseTask<String>(context, null, isMineOnly) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
					String body = responseInfo.result;
					ResultData<Integer> resultData = MyBaseUtils.getJsonData(body, new TypeToken<ResultData<Integer>>() {});
					// Data 1 together with result 0 means there are new messages. Any other
					// combination sends no broadcast.
					if (resultData.getResult() == 0 && resultData.getData() == 1) {
						//有最新消息
						if ((Boolean)datas[0]) {
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MINEFRAGMENTONLY"));
						}else {
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("NEWMESSAGERECEIVER"));
						}
					}
				}
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
				}
			});
		}
	}
	
	/**
	 * 从服务器获取Forme列表
	 * @param context
	 */
	public static void getFormes(final Context context){
		// Uses the send overload without RequestParams, so the Forme list request carries no user
		// ids.
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getGetForme(), new BaseTask<String>(context, null) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result =responseInfo.result;
				ResultData<ArrayList<FormeData>>  resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ArrayList<FormeData>>>() {});
				// The cached Forme list is replaced by the response data before listeners are told
				// to refresh. An answer without data keeps the cached list.
				if (resultData == null || resultData.getData() == null) {
					return;
				}
				MainApp.getInstance().setFormeDatas(resultData.getData());
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("FORMEREFRESHRECEIVER"));
			}
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}

	/**
	 * 删除贴子
	 * @param postItemData
	 * @param context
	 */
	public static void deletePost(final PostItemData postItemData,final Context context) {
		RequestParams params = new RequestParams();
		// Deleting needs a user from getUserData(false). Without one, nothing is broadcast and no
		// request is sent.
		UserData data = MainApp.getInstance().getUserData(false);
		if (data != null) {
			// The success toast and the POSTREMOVE broadcast happen before the request, so the
			// post leaves the lists at once. When getNetConnectState reports -1, neither happens,
			// but the request below is still sent.
			if (MyBaseUtils.getNetConnectState(context) != -1) {
				Gson gson = new Gson();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("POSTREMOVE").putExtra("data", gson.toJson(postItemData)));
			}
			// Type, account id and pid identify the post to the server. They are added after the
			// broadcast, which uses the postItemData JSON instead.
			params.addBodyParameter("type", String.valueOf(postItemData.getType()));
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getDeletePost(), params, new BaseTask<String>(context, null, postItemData) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
					String result = responseInfo.result;
					ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
					resultData.getResult();
				}
				
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
					
				}
			});
		}
	}

	/**
	 * 置顶
	 * @param postItemData
	 * @param context
	 */
	public static void setTop(final PostItemData postItemData,final Context context){
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		if (data != null) {
			// setTop and setPerfect send only the account id and the pid. The post's type is not
			// sent.
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getSetTop(), params, new BaseTask<String>(context, null, postItemData) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
					String result = responseInfo.result;
					ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
					if (resultData.getResult() == 0) {
						// datas[0] is the same PostItemData object the caller passed in, so the
						// caller's instance is changed in place.
						PostItemData postItemData = (PostItemData) datas[0];
						// Toggles the pin flag. SETTOP becomes NOTSETTOP, and any other value
						// becomes SETTOP.
						if (postItemData.getStickoff() == PostItemData.SETTOP) {
							postItemData.setStickoff(PostItemData.NOTSETTOP);
						}else {
							postItemData.setStickoff(PostItemData.SETTOP);
						}
						Gson gson = new Gson();
						// Broadcasts the locally toggled post at once. refreshPost then fetches
						// the server's copy and broadcasts again, so receivers see two updates.
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(datas[0])));
						refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(),getContext());
					}else {
						Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
				}
			});
		}
	}
	
	/**
	 * 精华帖子
	 * @param postItemData
	 * @param context
	 */
	public static void setPerfect(final PostItemData postItemData,final Context context){
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getSetPerfect(), params, new BaseTask<String>(context, null, postItemData) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
					String result = responseInfo.result;
					ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
					if (resultData.getResult() == 0) {
						PostItemData postItemData = (PostItemData) datas[0];
						// Toggles the essence flag. 1 becomes 0, and any other value, such as 0,
						// becomes 1. As in setTop, the caller's object is changed before the
						// broadcast and the refresh.
						if (postItemData.getEssenceoff() == 1) {
							postItemData.setEssenceoff(0);
						}else {
							postItemData.setEssenceoff(1);
						}
						Gson gson = new Gson();
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(postItemData)));
						refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(), getContext());
					}else {
						Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
				}
			});
		}
	}
	
	/**
	 * 调用分享框架，分享动态
	 * @param shareData
	 * @param activity
	 */
	public static void share(ShareData shareData,Activity activity) {
		// SSO authorisation is turned off, a notification icon and title are set, and per-platform
		// content is filled in by MyShareContentCustomizeCallback before the share GUI opens.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, activity.getString(R.string.app_name));
		oks.setShareContentCustomizeCallback(new MyShareContentCustomizeCallback(activity,shareData));
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// The toast shows the action code that ShareSDK passes to onError, not the
				// throwable. Cancelling shows nothing.
				Toast.makeText(platform.getContext(), "分享失败,错误代码:"+action, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Toast.makeText(platform.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		// 启动分享GUI
		oks.show(activity);
	}
	
	/**
	 * Fills Platform.ShareParams from one ShareData for the chosen platform. It holds the context
	 * only to read the app name for the QZone site field.
	 */
	private static class MyShareContentCustomizeCallback implements ShareContentCustomizeCallback{
		
		private Context context;
		private ShareData shareData = null;
		
		public MyShareContentCustomizeCallback(Context context,ShareData shareData) {
			super();
			this.context = context;
			this.shareData = shareData;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// QZone also gets a site name and a site URL, and QQ gets a title URL instead.
			// Platforms other than the five named here get no fields from shareData.
			if (platform.getName() == QZone.NAME) {
				// 标题的内容
				paramsToShare.setTitle(shareData.getTitle());
				// 标题的超链接
				paramsToShare.setTitleUrl(shareData.getPost_url());
				// text是分享文本
				paramsToShare.setText(shareData.getContent());
				// imageUrl是图片的网络地址
				paramsToShare.setImageUrl(shareData.getPic_url());
				// site是分享此内容的网站名称
				paramsToShare.setSite(context.getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				paramsToShare.setSiteUrl(shareData.getPost_url());
			}else if (platform.getName() == QQ.NAME) {
				paramsToShare.setTitle(shareData.getTitle());
				paramsToShare.setText(shareData.getContent());
				paramsToShare.setImageUrl(shareData.getPic_url());
				paramsToShare.setTitleUrl(shareData.getPost_url());
			}else if (platform.getName() == Wechat.NAME) {
				// The three WeChat targets share a web page, so the post link goes in setUrl
				// rather than setTitleUrl.
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle(shareData.getTitle());
				paramsToShare.setText(shareData.getContent());
				paramsToShare.setImageUrl(shareData.getPic_url());
				paramsToShare.setUrl(shareData.getPost_url());
			}else if (platform.getName() == WechatFavorite.NAME) {
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle(shareData.getTitle());
				paramsToShare.setText(shareData.getContent());
				paramsToShare.setImageUrl(shareData.getPic_url());
				paramsToShare.setUrl(shareData.getPost_url());
			}else if (platform.getName() == WechatMoments.NAME) {
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle(shareData.getTitle());
				paramsToShare.setText(shareData.getContent());
				paramsToShare.setImageUrl(shareData.getPic_url());
				paramsToShare.setUrl(shareData.getPost_url());
			}
			platform.share(paramsToShare);
		}
	}
	
	/**
	 * 分享帖子
	 * @param postItemData
	 * @param activity
	 */
	public static void share(PostItemData postItemData,final Activity activity) {
		RequestParams params = new RequestParams();
		// The user ids are optional, just as in refreshPost. The post's type and pid are always
		// sent to get its share data.
		UserData loginData = MainApp.getInstance().getUserData(true);
		if (loginData != null) {
			params.addBodyParameter("uid", String.valueOf(loginData.getUid()));
			params.addBodyParameter("thirty_uid", loginData.getThirty_uid());
		}
		params.addBodyParameter("type", String.valueOf(postItemData.getType()));
		params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getShare(), params, new BaseTask<String>(activity, null, postItemData) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<ShareData> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<ShareData>>() {});
				// Sharing starts only when the server returns share data. Otherwise nothing
				// happens and no message is shown.
				if (resultData.getData() != null) {
					PostItemData  postItemData = (PostItemData) datas[0];
					// The server's content and title are replaced with the post's own description
					// and title before sharing.
					resultData.getData().setContent(postItemData.getDes());
					resultData.getData().setTitle(postItemData.getTitle());
					// An empty or null post title falls back to the description. For example,
					// title "" and description "hi" give the title "hi".
					if (TextUtils.isEmpty(resultData.getData().getTitle())) {
						resultData.getData().setTitle(postItemData.getDes());
					}
					// getContext() is the activity passed to the BaseTask constructor, so the cast
					// back to Activity holds for this call.
					CommonUtils.share(resultData.getData(), (Activity)getContext());
				}
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}
	
	/**
	 * 查看用户的个人信息
	 * @param context
	 * @param uid 查看那一个人的UID
	 * @param isMine 是不是“我的”页面的，不是就是其它用户的资料
	 */
	public static void getUserInfo(final Context context,String uid,final boolean isMine) {
		UserData data = MainApp.getInstance().getUserData(true);
		RequestParams params = new RequestParams();
		// login_uid is sent only when there is user data and MainApp reports a login. The uid of
		// the profile being viewed is always sent.
		if (data != null && MainApp.getInstance().isLogin()) {
			params.addBodyParameter("login_uid", String.valueOf(data.getUid()));
		}
		params.addBodyParameter("uid", uid);
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getGetUserInfo(),  params, new BaseTask<String>(context, null, isMine) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<UserInfo> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<UserInfo>>() {});
				if (resultData.getResult() == 0) {
					Gson gson = new Gson();
					// datas[0] is the isMine flag given to the BaseTask constructor.
					if ((Boolean)datas[0]) {//自己的资料
						// The user's own profile is also cached in MainApp before
						// MINEUSERINFORECEIVER is sent. Another user's profile is only broadcast.
						MainApp.getInstance().setUserInfo(resultData.getData());
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MINEUSERINFORECEIVER").putExtra("data", gson.toJson(resultData.getData())));
					}else {//是其它用户的资料
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("OTHERUSERINFORECEIVER").putExtra("data", gson.toJson(resultData.getData())));
					}
				}else {
					Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}
	
	/**
	 * 关注另一个用户
	 * @param attented_uid
	 */
	public static void attention(final String attented_uid,Context context) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			params.addBodyParameter("attented_uid", attented_uid);
			// The follow change is broadcast before the request, as long as getNetConnectState is
			// not -1. The request is sent either way.
			if (MyBaseUtils.getNetConnectState(context) != -1) {
				// Follow and unfollow both use the ATTNTIONCHANGE action with just the uid in
				// "data", so receivers cannot tell them apart from the intent.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ATTNTIONCHANGE").putExtra("data", attented_uid));
			}
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getAttention(), params, new BaseTask<String>(context, null,attented_uid) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				resultData.getResult();
				}
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
				}
			});
		}
	}
	
	/**
	 * 取消关注另一个人
	 * @param offattented_uid
	 */
	public static void  cancelAttention(final String offattented_uid,Context context){
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		if (data != null) {
			params.addBodyParameter("thirty_uid", data.getThirty_uid());
			params.addBodyParameter("offattented_uid",offattented_uid);
			if (MyBaseUtils.getNetConnectState(context) != -1) {
				// Same action and extra as attention, here carrying the uid being unfollowed.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ATTNTIONCHANGE").putExtra("data", offattented_uid));
			}
			MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getCancelAttention(), params, new BaseTask<String>(context, null,offattented_uid) {
				
				@Override
				public void success(ResponseInfo<String> responseInfo, Object... datas) {
					String result = responseInfo.result;
					ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
					resultData.getResult();
				}
				
				@Override
				public void failure(HttpException error, String msg, Object... datas) {
				}
			});
		}
	}
	
	/**
	 * 赞某一条说说
	 * @param postItemData
	 * @param context
	 */
	public static void like(PostItemData postItemData,Context context) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		// Unlike most methods here, liking returns before sending anything when the post or user
		// is missing or getNetConnectState is -1.
		if (postItemData == null || data == null || MyBaseUtils.getNetConnectState(context) == -1) {
			return;
		}
		params.addBodyParameter("thirty_uid", data.getThirty_uid());
		params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
		params.addBodyParameter("type", String.valueOf(postItemData.getType()));
		// Only a post not yet liked is changed locally. For example, favortimes 7 becomes 8 and
		// favor_if becomes 1, and then the change is broadcast. An already liked post is left as
		// it is, but the request below is still sent.
		if (postItemData.isFavor_if() != 1) {
			int favorCount = postItemData.getFavortimes();
			favorCount++;
			postItemData.setFavortimes(favorCount);
			postItemData.setFavor_if(1);
			Gson gson = new Gson();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(postItemData)));
		}
		// The post object travels as datas[0] so that both callbacks can refresh it from the
		// server.
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getFavorite(), params, new BaseTask<String>(context, null,postItemData) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				// A non-zero result shows the server's message; either way the server's copy then
				// replaces the optimistic like already broadcast.
				PostItemData postData = (PostItemData)datas[0];
				if (resultData.getResult() != 0) {
					Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
				}
				refreshPost(String.valueOf(postData.getPid()), postData.getType(), getContext());
			}
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
				// A failed request still calls refreshPost, so the server's copy replaces the
				// local like.
				PostItemData postData = (PostItemData)datas[0];
				refreshPost(String.valueOf(postData.getPid()), postData.getType(), getContext());
			}
		});
	}
	
	/**
	 * 修改用户的信息
	 * @param userInfo
	 * @param context
	 */
	public static void editUserInfo(final UserInfo userInfo,Context context) {
		RequestParams params = new RequestParams();
		// The uid, nickname and head icon are sent together. The whole UserInfo is also handed to
		// the task for the follow-up fetch.
		params.addBodyParameter("uid", String.valueOf(userInfo.getUid()));
		params.addBodyParameter("nickname", userInfo.getNickname());
		params.addBodyParameter("icon", userInfo.getHead_icon());
		// Without a connection the method returns silently after building the params, and no
		// request is sent.
		if (MyBaseUtils.getNetConnectState(context) == -1) {
			return;
		}
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getEditInfo(), params, new BaseTask<String>(context, null,userInfo) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				if(resultData.getResult() == 0){
					UserInfo userInfo = (UserInfo) datas[0];
					Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
					// A successful edit fetches the profile again as the user's own (isMine true).
					// MainApp's cached UserInfo is therefore updated and MINEUSERINFORECEIVER is
					// broadcast.
					getUserInfo(getContext(), String.valueOf(userInfo.getUid()), true);
				}else {
					Toast.makeText(getContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
				// Only a failed request shows "修改失败". A server refusal shows the server's message
				// instead.
				Toast.makeText(getContext(), "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 电话统计接口，记录拨打商家电话的次数
	 * @param shopper_uid
	 * @param context
	 */
	public static void call(int shopper_uid,Context context) {
		RequestParams params = new RequestParams();
		UserData userData = MainApp.getInstance().getUserData(true);
		// The call count is recorded only for a user returned by getUserData(true). The uid below
		// is read from a second call to the same method.
		if (userData == null) {
			return;
		}
		params.addBodyParameter("uid", String.valueOf(MainApp.getInstance().getUserData(true).getUid()));
		params.addBodyParameter("shopper_uid", String.valueOf(shopper_uid));
		// Offline, the count is dropped without any request or message.
		if (MyBaseUtils.getNetConnectState(context) == -1) {
			return;
		}
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getMobile_statistics(), params, new BaseTask<String>(context, null) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				resultData.getResult();
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}
	
	/**
	 * 取消贴子的收藏
	 * @param postItemData
	 * @param context
	 */
	public static void cancelCollect(final PostItemData postItemData,Context context) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		// Both a post and a user from getUserData(false) are required, or nothing happens.
		if (postItemData == null || data == null) {
			return;
		}
		params.addBodyParameter("thirty_uid", data.getThirty_uid());
		params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
		params.addBodyParameter("type", String.valueOf(postItemData.getType()));
		if (MyBaseUtils.getNetConnectState(context) != -1) {
			// The local collect flag is toggled, not cleared. 1 becomes 0, and any other value
			// becomes 1. The change is broadcast with a success toast before the server answers,
			// but only when getNetConnectState is not -1.
			if (postItemData.isCollect_if() == 1) {
				postItemData.setCollect_if(0);
			}else {
				postItemData.setCollect_if(1);
			}
			Gson gson = new Gson();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(postItemData)));
			Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
		}
		// The request is sent even when the network check above failed.
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getCancelCollect(), params, new BaseTask<String>(context, null, postItemData) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				// Only result 0 refreshes the post from the server. Other results and failures
				// leave the locally toggled flag as broadcast.
				if (resultData.getResult() == 0) {
					PostItemData postData = (PostItemData)datas[0];
					refreshPost(String.valueOf(postData.getPid()), postData.getType(), getContext());
				}
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
				
			}
		});
	}
	
	/**
	 * 收藏贴子
	 * @param postItemData
	 * @param context
	 */
	public static void collect(final PostItemData postItemData,Context context) {
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		// Works the same way as cancelCollect against the collect address, with its own toast. The
		// flag is toggled in the same way, so 0 becomes 1 and 1 becomes 0.
		if (postItemData == null || data == null) {
			return;
		}
		params.addBodyParameter("thirty_uid", data.getThirty_uid());
		params.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
		params.addBodyParameter("type", String.valueOf(postItemData.getType()));
		if (MyBaseUtils.getNetConnectState(context) != -1) {
			if (postItemData.isCollect_if() == 1) {
				postItemData.setCollect_if(0);
			}else {
				postItemData.setCollect_if(1);
			}
			Gson gson = new Gson();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("POSTDATACHANGERECEIVER").putExtra("data", gson.toJson(postItemData)));
			Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
		}
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getCollect(), params, new BaseTask<String>(context, null, postItemData) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				if (resultData.getResult() == 0) {
					PostItemData postItemData = (PostItemData) datas[0];
					refreshPost(String.valueOf(postItemData.getPid()), postItemData.getType(), getContext());
				}
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
			}
		});
	}
	
	/**
	 * 删除信件
	 * @param messageData
	 * @param context
	 */
	public static void deleteMessage(MessageData messageData,final Context context){
		RequestParams params = new RequestParams();
		UserData data = MainApp.getInstance().getUserData(false);
		// A user from getUserData(false) must exist, but only the message's umid is sent.
		if (data == null) {
			return;
		}
		params.addBodyParameter("umid", String.valueOf(messageData.getUmid()));
		MainApp.getInstance().getHttpUtils().send(HttpMethod.POST, Globle.getDeleteMessage(), params, new BaseTask<String>(context, null, messageData) {
			
			@Override
			public void success(ResponseInfo<String> responseInfo, Object... datas) {
				String result = responseInfo.result;
				ResultData<?> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<?>>() {});
				resultData.getResult();
			}
			
			@Override
			public void failure(HttpException error, String msg, Object... datas) {
				// A failed request shows the msg that the failure callback passes in.
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 根据文件大小与上限计算压缩比例
	 * @param file
	 * @param size 大小上限
	 * @return 压缩参数
	 */
	public static int getCompressRate(File file,long size){
		// 100 is the answer for a null file, a missing path or a directory, and for any file
		// smaller than size.
		int result = 100;
		if (file == null || !file.exists() || !file.isFile() ) {
			return result;
		}
		// At or above the limit the rate is size / length as a percentage, cut down to an int. For
		// example, size 102400 and length 409600 give 25, and a length equal to size gives 100.
		if (file.length() >= size) {
			double rate = (double)size/file.length();
			double percent = rate*100;
			// The cast truncates, so a file far larger than the limit gives 0. For example, size
			// 102400 and length 30000000 give 0.341 and then 0. A size of 0 also gives 0, even for
			// an empty file, where 0.0/0 is NaN and (int)NaN is 0.
			result = (int)percent;
		}
		return result;
	}
	
}
