/*
 * Lets the user pick images from the device's MediaStore, browse them by bucket folder, and return
 * the picks to the caller as a JSON string. onCreate reads the selection limit, clears the
 * ImageLoader memory cache and then runs initView and initControl. initControl queries MediaStore
 * and fills the images map with one list of every image under the "全部" key plus one list per
 * bucket name. It hands the "全部" list to the grid adapter and the map's sorted keys to the folder
 * list. A folder tap swaps the grid's data to that bucket, a grid tap toggles a selection within
 * the limit, and the right header button returns the adapter's selection under "images" with
 * RESULT_OK.
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class SelectImageActivity extends Activity implements View.OnClickListener {

	public final static int PICKIMAGES = 8888;

	private GridView mGalleryGridView;

	private Button btnSelectFolder;
	
	private ListView lvSelectFolder;
	
	private View laySelectFolder;

	private SelectImagesAdapter mSelectImagesAdapter;

	private HeaderBarView mHeaderBarView;

	/**
	 * Upper bound on selected images; with the default 0 every tap on an unselected image is
	 * refused, because size() >= 0 always holds.
	 */
	private int imagesNumAvailable = 0;

	/**
	 * Maps a bucket display name, or the "全部" key, to its images; each AttachmentData object is
	 * put in both the "全部" list and its bucket's list, so the same instance appears in two lists.
	 */
	private HashMap<String, ArrayList<AttachmentData>> images = new HashMap<String, ArrayList<AttachmentData>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		this.imagesNumAvailable = getIntent().getIntExtra("imagesNumAvailable", 0);
		ImageLoader.getInstance().clearMemoryCache();
		initView();
		initControl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void initView() {
		mGalleryGridView = (GridView) findViewById(R.id.gallery_grid_select_image_activity);
		mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_select_image_activity);
		btnSelectFolder = (Button) findViewById(R.id.btn_select_folder_select_image_activity);
		lvSelectFolder = (ListView) findViewById(R.id.lv_select_path_select_image_activity);
		laySelectFolder = findViewById(R.id.lay_select_path_select_image_activity);
		mHeaderBarView.setTitle(null);
		mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
		mHeaderBarView.getButtonLeft().setText("返回");
		mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
		mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
		mHeaderBarView.getButtonRight().setText("确定");
		mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mHeaderBarView.getButtonRight().setTextColor(getResources().getColorStateList(R.drawable.color_4_km0));
		mHeaderBarView.getButtonRight().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_conner_2_km0));
		mHeaderBarView.getButtonRight().setPadding(10, 5, 10, 5);
		mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
	}

	private void initControl() {
		
		btnSelectFolder.setOnClickListener(this);
		
		mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

			@Override
			public void rightButtonClick(View view) {
				Gson gson = new Gson();
				// The adapter's selection is serialized by Gson into a JSON array of
				// AttachmentData, so the caller must parse the "images" extra with the same class.
				ArrayList<AttachmentData> datas = mSelectImagesAdapter.getSelectDatas();
				SelectImageActivity.this.setResult(RESULT_OK, new Intent().putExtra("images", gson.toJson(datas)));
				SelectImageActivity.this.finish();
			}

			@Override
			public void leftButtonClick(View view) {
				SelectImageActivity.this.setResult(RESULT_CANCELED);
				SelectImageActivity.this.finish();
			}
		});

		// This list is both the "全部" map entry and the adapter's initial data; the cursor loop
		// below fills it in place before upDateData rebinds the grid.
		ArrayList<AttachmentData> AttachmentDatas = new ArrayList<AttachmentData>();
		images.put("全部",AttachmentDatas);
		mSelectImagesAdapter = new SelectImagesAdapter(this, AttachmentDatas, new MyBaseListAdapter.MyBaseListAdapterListener() {

			@Override
			public void watchItemSize(int itemSize) {

			}
		});

		mGalleryGridView.setAdapter(mSelectImagesAdapter);
		
		mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttachmentData attachmentData = (AttachmentData) mSelectImagesAdapter.getItem(position);
				// Only new selections are blocked once the limit is reached; a selected image is
				// always let through to changeSelects. With a limit of 3 and three images picked,
				// a fourth unselected tap shows the toast, while tapping a picked one still
				// toggles it.
				if (!mSelectImagesAdapter.isSelect(attachmentData) && mSelectImagesAdapter.getSelectDatas().size() >= imagesNumAvailable) {
					Toast.makeText(getApplicationContext(), "已选择了9张图片", Toast.LENGTH_SHORT).show();
				} else {
					mSelectImagesAdapter.changeSelects(attachmentData);
				}
			}
		});

		
		String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

		// Every external image is read with no selection and the default sort order; only the path
		// and bucket name of each row are kept.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		// On an empty result the map holds only the "全部" key with an empty list, so the grid and
		// the folder list each show a single empty entry.
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int folderColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			do {
				cursor.getInt(idColumn);
				String image_path = cursor.getString(dataColumn);
				String image_folder = cursor.getString(folderColumn);
				AttachmentData attachmentData = new AttachmentData();
				attachmentData.setUpload_path(image_path);
				images.get("全部").add(attachmentData);
				// A bucket's list is created the first time that bucket name is seen, so later
				// rows of the same bucket append to it.
				if(images.get(image_folder)==null) images.put(image_folder,new ArrayList<AttachmentData>());
				images.get(image_folder).add(attachmentData);
			} while (cursor.moveToNext());
		}
		
		mSelectImagesAdapter.upDateData(images.get("全部"));
		
		// The cursor is closed only after every row has been copied into AttachmentData objects,
		// which no longer depend on it.
		cursor.close();
		
		// The comparator only ranks "全部" ahead of every other key and returns 0 for any other
		// pair. The order among bucket names is therefore left to the sort routine and to HashMap
		// key order.
		lvSelectFolder.setAdapter(new SelectImageFolderAdapter(this, MyBaseUtils.sort(new ArrayList<String>(images.keySet()),new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				if(lhs.equals("全部")) return -1;
				else if(rhs.equals("全部")) return 1;
				else return 0;
			}
		}), new MyBaseListAdapter.MyBaseListAdapterListener() {
			
			@Override
			public void watchItemSize(int itemSize) {
			}
		}));
		
		lvSelectFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list item is the raw map key. Only its last File.separator segment is shown
				// on the button, while the full key selects the bucket; "Camera" has no separator
				// and stays "Camera".
				String path = (String)parent.getItemAtPosition(position);
				String[] paths = path.split(File.separator);
				btnSelectFolder.setText(paths[paths.length-1]);
				mSelectImagesAdapter.upDateData(images.get(path));
				// Picking a folder closes the panel and resets the arrow to the down icon, the
				// same closed state that onClick sets.
				laySelectFolder.setVisibility(View.GONE);
				btnSelectFolder.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_back_down_km0), null);
			}
		});
		
		// A tap on the panel's background closes it through the second branch of onClick.
		laySelectFolder.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the result is set here; super.onKeyDown still runs and handles the back press
			// as usual.
			SelectImageActivity.this.setResult(RESULT_CANCELED);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Queries every column of all external images and, for each row, sets upload_path on every
	 * attachment whose upload_temp_id equals the row's _ID. Each row is compared against the whole
	 * list, so the cost is rows times attachments.
	 */
	private void getRealImagePath(ArrayList<AttachmentData> attachmentDatas) {

		String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

		int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		if (cursor != null && cursor.moveToFirst()) {

			do {
				for (AttachmentData attachmentData : attachmentDatas) {
					if (cursor.getInt(idColumn) == attachmentData.getUpload_temp_id()) {
						attachmentData.setUpload_path(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					}
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_folder_select_image_activity:
			// The button toggles the panel: an open panel closes with a down arrow, and a closed
			// one opens with an up arrow.
			if(laySelectFolder.isShown()){
				laySelectFolder.setVisibility(View.GONE);
				btnSelectFolder.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_back_down_km0), null);
			}
			else{
				laySelectFolder.setVisibility(View.VISIBLE);
				btnSelectFolder.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_back_up_km0), null);
			}
			break;
		case R.id.lay_select_path_select_image_activity:
			laySelectFolder.setVisibility(View.GONE);
			btnSelectFolder.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_back_down_km0), null);
			break;
		}
	}

}
