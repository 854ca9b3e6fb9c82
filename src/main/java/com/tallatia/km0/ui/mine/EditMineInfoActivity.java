/*
 * Lets the signed-in user change the nickname and head icon. Profile data come from MainApp or,
 * when absent, from a fetch whose answer arrives as a local broadcast. showData copies uid,
 * nickname and icon into userInfoTemp once, and later edits work on that copy. A taken or picked
 * picture goes through onActivityResult to a square crop; excuteImage shrinks it on a TaskPool
 * thread, and the handler, back on the main thread, uploads it and moves on to the next image of a
 * PICKIMAGES list. The header's right button sends the edited copy, and the isModify flag makes
 * the next user info broadcast close the screen.
 */
package com.tallatia.km0.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.BaseTask;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.TaskPool;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.dialog.BaseWaitDialog;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.WebShowActivity;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.DeTuYunUpLoad;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 编辑用户信息
 */
public class EditMineInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for a result whose "images" extra holds a JSON list of AttachmentData, handled
	 * one by one starting at index 0.
	 */
	public static final int PICKIMAGES = 8888;
	/**
	 * Reused for every avatar upload: upLoadPic overwrites its type and path, and the upload
	 * success callback reads its access path.
	 */
	private AttachmentData attachmentData = new AttachmentData();
	private UserInfoReceiver mUserInfoReceiver;
	private HeaderBarView mHeaderBarView;
	private ImageView ivHead;
	private EditText edNickName;
	private Button btnDeleteNickName;
	private TextView tvLicense;
	private BaseWaitDialog waitDialog;
	private boolean isNewUser = false;
	private NormalDialog mNewImageDialog;
	/**
	 * File the camera is asked to write to; onActivityResult uses it when the pick result comes
	 * back with no Intent.
	 */
	private String cameraTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mine_info);
		// The camera's file name outlives a recreation while the camera runs.
		if (savedInstanceState != null) cameraTemp = savedInstanceState.getString("cameraTemp");

		// A new user sees the license line and gets no back button; see initView.
		isNewUser = getIntent().getBooleanExtra("isNewUser", false);

		mUserInfoReceiver = new UserInfoReceiver(new UserInfoReceiver.UserInfoListener() {

			@Override
			public void getUserInfo(UserInfo userInfo) {
				// Before any save, a broadcast only redisplays data, which fills the form after a
				// first fetch; once the right button has sent an edit, the next broadcast closes
				// the screen.
				if (isModify) {
					finish();
				} else {
					showData();
				}
			}

			@Override
			public void attentionChange(String uid) {

			}
		});
		// Paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUserInfoReceiver,
				new IntentFilter("MINEUSERINFORECEIVER"));
		initView();
		initControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			// When the camera wrote to the file chosen in the dialog, the result may carry no
			// Intent, so the cameraTemp path stands in as the crop source.
			if (data == null) {
				data = new Intent().setData(Uri.fromFile(new File(cameraTemp)));
			}
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Every crop result code goes to handleCrop, which acts only on success and error; a
			// cancelled crop does nothing.
			handleCrop(resultCode, data);
		}
		// Checked on its own, after the crop codes above.
		switch (requestCode) {
		case PICKIMAGES:
			if (resultCode == Activity.RESULT_OK) {
				String imagesStr = data.getStringExtra("images");
				ArrayList<AttachmentData> images = MyBaseUtils.getJsonData(imagesStr,
						new TypeToken<ArrayList<AttachmentData>>() {
						});
				// Starts the chain with the first image; the handler then moves on to index 1 and
				// so on.
				excuteImage(new Intent().setData(Uri.fromFile(new File(images.get(0).getUpload_path()))), 0,
						images);
			}
			break;
		}
	}

	private void beginCrop(Uri source) {
		File file = new File(Globle.getImagecroptemppath());
		if (!file.exists()) {
			file.mkdirs();
		}
		// Each crop gets a fresh file named by the current milliseconds, in a crop folder created
		// on first use; withAspect(1, 1) makes the result square.
		Uri outputUri = Uri.fromFile(new File(file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
		new Crop(source).output(outputUri).withAspect(1, 1).start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// Index 0 with no list means a single image: the handler uploads it and then closes
			// the wait dialog.
			excuteImage(new Intent().setData(Uri.fromFile(new File(Crop.getOutput(result).getPath()))), 0, null);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void excuteImage(Intent data, int index, ArrayList<AttachmentData> datas) {
		// A dialog still showing from an earlier image of a list is kept, so one dialog spans the
		// whole chain.
		if (waitDialog == null || !waitDialog.isShowing()) {
			waitDialog = new BaseWaitDialog(this);
			waitDialog.show();
		}
		TaskPool.getInstance().submitTask(new BaseTask(new BaseTask.BaseTaskListener() {
			@Override
			public void doWhat(Object... requestData) {
				Intent data = (Intent) requestData[0];
				if (data.getData() != null) {
					File file = new File(data.getData().getPath());
					if (!file.exists()) {
						// A Uri path that is not a real file, such as a content Uri, is resolved
						// to its file through MyBaseUtils.
						file = MyBaseUtils.getRealFileFromUri(data.getData(), EditMineInfoActivity.this);
					}
					String path = file.getAbsolutePath();
					String newPath = getExternalCacheDir().getAbsolutePath() + File.separator + "cropTemp_"
							+ System.currentTimeMillis() + ".jpg";
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					// The sample size is the file size in 512 KB units, truncated: a 2 MB file
					// gives 4 and decodes at a quarter of each side, while a file under 512 KB
					// gives 0, which BitmapFactory treats as 1.
					newOpts.inSampleSize = (int) ((double) file.length() / (double) (512 * 1024));
					Bitmap decoded = BitmapFactory.decodeFile(path, newOpts);
					WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(decoded);
					// Turned upright by the EXIF rotation of the source file, then saved to
					// newPath with a 100 KB limit passed to the compressor.
					MyBaseUtils.imageCompressAndSave(MyBaseUtils.rotateBitmap(CropUtil.getExifRotation(file), decoded),
							newPath, 100 * 1024L);
					bitmap.clear();
					System.gc();
					// The pixels are already turned upright, so the file gets no rotation tag.
					File newFile = new File(newPath);
					data.setData(Uri.fromFile(newFile));
					Message message = handler.obtainMessage(0);
					// Carries the shrunk file's path plus the unchanged index and list, so the
					// handler can pick the next image.
					message.obj = new Object[] { newPath, requestData[1], requestData[2] };
					message.sendToTarget();
				}
			}
		}, data, index, datas));
	}

	/**
	 * Built while the Activity is constructed on the main thread, so messages sent from the pool
	 * thread are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Clears the old avatar; the upload success callback shows the new one.
				ivHead.setImageBitmap(null);
				boolean isShouldCancelWaitDialog = false;
				Object[] datas = (Object[]) msg.obj;
				// Each image of a list is passed to upLoadPic in order, before the next one is
				// shrunk.
				upLoadPic((String) datas[0]);
				if (datas[2] != null) {
					int index = ((Integer) datas[1]).intValue();
					@SuppressWarnings("unchecked")
					ArrayList<AttachmentData> images = (ArrayList<AttachmentData>) datas[2];
					// Example: after image 0 of a three-image list, index becomes 1 and image 1 is
					// shrunk next; after image 2 it becomes 3 and the chain ends.
					index++;
					if (index < images.size()) {
						excuteImage(new Intent().setData(Uri.fromFile(new File(images.get(index).getUpload_path()))), index,
								images);
					} else {
						isShouldCancelWaitDialog = true;
					}
				} else {
					isShouldCancelWaitDialog = true;
				}
				// The wait dialog closes once upLoadPic has returned for the last image, not when
				// the upload reports back.
				if (isShouldCancelWaitDialog) {
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.cancel();
						waitDialog = null;
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate.
		outState.putString("cameraTemp", cameraTemp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUserInfoReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInfoReceiver);
			mUserInfoReceiver = null;
		}
	}

	/** 初始化view */
	private void initView() {
		ivHead = (ImageView) findViewById(R.id.iv_head_edit_info_activity);
		edNickName = (EditText) findViewById(R.id.ed_nickname_edit_info_activity);
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_edit_info_activity);
		btnDeleteNickName = (Button) findViewById(R.id.btn_delete_nickname_edit_info_activity);
		tvLicense = (TextView) findViewById(R.id.tv_license_edit_info_activity);
		if (isNewUser) {
			tvLicense.setVisibility(View.VISIBLE);
			mHeaderBarView.getButtonLeft().setVisibility(View.GONE);
		}

		SpannableString ss = new SpannableString(getString(R.string.license_title) + getString(R.string.license_content));
		// Only the content part, from the end of the title to the end of the text, is colored; a
		// 4-character title leaves characters 0 to 3 in the default color.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.BLUE_MAIN_KM0)), getString(R.string.license_title)
				.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvLicense.setText(ss);

		mHeaderBarView.setTitle("我的资料");
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0),
				null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setText("完成");
		mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mHeaderBarView.getButtonRight().setTextColor(getResources().getColorStateList(R.drawable.color_4_km0));
		mHeaderBarView.getButtonRight().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_conner_2_km0));
		mHeaderBarView.getButtonRight().setPadding(10, 5, 10, 5);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
	}

	/** 初始化控件 */
	private void initControl() {
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View v) {
				String nickName = edNickName.getText().toString();
				// An empty nickname, or a form the fetched info has not filled yet, saves nothing
				// and gives no message.
				if (!TextUtils.isEmpty(nickName) && userInfoTemp != null) {
					userInfoTemp.setNickname(nickName);
					// Set before the request so that the next user info broadcast finishes the
					// Activity.
					isModify = true;
					CommonUtils.editUserInfo(userInfoTemp, EditMineInfoActivity.this);
				}

			}

			@Override
			public void leftButtonClick(View v) {
				finish();
			}
		});
		edNickName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the nickname has text.
				if (s.length() > 0) {
					btnDeleteNickName.setVisibility(View.VISIBLE);
				} else {
					btnDeleteNickName.setVisibility(View.GONE);
				}
			}
		});
		this.ivHead.setOnClickListener(this);
		this.btnDeleteNickName.setOnClickListener(this);
		this.tvLicense.setOnClickListener(this);
		// Fills the form now if MainApp already holds the user info, otherwise starts the fetch.
		showData();
	}

	/**
	 * 上传头像
	 */
	private void upLoadPic(String upLoadPath) {
		attachmentData.setRtype(AttachmentData.IMAGE);
		attachmentData.setUpload_path(upLoadPath);
		new DeTuYunUpLoad(attachmentData, new DeTuYunUpLoad.DeTuYunListener() {

			@Override
			public void success(String result) {
				// Only the local copy changes; the new icon is passed on with the nickname to
				// CommonUtils.editUserInfo when the right button is pressed.
				userInfoTemp.setHead_icon(attachmentData.getAccess_path());
				// With userInfoTemp set, showData only redraws the icon and leaves the typed
				// nickname alone.
				showData();
			}

			@Override
			public void failure(String msg, AttachmentData attachmentData) {
				Toast.makeText(getApplicationContext(), "网络异常，图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private UserInfo userInfoTemp;
	private boolean isModify = false;

	/** 展示数据 */
	private void showData() {
		// The copy is built only once, so later calls keep edits and just redraw the avatar.
		if (userInfoTemp == null) {
			UserInfo userInfo = MainApp.getInstance().getUserInfo();
			if (userInfo == null) {
				// No cached info: requests it for the uid in MainApp's user data, and the receiver
				// calls showData again when the answer is broadcast.
				CommonUtils.getUserInfo(EditMineInfoActivity.this, MainApp.getInstance().getUserData(true).getUid() + "", true);
				return;
			}
			// A fresh UserInfo holding only uid, nickname and head icon, so edits do not touch
			// MainApp's object.
			userInfoTemp = new UserInfo();
			userInfoTemp.setUid(userInfo.getUid());
			userInfoTemp.setNickname(userInfo.getNickname());
			userInfoTemp.setHead_icon(userInfo.getHead_icon());
			this.edNickName.setText(userInfoTemp.getNickname());
		}
		CommonUtils.displayImage(userInfoTemp.getHead_icon(), ivHead, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_edit_info_activity:// 图片控件
			// Ignores taps while the chooser is open, so only one dialog shows at a time.
			if (mNewImageDialog != null && mNewImageDialog.isShowing()) {
				return;
			}
			mNewImageDialog = new NormalDialog(this, new Object()) {
				@Override
				protected void initDataShow() {
				}

				@Override
				protected void initContent(View layContent) {
				}
			}.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

				@Override
				public boolean ok(Object data) {
					// OK means the camera: a new timestamped file in the external cache is stored
					// in cameraTemp before the capture starts.
					cameraTemp = getExternalCacheDir().getAbsolutePath() + File.separator + "cameraTemp_"
							+ System.currentTimeMillis() + ".jpg";
					Crop.pickImage(EditMineInfoActivity.this, Uri.fromFile(new File(cameraTemp)));
					return true;
				}

				@Override
				public boolean cancel(Object data) {
					// Cancel means the gallery, with no output file.
					Crop.pickImage(EditMineInfoActivity.this);
					return true;
				}
			}).setBtnOkText("拍照").setBtnCancelText("相册").setTitleText("选择方式");
			mNewImageDialog.show();
			break;
		case R.id.btn_delete_nickname_edit_info_activity:
			edNickName.setText(null);
			break;
		case R.id.tv_license_edit_info_activity:
			FormeData formeData = new FormeData();
			// WebShowActivity gets the agreement address and title as FormeData JSON in the "data"
			// extra.
			formeData.setAccess_path(Globle.getAgreement());
			formeData.setName(getString(R.string.license_content));
			Gson gson = new Gson();
			startActivity(new Intent(this, WebShowActivity.class).putExtra("data", gson.toJson(formeData)));
			break;
		default:
			break;
		}
	}
}
