/*
 * Shows image attachments, passed as a JSON list in the "data" extra, as swipeable pages with a
 * page counter, an optional description and a save button. onCreate parses the list and keeps only
 * entries whose getVmpic is null. initControl builds one PhotoFragment per kept entry. The pager's
 * change callback refreshes the counter, the description and the save state for the page in view.
 * Saving runs on TaskPool and reports back through handler, which uses nowIndex to decide whether
 * the visible button should change.
 */
package com.tallatia.km0.ui.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.TaskPool;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.ui.common.fragments.PhotoFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * 呈现图片的activity
 */
public class PhotoActivity extends FragmentActivity implements OnClickListener{
	private ArrayList<AttachmentData> imageDatas = new ArrayList<AttachmentData>();
	private ViewPager mViewPagerContent;// 分页显示的view
	private FragmentPagerAdapter mFragmentPagerAdapter;// ViewPager的适配器
	// 用于给viewpage提供数据
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * 页码显示
	 */
	private TextView tvPage;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 顶部上下拉动作按钮
	 */
	private Button btnShowDes;
	/**
	 * 底部说明文字
	 */
	private TextView tvDes;
	/**
	 * 当前展示第几页
	 */
	private int nowIndex = 0;
	/**
	 * 当前是否要显示底部文字
	 */
	private boolean isShowDes = true;
	/**
	 * 当前数据对应的内容
	 */
	private AttachmentData nowImageData;
	/**
	 * 保存按钮
	 */
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		String dataStr = getIntent().getStringExtra("data");
		if(!TextUtils.isEmpty(dataStr)){
			// Pager positions count only the kept entries, so the "index" extra and nowIndex refer
			// to positions in imageDatas, not in the parsed list.
			ArrayList<AttachmentData> attachmentDatas = MyBaseUtils.getJsonData(dataStr, new TypeToken<ArrayList<AttachmentData>>(){});
			for(AttachmentData attachmentData:attachmentDatas){
				if(attachmentData.getVmpic() == null){
					imageDatas.add(attachmentData);
				}
			}
			initView();
			initControl();
		}else {
			// Without data the activity closes before any view lookup, so initView and initControl
			// run only when there is something to show.
			finish();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back_activity_photo);
		btnShowDes = (Button) findViewById(R.id.btn_show_des_home_activity);
		tvPage = (TextView) findViewById(R.id.tv_page_activity_photo);
		mViewPagerContent = (ViewPager) findViewById(R.id.vp_content_activity_photo);
		btnSave = (Button) findViewById(R.id.btn_save_activity_photo);
		tvDes = (TextView) findViewById(R.id.tv_des_activity_photo);
	}

	/**
	 * 进行初始化控制
	 */
	private void initControl() {
		// fragments用于提供展示内容
		for (AttachmentData attachmentData : imageDatas) {
			// Fragments are added in the same order as imageDatas, so position i matches both
			// imageDatas.get(i) and mFragments.get(i); the save task relies on this.
			PhotoFragment photoFragment = new PhotoFragment();
			photoFragment.setImage(attachmentData);
			mFragments.add(photoFragment);
		}

		// 初始化页面滑动适配器
		this.mFragmentPagerAdapter = new FragmentPagerAdapter(
				mViewPagerContent, getSupportFragmentManager(), mFragments,
				new FragmentPagerAdapter.ExtraPageChangeListener() {
					// 扩展回调事件
					@Override
					public void controlerChange(int index) {
						// nowIndex is shared state that the save click and the handler both read.
						PhotoActivity.this.nowIndex = index;
						//修改页码显示
						tvPage.setText(String.valueOf(index + 1) + "/"
								+ String.valueOf(imageDatas.size()));
						// With no description, the toggle becomes INVISIBLE rather than GONE, so
						// it still keeps its space in the layout; isShowDes is not reset, so the
						// user's choice carries over to later pages.
						if(!TextUtils.isEmpty(imageDatas.get(index).getRdes())){
							tvDes.setText(imageDatas.get(index).getRdes());
							if(isShowDes){
								tvDes.setVisibility(View.VISIBLE);
							}else {
								tvDes.setVisibility(View.GONE);
							}
							btnShowDes.setVisibility(View.VISIBLE);
						}else {
							tvDes.setVisibility(View.GONE);
							btnShowDes.setVisibility(View.INVISIBLE);
						}
						nowImageData = imageDatas.get(index);
						// The local file name is the last segment of the access path, for example
						// "c.jpg" from "a/b/c.jpg", placed under Globle.getImagepath(); if that
						// file already exists, the button is locked as saved.
						String[] paths = nowImageData.getAccess_path().split(File.separator);
						File file = new File(Globle.getImagepath() + File.separator + paths[paths.length - 1]);
						if(file.exists()){
							btnSave.setText("已保存");
							btnSave.setEnabled(false);
						}else {
							btnSave.setText("保存");
							btnSave.setEnabled(true);
						}
					}
				});
		
		//回退
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//跳转至指定图片
		mViewPagerContent.setCurrentItem(getIntent().getIntExtra("index", 0));
		btnSave.setOnClickListener(this);
		btnShowDes.setOnClickListener(this);
		tvDes.setOnClickListener(this);
	}

	/**
	 * The handler is created while the activity is being constructed, so it handles messages on
	 * that thread's looper rather than on the pool thread.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://保存本地
				String result = (String)msg.obj;
				if(result == null){
					Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
				}else {
					// The media-scan broadcast lets other apps see the new file.
					Uri localUri = Uri.fromFile(new File(result));
					Intent localIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
					sendBroadcast(localIntent);
					Toast.makeText(getApplicationContext(), "已保存至:" + result, Toast.LENGTH_SHORT).show();
					// arg1 is the saved page; the button is that page's only while it is shown.
					if (msg.arg1 == nowIndex) {
						btnSave.setText("已保存");
						btnSave.setEnabled(false);
					}
				}
				break;
			default:
				break;
			}
				
			};
		};
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_activity_photo://保存至本地
			// Saving runs on the pool thread; the result goes back through the handler, because
			// views may only be changed on the UI thread.
			// The image and page are taken at the tap, so a swipe before the task runs changes
			// neither.
			final AttachmentData imageData = nowImageData;
			final int index = nowIndex;
			TaskPool.getInstance().submitTask(new Runnable() {
				@Override
				public void run() {
					// The target path is built exactly as in the page callback, so after a save
					// that page's exists check finds the file.
					String[] paths = imageData.getAccess_path().split(File.separator);
					String path = Globle.getImagepath() + File.separator + paths[paths.length - 1];
					Message message = handler.obtainMessage(0);
					message.arg1 = index;
					PhotoFragment photoFragment = (PhotoFragment) mFragments.get(index);
					// A null obj tells the handler the save failed; any other value is the saved
					// path.
					if(MyBaseUtils.imageCompressAndSave(photoFragment.getImage(), path, -1L)){
						message.obj = path;
					}else {
						message.obj = null;
					}
					message.sendToTarget();
				}
			});
			break;
		case R.id.btn_show_des_home_activity:
		case R.id.tv_des_activity_photo:
			// Tapping the description text only hides it, while the top button toggles it; in both
			// cases the arrow icon and the visibility follow the new isShowDes.
			if(v.getId() == R.id.tv_des_activity_photo){
				isShowDes = false;
			}else {
				isShowDes = !isShowDes;
			}
			if(isShowDes){
				btnShowDes.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_down_km0), null, null, null);
				tvDes.setVisibility(View.VISIBLE);
			}else {
				btnShowDes.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_up_km0), null, null, null);
				tvDes.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
