/*
 * Lets a user write a post with text, up to nine images and an optional city and district, and
 * then sends it to the server. Images come from the 拍照 choice, through Crop.pickImage and a
 * temporary file, or from SelectImageActivity. On a TaskPool thread each image is decoded at
 * reduced size, turned upright and recompressed into the external cache. The handler then adds it
 * to the grid adapter and starts its upload on the UI thread. A gallery batch is handled one image
 * at a time, and posting waits until every attachment has an access path.
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quadavex.mytools.utils.BaseTask;
import com.quadavex.mytools.utils.DisplayUtils;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.TaskPool;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.dialog.BaseWaitDialog;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.SelectImagesSimpleAdapter;
import com.tallatia.km0.utils.DeTuYunUpLoad;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;
import com.umeng.analytics.MobclickAgent;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 发布新贴
 */
public class NewPostSimpleActivity extends Activity implements View.OnClickListener,
		AMapLocationListener {

	/**
	 * Cap on the adapter's item count, checked before the choice dialog opens and used to tell
	 * SelectImageActivity how many images are left.
	 */
	private final int MAXIMAGES = 9;
	/**
	 * Request code for SelectImageActivity, whose result carries a JSON list of AttachmentData
	 * under "images".
	 */
	public static final int PICKIMAGES = 8888;// 选择图片操作码
	private HeaderBarView mHeaderBarView;

	/**
	 * Filled from the launching intent's "data" extra in onCreate, or from a request-code-0
	 * result.
	 */
	private FormeData formeData;// 当前选择的板块
	private UserData userData;
	/**
	 * True until the first onPause, so the first onResume skips the login check and every later
	 * resume requires a login.
	 */
	private boolean isInitial = true;
	private HttpUtils mHttpUtils;
	private EditText edTitle;// 标题
	private EditText edContent;// 内容
	private GridView gvContent;// 显示内容

	private Button btnPickImage;// 选择图片
	private Button btnPosition;// 位置
	private Button btnPickPost;// 发布
	private NormalDialog mNewImageDialog;
	private SelectImagesSimpleAdapter mImagesSimpleAdapter;
	/**
	 * Set just before Crop.pickImage is called, and read back when the pick result comes with no
	 * Intent.
	 */
	private String cameraTemp; // 拍照临时路径

	// 定位
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Shared by excuteImage and the handler, so a whole gallery batch runs under one dialog and
	 * closes only after the last image.
	 */
	private BaseWaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_post_simple);
		// The camera's file name outlives a recreation while the camera runs.
		if (savedInstanceState != null) cameraTemp = savedInstanceState.getString("cameraTemp");
		// Shared client from MainApp, used only by newPost.
		mHttpUtils = MainApp.getInstance().getHttpUtils();
		ImageLoader.getInstance().clearMemoryCache();
		// JSON FormeData; when the extra is absent formeData stays null.
		String stringExtra = getIntent().getStringExtra("data");
		if (stringExtra != null) {
			formeData = MyBaseUtils.getJsonData(stringExtra,
					new TypeToken<FormeData>() {
					});
		}

		// initControl uses the grid and buttons that initView looks up, so the order matters.
		initView();
		initControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				// 没有返回 data 时用拍照临时文件重新封装一个 Intent
				File file = new File(cameraTemp);
				if (file != null && file.exists()) {
					data = new Intent().setData(Uri.fromFile(file));
				}
			}
			// 同一套方法 处理 相机/相册; without a file there is no photo to handle
			if (data != null) excuteImage(data, 0, null);
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Result of a Crop started by beginCrop.
			handleCrop(resultCode, data);
		}
		// Runs after the Crop checks above, as a second dispatch on the same request code.
		switch (requestCode) {
		case 0: // 选择版块
			if (resultCode == RESULT_OK) {
				// Board chosen in SelectModeActivity, as JSON FormeData.
				String stringExtra = data.getStringExtra("data");
				formeData = MyBaseUtils.getJsonData(stringExtra,
						new TypeToken<FormeData>() {
						});
			}
			break;

		case PICKIMAGES:// 选择图片
			if (resultCode == RESULT_OK) {
				// Only the first image is started here, with index 0. The whole list goes along so
				// the handler can step through it. For three images the indexes run 0, 1, 2, and
				// then ++index reaches 3, which closes the dialog.
				String extra = data.getStringExtra("images");
				ArrayList<AttachmentData> datas = MyBaseUtils.getJsonData(
						extra, new TypeToken<ArrayList<AttachmentData>>() {
						});
				excuteImage(new Intent().setData(Uri.fromFile(new File(datas
						.get(0).getUpload_path()))), 0, datas);

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(NewPostSimpleActivity.this);
		// After the first pause, a logged-out user is sent back by finishing this screen.
		if (isInitial || MainApp.getInstance().isLogin()) {
			userData = MainApp.getInstance().getUserData(false);
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraTemp", cameraTemp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInitial = false;
		MobclickAgent.onPause(NewPostSimpleActivity.this);
	}

	/**
	 * data holds a Uri to the source image, index is its position in datas, and datas is null for
	 * a single image. An open dialog is reused, so a batch shows only one.
	 */
	private void excuteImage(final Intent data, final int index,
			final ArrayList<AttachmentData> datas) {
		if (waitDialog == null || !waitDialog.isShowing()) {
			waitDialog = new BaseWaitDialog(this);
			waitDialog.show();
		}
		TaskPool.getInstance().submitTask(
				new BaseTask(new BaseTask.BaseTaskListener() {
					@Override
					public void doWhat(Object... requestData) {
						Intent data = (Intent) requestData[0];
						// With no Uri the task ends and no message is sent.
						if (data.getData() != null) {// 不为空直接使用这个data
							File file = new File(data.getData().getPath());
							// A Uri whose path is not a real file, such as a content Uri, is
							// resolved to its file through MyBaseUtils.
							if (!file.exists()) {
								file = MyBaseUtils
										.getRealFileFromUri(data.getData(),
												NewPostSimpleActivity.this);
							}
							String path = file.getAbsolutePath();
							// The millisecond suffix gives each processed image in a batch its own
							// file name.
							String newPath = getExternalCacheDir()
									.getAbsolutePath()
									+ File.separator
									+ "cropTemp_"
									+ System.currentTimeMillis() + ".jpg";

							BitmapFactory.Options newOpts = new BitmapFactory.Options();
							// The sample size is the file length divided by 512 KiB, truncated. A
							// 3,145,728-byte file gives 6, which BitmapFactory rounds down to 4.
							// Files under 512 KiB give 0, which the decoder treats as 1.
							newOpts.inSampleSize = (int) ((double) file
									.length() / (double) (1024 * 1024 / 2));
							Bitmap decoded = BitmapFactory.decodeFile(path, newOpts);
							WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(decoded);
							// The EXIF rotation is applied to the pixels. The new file carries no
							// rotation tag, so viewers don't turn it a second time.
							MyBaseUtils.imageCompressAndSave(MyBaseUtils
									.rotateBitmap(
											CropUtil.getExifRotation(file),
											decoded), newPath, 100 * 1024);
							bitmap.clear();
							System.gc();// 图片压缩处理完立即回收
							File newFile = new File(newPath);
							data.setData(Uri.fromFile(newFile));
							// Passes newPath, index and datas back to the UI thread. Adapter and
							// upload work is done only there.
							Message message = handler.obtainMessage(0);
							Object[] objects = { newPath, requestData[1],
									requestData[2] };
							message.obj = objects;
							message.sendToTarget();
						}
					}
				}, data, index, datas));

	}

	/**
	 * Created with the activity on the main thread, so it runs on the UI thread. It finishes each
	 * processed image and decides whether to start the next one.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				boolean isShouldCancelWaitDialog = false;
				Object[] datas = (Object[]) msg.obj;
				// Each image is added before the next one starts, so the grid order follows the
				// selection order.
				upLoadPic((String) datas[0]);
				if (datas[2] != null) {
					int index = (Integer) datas[1];
					@SuppressWarnings("unchecked")
					ArrayList<AttachmentData> images = (ArrayList<AttachmentData>) datas[2];
					// Moves to the next entry in the batch, or marks the end once the index
					// reaches the list size.
					if (++index < images.size()) {
						excuteImage(new Intent().setData(Uri.fromFile(new File(
								images.get(index).getUpload_path()))), index,
								images);
					} else {
						isShouldCancelWaitDialog = true;
					}
				} else {
					isShouldCancelWaitDialog = true;
				}
				// Reached for a single image or after the last image of a batch.
				if (isShouldCancelWaitDialog) {
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.cancel();
						waitDialog = null;
					}
				}
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		this.mHeaderBarView = ((HeaderBarView) findViewById(R.id.hb_new_post_simple_activity));
		this.gvContent = ((GridView) findViewById(R.id.gallery_grid_new_post_simple_activity));
		this.edTitle = ((EditText) findViewById(R.id.ed_title_lay_new_post));
		this.edContent = ((EditText) findViewById(R.id.ed_content_lay_new_post));
		this.btnPickImage = ((Button) findViewById(R.id.btn_pic_lay_new_post));
		this.btnPickPost = ((Button) findViewById(R.id.btn_post_lay_new_post));
		this.btnPosition = ((Button) findViewById(R.id.btn_position_lay_new_post));

		// The title field is hidden, and newPost sends only the content.
		this.btnPosition.setVisibility(View.VISIBLE);
		this.edTitle.setVisibility(View.GONE);

		this.mHeaderBarView.setTitle("发布新帖");
		this.mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_back_km0), null,
				null, null);
		this.mHeaderBarView.getButtonLeft().setText("返回");
		this.mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		this.mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		this.mHeaderBarView.getButtonRight().setText("发布");
		this.mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		this.mHeaderBarView.getButtonRight().setTextColor(
				getResources().getColorStateList(R.drawable.color_4_km0));
		this.mHeaderBarView.getButtonRight().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.btn_click_conner_2_km0));
		// Padding values are in pixels.
		this.mHeaderBarView.getButtonRight().setPadding(10, 5, 10, 5);

		// 改变其背景色
		this.mHeaderBarView.getContentView().setBackgroundColor(
				getResources().getColor(R.color.GRAY_MAIN_KM0));
	}

	private void initControl() {
		final ArrayList<AttachmentData> datas = new ArrayList<AttachmentData>();
		// The adapter starts with an empty list. watchItemSize sets the grid height to rows times
		// a quarter of the screen width. With a width of 1080 px and 5 items, that gives 270 × 2 =
		// 540.
		this.mImagesSimpleAdapter = new SelectImagesSimpleAdapter(this, datas,
				new MyBaseListAdapter.MyBaseListAdapterListener() {

					@Override
					public void watchItemSize(int size) {
						int width = getWindowManager().getDefaultDisplay()
								.getWidth() / 4;
						int height;
						// Rounds the row count up, so any partly filled row still gets its full
						// height.
						if (size % 4 == 0) {
							height = width * (size / 4);
						} else {
							height = width * (size / 4 + 1);
						}
						NewPostSimpleActivity.this.gvContent.getLayoutParams().height = height;
					}
				});
		this.mImagesSimpleAdapter.setDeleteAvailable(true);
		this.mImagesSimpleAdapter.setUpload(true);
		// Each cell is a quarter of the screen width minus 32 dp, so cells are a little narrower
		// than the row height set above.
		this.mImagesSimpleAdapter.setItemWidth((getWindowManager()
				.getDefaultDisplay().getWidth() - DisplayUtils.dp2px(32f,
				getApplicationContext())) / 4);
		this.gvContent.setAdapter(this.mImagesSimpleAdapter);

		// The right header button posts and the left one closes the screen.
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View v) {
				newPost();
			}

			@Override
			public void leftButtonClick(View v) {
				finish();
			}
		});
		this.btnPickImage.setOnClickListener(this);
		this.btnPickPost.setOnClickListener(this);
		this.btnPosition.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_mode: // 选择版块
			this.startActivityForResult(new Intent(this,
					SelectModeActivity.class), 0);
			break;
		case R.id.btn_position_lay_new_post:
			// Only the first tap starts updates, every 30 s or after 10 m of movement. Later taps
			// do nothing until onDestroy removes them.
			if (mLocationManagerProxy == null) {
				mLocationManagerProxy = LocationManagerProxy
						.getInstance(NewPostSimpleActivity.this);
				// 周期性发起定位请求，在 onDestroy 中取消并销毁
				mLocationManagerProxy.requestLocationData(
						"lbs", 30 * 1000, 10,
						NewPostSimpleActivity.this);
			}
			break;
		case R.id.btn_pic_lay_new_post: { // 选择图片
			// Keeps a second choice dialog from opening over one already showing.
			if (mNewImageDialog != null && mNewImageDialog.isShowing()) {
				return;
			}
			// With 7 images already added, 2 are left. At 9 or more the dialog does not open.
			int imagesLeft = MAXIMAGES - mImagesSimpleAdapter.getCount();
			if (imagesLeft <= 0) {
				Toast.makeText(this.getApplicationContext(), "已选择了9张图片",
						Toast.LENGTH_SHORT).show();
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
				public boolean ok(final Object data) {
					// Each tap makes a new temporary file and keeps its path in the field, so
					// onActivityResult can find the photo when no Intent comes back.
					NewPostSimpleActivity.this.cameraTemp = getExternalCacheDir()
							.getAbsolutePath()
							+ File.separator
							+ "cameraTemp_"
							+ System.currentTimeMillis() + ".jpg";
					Crop.pickImage(NewPostSimpleActivity.this,(Uri.fromFile(new File(cameraTemp))));
					return true;
				}
				@Override
				public boolean cancel(Object data) {
					// 选择相册
					NewPostSimpleActivity.this.startActivityForResult(
							new Intent(NewPostSimpleActivity.this,
									SelectImageActivity.class).putExtra(
									"imagesNumAvailable", MAXIMAGES
											- NewPostSimpleActivity.this.mImagesSimpleAdapter
													.getCount()),
							PICKIMAGES);
					return true;
				}
			}).setBtnOkText("拍照").setBtnCancelText("相册").setTitleText("选择方式");
			mNewImageDialog.show();
		}

			break;
		default:
			break;
		}
	}

	/** 发布新贴 */
	private void newPost() {
		NewPostSimpleActivity.this.edTitle.getText().toString();
		String content = NewPostSimpleActivity.this.edContent.getText()
				.toString();
		// While no location fix has arrived, the button still shows the placeholder text, and no
		// address is sent.
		String position = btnPosition.getText().toString();
		// -1 from getNetConnectState is the no-connection case.
		if (MyBaseUtils.getNetConnectState(NewPostSimpleActivity.this) == -1) {

		} else {
			ArrayList<AttachmentData> attachmentDatas = mImagesSimpleAdapter.getDatas();
			// A post needs either text or at least one image.
			if (TextUtils.isEmpty(content) && (attachmentDatas == null || attachmentDatas.size() == 0)) {
				
			} else {
				// A null access path means that image's upload is still running, so posting waits.
				for (AttachmentData data : mImagesSimpleAdapter.getDatas()) {
					if (null == data.getAccess_path()) {
						Toast.makeText(getApplicationContext(),"还有附件上传中,请稍后再试" , Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				Gson gson = new Gson();

				RequestParams params = new RequestParams();
				params.addBodyParameter("thirty_uid", userData.getThirty_uid());
				params.addBodyParameter("content", content);
				if (!"点击获取位置".equals(position)) {
					params.addBodyParameter("address", position);
				}
				// The attachment list is sent as JSON, Base64-encoded as UTF-8, under the key
				// "attatchs".
				params.addBodyParameter(
						"attatchs",
						Base64.encode(gson.toJson(attachmentDatas),
								"UTF-8"));
				// BaseTask gets its own wait dialog, apart from the image-processing one.
				this.mHttpUtils.send(
						HttpRequest.HttpMethod.POST,
						Globle.getNewPostSimple(),
						params,
						new com.tallatia.km0.utils.BaseTask<String>(
								NewPostSimpleActivity.this,
								new BaseWaitDialog(NewPostSimpleActivity.this)) {
							@Override
							public void success(
									ResponseInfo<String> responseInfo,
									Object... datas) {
								String result = responseInfo.result;
								ResultData<Integer> data = MyBaseUtils
										.getJsonData(
												result,
												new TypeToken<ResultData<Integer>>() {
												});
								// A result of 0 means success. The new post's id and type go back
								// to the caller as JSON PostItemData under "data".
								if (data.getResult() == 0) {
									Toast.makeText(getApplicationContext(),
											"发帖成功", Toast.LENGTH_SHORT).show();
									PostItemData postItemData = new PostItemData();
									postItemData.setPid(data.getData());
									postItemData.setType(data.getType());
									Gson gson = new Gson();
									NewPostSimpleActivity.this.setResult(
											RESULT_OK, new Intent().putExtra(
													"data",
													gson.toJson(postItemData)));
									finish();
								} else {
									Toast.makeText(getApplicationContext(),
											data.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
		
							@Override
							public void failure(HttpException error, String msg,
									Object... datas) {
		
							}
						});
			}
		}
	}

	private void beginCrop(Uri source) {
		// Makes the crop folder if needed, names the output by the current milliseconds and fixes
		// an 8:5 aspect. The result arrives through REQUEST_CROP in handleCrop.
		File photoHome = new File(Globle.getImagecroptemppath());
		if (!photoHome.exists()) {
			photoHome.mkdirs();
		}
		Uri outUri = Uri.fromFile(new File(photoHome.getAbsolutePath(), String
				.valueOf(System.currentTimeMillis()) + ".jpg"));
		new Crop(source).output(outUri).withAspect(8, 5).start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			AttachmentData attachmentData = new AttachmentData();
			attachmentData.setRtype(AttachmentData.IMAGE);// 图片类型
			// The cropped file's path becomes the upload source.
			attachmentData.setUpload_path(Crop.getOutput(result).getPath());
			attachmentData.setUpload(true);
			this.mImagesSimpleAdapter.addData(attachmentData);
			// On success the grid is refreshed. On failure the item is taken off the grid, which
			// also lets newPost's access-path check pass again.
			new DeTuYunUpLoad(attachmentData,new DeTuYunUpLoad.DeTuYunListener() {
				@Override
				public void success(String result) {
					mImagesSimpleAdapter.upDateData();
				}
				@Override
				public void failure(String message,final AttachmentData attachmentData) {
					Toast.makeText(getApplicationContext(), "网络异常，图片上传失败", Toast.LENGTH_SHORT).show();	
					mImagesSimpleAdapter.removeData(attachmentData);
				}
			});
		} else if (resultCode == Crop.RESULT_ERROR) {
			// A crop failure only shows the library's error message, and nothing is added.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does the same add-and-upload as handleCrop, for an image that excuteImage has already
	 * compressed.
	 */
	private void upLoadPic(String upLoadPath) {
		AttachmentData attachmentData = new AttachmentData();
		attachmentData.setRtype(AttachmentData.IMAGE);// 图片类型
		attachmentData.setUpload_path(upLoadPath);
		attachmentData.setUpload(true);
		this.mImagesSimpleAdapter.addData(attachmentData);
		new DeTuYunUpLoad(attachmentData,new DeTuYunUpLoad.DeTuYunListener() {
			@Override
			public void success(String result) {
				mImagesSimpleAdapter.upDateData();
			}
			@Override
			public void failure(String message,final AttachmentData attachmentData) {
				Toast.makeText(getApplicationContext(), "网络异常，图片上传失败", Toast.LENGTH_SHORT).show();	
				mImagesSimpleAdapter.removeData(attachmentData);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic requests started from the position button.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(NewPostSimpleActivity.this);
			mLocationManagerProxy.destroy();
		}
	}

	/**
	 * Of the location callbacks, only the AMapLocation version updates the UI. These platform ones
	 * do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Without a city the position button is hidden and its text is cleared.
		if (aLocation.getCity() == null) {
			btnPosition.setVisibility(View.GONE);
			btnPosition.setText(null);
		} else {
			btnPosition.setVisibility(View.VISIBLE);
			// City and district are joined with no separator.
			btnPosition.setText(aLocation.getCity() + aLocation.getDistrict());
		}
	}
	
}
