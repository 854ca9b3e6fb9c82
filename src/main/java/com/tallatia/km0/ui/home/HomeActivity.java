/*
 * Hosts the main screen: a bottom tab layout drives a ViewPager of five fragments under one shared
 * header bar, whose title, buttons and icons are rewritten on each page change. onCreate first
 * creates the watched file and starts the native observer with a URL. It then forwards any post
 * passed in the launch intent to a detail screen, sets up the push, analytics, update and feedback
 * services, and registers three local broadcast receivers; only after that does it build the views
 * and the pager. nowPagerIndex is written by the page listener and decides what the header buttons
 * do when clicked, and onDestroy unregisters the receivers.
 */
package com.tallatia.km0.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter.ExtraPageChangeListener;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.HeaderBarView.HeaderBarListener;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.button.DrawableCenterButton;
import com.quadavex.mytools.widget.button.DrawableCenterRadioButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.tallatia.km0.R;
import com.tallatia.km0.data.EssenceData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.home.fragments.ClassifyFragment;
import com.tallatia.km0.ui.home.fragments.ExampleFragment;
import com.tallatia.km0.ui.home.fragments.HomeFragment;
import com.tallatia.km0.ui.home.fragments.ModeFragment;
import com.tallatia.km0.ui.home.fragments.SquareFragment;
import com.tallatia.km0.ui.home.fragments.VideoFragment;
import com.tallatia.km0.ui.mine.EditMineInfoActivity;
import com.tallatia.km0.ui.mine.MineFragment;
import com.tallatia.km0.ui.mine.SettingsActivity;
import com.tallatia.km0.ui.post.NewPostActivity;
import com.tallatia.km0.ui.post.NewPostSimpleActivity;
import com.tallatia.km0.ui.post.PostDetailActivity;
import com.tallatia.km0.ui.post.SearchPostActivity;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.ExitReceiver;
import com.tallatia.km0.utils.ExitReceiver.ExitListener;
import com.tallatia.km0.utils.MyUmengUpdateListener;
import com.tallatia.km0.utils.NewMessageReceiver;
import com.tallatia.km0.utils.NewMessageReceiver.NewMessageListener;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.tallatia.km0.utils.UserInfoReceiver.UserInfoListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = "HomeActivity";
	
	private MyTabLayout layBottom;
	private HeaderBarView mHeaderBarView;
	private FragmentPagerAdapter mFragmentPagerAdapter;
	private ViewPager vpContent;
	private DrawableCenterRadioButton btnMessage;
	private View btnMessagePoint;
	private DrawableCenterButton btnAddNew;
	private NewMessageReceiver newMessageReceiver;
	private ExitReceiver exitReceiver;
	private UserInfoReceiver userInfoReceiver;
	
	private HomeFragment homeFragment;
	private SquareFragment mSquareFragment;
	
	/**
	 * Base address handed to the native observer; once user info arrives, the uid is appended as a
	 * query parameter.
	 */
	private String WEBSITE=Globle.getRootUrl()+"/index.php/home/public/uninstall";
	
	/**
	 * Holds the value returned by the native init call.
	 */
	private int mObserverProcessPid = -1;
	private HashMap<Integer, ModeFragment> modeFragments=new HashMap<Integer, ModeFragment>();
	/**
	 * Last page index reported by the pager listener; header clicks branch on it, so its starting
	 * value of 0 matches the first page.
	 */
	private int nowPagerIndex=0;
	/**
	 * While true, the extra right header button is shown when page 1 is selected.
	 */
	private boolean isModeShow=false;
	
    // 加载动态链接库
	static {
        // This runs when the class is first initialised, so the native init, changeWebSite and
        // getWebSite methods are bound before any instance calls them.
        Log.d("HomeActivity", "load lib --> uninstalled_observer");
		System.loadLibrary("uninstalled_observer");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// The watched file is created before the native observer is started with init.
		createFile();
		
		// Process.myUserHandle and UserManager.getSerialNumberForUser exist only from API 17, so
		// older systems pass a null serial instead of trying the reflective lookup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mObserverProcessPid = init(null, WEBSITE);
		}
		else {
			mObserverProcessPid = init(getUserSerial(), WEBSITE);
        }
		
		// A launch intent may carry a post as JSON under "data". Type 3 opens EssenceActivity with
		// only the post's pid copied into the EssenceData tid, so a pid of 42 becomes a tid of 42.
		// Every other type passes the original JSON unchanged to PostDetailActivity.
		String postJson=getIntent().getStringExtra("data");
		if(!TextUtils.isEmpty(postJson)){
			PostItemData post=MyBaseUtils.getJsonData(postJson, new TypeToken<PostItemData>(){});
			switch (post.getType()) {
			case 3:
				EssenceData item=new EssenceData();
				Gson gson=new Gson();
				item.setTid(post.getPid());
				startActivity(new Intent(this,EssenceActivity.class).putExtra("data", gson.toJson(item)));
				break;
			default:
				startActivity(new Intent(this,PostDetailActivity.class).putExtra("data",postJson));
				break;
			}
		}
		
		//init owner service and config
		PushManager.getInstance().initialize(this.getApplicationContext());
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(getApplicationContext()); //检查在线参数设置更新
		// Update checks run on any network and skip the built-in popup; the result is handled by
		// MyUmengUpdateListener instead.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new MyUmengUpdateListener(this));
		UmengUpdateAgent.update(this);
		// The feedback agent is stored on the application object, so other screens reuse the same
		// instance, and it is synced once here.
		MainApp.getInstance().setFeedBackAgent(new FeedbackAgent(this));
		MainApp.getInstance().getFeedBackAgent().sync();
		
		userInfoReceiver=new UserInfoReceiver(new UserInfoListener() {
			
			@Override
			public void getUserInfo(UserInfo info) {
				// On each user-info broadcast the observer's URL is replaced with the base URL
				// plus "?uid=". For uid 15 this gives ".../uninstall?uid=15". With no stored user,
				// the previous URL stays.
				UserData userData=MainApp.getInstance().getUserData(true);
				if(userData!=null){
					changeWebSite(WEBSITE+"?uid="+userData.getUid());
				}
			}

			@Override
			public void attentionChange(String type) {
					
			}
		});
		
		newMessageReceiver=new NewMessageReceiver(new NewMessageListener() {
			
			@Override
			public void newMessage() {
				// Shows the unread dot; it is hidden again only when page 4 is selected.
				btnMessagePoint.setVisibility(View.VISIBLE);					
			}

			@Override
			public void mineFragmentOnly() {
					
			}
		});
		
		exitReceiver=new ExitReceiver(new ExitListener() {
			
			@Override
			public void exit() {
				// An exit broadcast only clears the image memory cache; the activity itself is not
				// finished here.
				ImageLoader.getInstance().clearMemoryCache();
			}
		});
		
		// The action strings must match the ones senders use; these receivers are local to the
		// app, and onDestroy removes all three.
		LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver, new IntentFilter("NEWMESSAGERECEIVER"));
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("EXITRECEIVER"));
		LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, new IntentFilter("MINEUSERINFORECEIVER"));
		
		// initView must come before initControl, which uses the header, pager, tab layout and
		// buttons that initView finds.
		initView();
		initControl();
		
		//设置app启动
		MainApp.getInstance().setAppStart(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is used only when page 2 starts NewPostSimpleActivity. On RESULT_OK the
		// new post's JSON, returned under "data", opens its detail page and the square list is
		// refreshed.
		case 0:
			if(resultCode==Activity.RESULT_OK){
				startActivity(new Intent(this,PostDetailActivity.class).putExtra("data",data.getStringExtra("data")));
				mSquareFragment.refresh();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for new messages every time the activity returns to the foreground.
		CommonUtils.getIfNewMessage(this, false);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Image memory is released together with the activity. Each receiver is unregistered once
		// and then nulled, so a repeat call skips it.
		ImageLoader.getInstance().clearMemoryCache();
		
		if(newMessageReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
			newMessageReceiver=null;
		}
		
		if(exitReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
			exitReceiver=null;
		}
		
		if(userInfoReceiver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
			userInfoReceiver=null;
		}
	}

	private void initView() {
		layBottom=(MyTabLayout)findViewById(R.id.lay_bottom_home_activity);
		mHeaderBarView=(HeaderBarView)findViewById(R.id.hb_home_activity);
		vpContent=(ViewPager)findViewById(R.id.vp_content_home_activity);
		btnMessagePoint=findViewById(R.id.view_point_btn_record_home_page);
		btnAddNew=(DrawableCenterButton)findViewById(R.id.btn_add_new_info_home_activity);
		
		// The left, right and extra right header buttons all start with a half-size left icon on a
		// transparent background; the page listener later swaps icons, text and visibility per
		// page.
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_search_km0), null, null, null);
		mHeaderBarView.getButtonLeft().setLeftDrawableSize((float) 0.5);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		
		mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_post), null, null, null);
		mHeaderBarView.getButtonRight().setLeftDrawableSize((float) 0.5);
		mHeaderBarView.getButtonRight().setBackgroundColor(Color.TRANSPARENT);
		
		mHeaderBarView.getButtonRightPlus().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_chosen), null, null, null);
		mHeaderBarView.getButtonRightPlus().setLeftDrawableSize((float) 0.5);
		mHeaderBarView.getButtonRightPlus().setBackgroundColor(Color.TRANSPARENT);
		
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
	}

	private void initControl() {
		// The order of this list fixes the page indexes used by controlerChange and both header
		// click handlers: 0 video, 1 example, 2 square, 3 classify, 4 mine.
		ArrayList<Fragment> fragments=new ArrayList<Fragment>();
		fragments.add(new VideoFragment());
		fragments.add(new ExampleFragment());
		fragments.add(mSquareFragment=new SquareFragment());
		fragments.add(new ClassifyFragment());
		fragments.add(new MineFragment());
		
		// bindPager links the tab layout to the pager and returns the adapter that is kept for the
		// later fragment swap on page 0.
		mFragmentPagerAdapter=layBottom.bindPager(vpContent, getSupportFragmentManager(), fragments,new ExtraPageChangeListener() {
			
			@Override
			public void controlerChange(int position) {
				// Every page change records the index and rewrites the header, so each case sets
				// the visibility of all the buttons it relies on rather than trusting the previous
				// page's state.
				nowPagerIndex=position;
				switch (position) {
				case 0:
					mHeaderBarView.setTitle("每日推荐");
					mHeaderBarView.getButtonLeft().setVisibility(View.GONE);
					mHeaderBarView.getButtonRight().setVisibility(View.GONE);
					mHeaderBarView.getButtonRightPlus().setVisibility(View.GONE);
					btnAddNew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_open_normal_km0), null, null);
					break;
				case 1:
					mHeaderBarView.setTitle("改装案例");
					mHeaderBarView.getButtonLeft().setVisibility(View.GONE);
					mHeaderBarView.getButtonRight().setVisibility(View.GONE);
					// On page 1 the extra right button appears only while isModeShow is set.
					if(isModeShow){
						mHeaderBarView.getButtonRightPlus().setVisibility(View.VISIBLE);
					}else{
						mHeaderBarView.getButtonRightPlus().setVisibility(View.GONE);
					}
					
					mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_search_km0), null, null, null);
					mHeaderBarView.getButtonLeft().setLeftDrawableSize((float) 0.5);
					mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_post), null, null, null);
					mHeaderBarView.getButtonRight().setLeftDrawableSize((float) 0.5);
					btnAddNew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_open_normal_km0), null, null);
					break;
				case 2:
					mHeaderBarView.setTitle("广场");
					mHeaderBarView.getButtonLeft().setVisibility(View.GONE);
					mHeaderBarView.getButtonRight().setVisibility(View.VISIBLE);
					mHeaderBarView.getButtonRightPlus().setVisibility(View.GONE);
					
					mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_post), null, null, null);
					mHeaderBarView.getButtonRight().setText("发帖");
					mHeaderBarView.getButtonRight().setLeftDrawableSize((float) 0.5);
					btnAddNew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_open_blue_km0), null, null);
					break;
				case 3:
					mHeaderBarView.setTitle("分类");
					mHeaderBarView.getButtonLeft().setVisibility(View.VISIBLE);
					mHeaderBarView.getButtonRight().setVisibility(View.GONE);
					mHeaderBarView.getButtonRightPlus().setVisibility(View.GONE);
					
					mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_search_km0), null, null, null);
					mHeaderBarView.getButtonLeft().setText("搜索");
					mHeaderBarView.getButtonLeft().setLeftDrawableSize((float) 0.5);
					btnAddNew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_open_normal_km0), null, null);
					break;
				case 4:
					// Page 4 has no title; its left and right buttons lead to profile editing and
					// settings. Selecting it also clears the new-message dot.
					mHeaderBarView.setTitle("");
					mHeaderBarView.getButtonRight().setVisibility(View.VISIBLE);
					mHeaderBarView.getButtonLeft().setVisibility(View.VISIBLE);
					mHeaderBarView.getButtonRightPlus().setVisibility(View.GONE);
					
					mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_tools), null, null, null);
					mHeaderBarView.getButtonLeft().setText("资料");
					mHeaderBarView.getButtonLeft().setLeftDrawableSize((float)0.5);
					mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_settings_km0), null, null, null);
					mHeaderBarView.getButtonRight().setText("设置");
					mHeaderBarView.getButtonRight().setLeftDrawableSize((float)0.5);
					btnMessagePoint.setVisibility(View.GONE);
					btnAddNew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_open_normal_km0), null, null);
					break;

				default:
					break;
				}
			}
		});
		mHeaderBarView.setHeaderBarListener(new HeaderBarListener() {
			
			@Override
			public void rightButtonClick(View v) {
				switch (v.getId()) {
				case R.id.button_right_plus_header:
					// The extra right button puts homeFragment in place of page 0's fragment, then
					// hides itself; INVISIBLE keeps its space in the bar.
					mFragmentPagerAdapter.updateFragment(0, homeFragment);
					mHeaderBarView.getButtonRightPlus().setVisibility(View.INVISIBLE);
					break;
				case R.id.button_right_header:
					// What the right button opens depends on the current page. Page 2 starts post
					// creation for a result, so that onActivityResult can open the new post; pages
					// 0 and 3 do nothing.
					switch (nowPagerIndex) {
					case 1:
						startActivity(new Intent(HomeActivity.this, NewPostActivity.class));
						break;
					case 2:
						startActivityForResult(new Intent(HomeActivity.this, NewPostSimpleActivity.class),0);
						break;
					case 4:
						startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void leftButtonClick(View v) {
				// The left button acts only on page 3 (search) and page 4 (profile editing).
				switch (nowPagerIndex) {
				case 3:
					startActivity(new Intent(HomeActivity.this, SearchPostActivity.class));
					break;
				case 4:
					// Profile editing opens only when getUserData returns a user; otherwise the
					// click is ignored.
					if(MainApp.getInstance().getUserData(false)!=null){
						startActivity(new Intent(HomeActivity.this, EditMineInfoActivity.class));
					}
					break;
				default:
					break;
				}
			}
		});
		
		// Requests the stored user's info once at startup, passing the uid as a string.
		UserData userData=MainApp.getInstance().getUserData(true);
		if(userData!=null){
			CommonUtils.getUserInfo(this, String.valueOf(userData.getUid()), true);
		}
		
		// The activity itself handles this button's clicks in onClick.
		btnAddNew.setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public ViewPager getVpContent() {
		return vpContent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back sends the whole task to the background instead of finishing, so this activity is
		// not destroyed by it. Other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK: {
        	moveTaskToBack(true);
            return true;
        }
        default:
            break;
		}
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_new_info_home_activity:
			// The add button only checks the centre tab; the page listener then updates the header
			// for that page.
			layBottom.check(R.id.btn_center_home_activity);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 创建被监听的observedFile文件及其所在的files目录
	 */
	private void createFile() {
		// Uses a fixed path under the package's data directory. mkdir creates only the last
		// directory level, and a failure there is logged and ends the method without creating the
		// file.
		File observedFile = new File("/data/data/com.tallatia.km0/files/observedFile");
		if (!observedFile.exists()) {
			try {
				File filesDir = new File("/data/data/com.tallatia.km0/files");
				if (!filesDir.exists()) {
					boolean result = filesDir.mkdir();
					if (result == false) {
						Log.e(TAG, "创建files目录失败");
						return;
					}
					else {
						Log.e(TAG, "创建files目录成功");
					}
				}
				
				// createNewFile returns false when the file could not be made. That failure, like
				// an IOException, is only logged.
				if (observedFile.createNewFile()) {
					Log.e(TAG, "创建observedFile成功");
				}
				else {
					Log.e(TAG, "创建observedFile失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "创建observedFile失败");
			}
		}
		else {
			Log.e(TAG, "observedFile存在");
		}
	}

	/**
	 * 通过反射获取当前用户的serial number
	 * @return 用户serial number，获取失败返回null
	 */
	private String getUserSerial() {
        String userSerial = null;
        // 系统的 user_manager 对象
        Object userManager;
		
        // Without a user service the method returns null, just as it does when any reflective step
        // fails below.
        userManager = getSystemService(Context.USER_SERVICE);
        if (null == userManager) {
            Log.e(TAG, "userManager not exsit !!!");
            return userSerial;
        }
        
        try {
			// myUserHandle is static, so the object passed to invoke is ignored and the handle for
			// the current process's user is returned.
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
			
			// The method is looked up by the handle's runtime class. Its long result becomes a
			// decimal string, so serial 0 gives "0".
			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", new Class[]{myUserHandle.getClass()});
			long serialNumber = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
			userSerial = String.valueOf(serialNumber);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "", e);
		}
        
        return userSerial;
	}
	
    /**
     * 初始化uninstalled_observer
     * @param userSerial 用户serial number
     * @param website 卸载后跳转的网址
     * @return uninstalled_observer进程id
     */
    private native int init(String userSerial, String website);

    /**
     * 改变卸载后跳转的网络地址
     * @param website
     */
	private native String changeWebSite(String website);
	
	/**
	 * 获取之前设置的网络地址
	 * @return website
	 */
	private native String getWebSite();
}
