/*
 * Uploads one local image in the background and reports back on the thread that built the object.
 * On success it deletes the local file, fills in the attachment's width, height and access URL
 * from the upload result, and calls the listener. On failure it passes the error text and the
 * attachment. The constructor starts the upload, so building an instance is enough.
 */
package com.tallatia.km0.utils;

import android.os.Handler;
import android.os.Message;

import com.detuyun.api.Uploader;
import com.detuyun.api.utils.DetuYunException;
import com.detuyun.api.utils.DetuYunUtils;
import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.TaskPool;
import com.tallatia.km0.data.AttachmentData;

import java.io.File;
import java.util.HashMap;

public class DeTuYunUpLoad {

	private static final String BUCKET = "zerokm";
	public static final String rootUrl = com.tallatia.km0.main.Globle.getRootUrl();
	private static final String TEST_API_KEY = "YOUR_DETUYUN_API_KEY";

	/**
	 * In seconds: each upload's policy expires this long (about 13.9 hours) after the upload
	 * starts.
	 */
	private static final long EXPIRATION = 50000;

	public interface DeTuYunListener {
		public void success(String result);

		public void failure(String info, AttachmentData attachmentData);
	}

	public DeTuYunUpLoad(AttachmentData attachmentData,
			DeTuYunListener deTuYunListener) {
		this.attachmentData = attachmentData;
		this.deTuYunListener = deTuYunListener;
		upLoadPic(attachmentData.getUpload_path());
	}

	private AttachmentData attachmentData;
	private DeTuYunListener deTuYunListener;
	protected static final int UPLOADERROR = 0X101;
	protected static final int UPLOADSUCCESS = 0X102;

	/**
	 * With no Looper argument the handler binds to the building thread's Looper, so the object
	 * must be built on a thread that has one. Field initializers run before the constructor body,
	 * so the handler exists before upLoadPic posts to it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:
				MyBaseUtils.deleteFile(new File(attachmentData.getUpload_path()));
				String result = (String) msg.obj;
				// Index 1 of the split result gives the width and index 3 the height. The access
				// path is rootUrl plus the text from the first File.separator to the next
				// full-width colon, so "...：/post/a.jpg：..." gives rootUrl + "/post/a.jpg".
				String[] fields = result.split("：");
				attachmentData.setImgWidth(Integer.valueOf(fields[1]));
				attachmentData.setImgHeight(Integer.valueOf(fields[3]));
				attachmentData.setAccess_path(rootUrl
						+ result.substring(result.indexOf(File.separator))
								.split("：")[0]);
				if (deTuYunListener != null) {
					deTuYunListener.success(result);
				}
				break;
			case UPLOADERROR:
				DetuYunException exception = (DetuYunException) msg.obj;
				if (deTuYunListener != null) {
					deTuYunListener.failure(exception.toString(), attachmentData);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void upLoadPic(final String filePath) {
		TaskPool.getInstance().submitTask(new com.quadavex.mytools.utils.BaseTask(new com.quadavex.mytools.utils.BaseTask.BaseTaskListener() {
			public void doWhat(Object... requestData) {
				final String file = (String) requestData[0];
				File local = new File(file);
				// This absolute path is the file the success branch later deletes.
				attachmentData.setUpload_path(local.getAbsolutePath());
				try {
					String SAVE_KEY = "qdgaj1081";
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("save_name",
							"/post/{year}/{mon}/{random}{.suffix}");
					paramsMap
							.put("content_length_range", "0,1024000");
					paramsMap
							.put("image_width_range", "100,1024000");
					paramsMap
							.put("image_height_range", "100,1024000");
					// The policy expires EXPIRATION seconds after the current Unix time, and the
					// signature covers the policy joined to the API key by "&".
					String policy = DetuYunUtils.makePolicy(SAVE_KEY,
							System.currentTimeMillis() / 1000 + EXPIRATION, BUCKET, paramsMap);
					String signature = DetuYunUtils.signature(policy + "&"
							+ TEST_API_KEY);
					HashMap<String, Object> resultMap = Uploader.upload(policy,
							signature, BUCKET, local.getAbsolutePath());
					// Joining lines with a full-width colon is what lets the handler split the
					// result into fields.
					String result = DetuYunUtils.getResultString(resultMap)
							.replace("\n", "：");
					Message message = myHandler.obtainMessage(UPLOADSUCCESS);
					message.obj = result;
					message.sendToTarget();
				} catch (DetuYunException e) {
					Message message = new Message();
					message.what = UPLOADERROR;
					message.obj = e;
					myHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}, filePath));
	}

	public AttachmentData getAttachmentData() {
		return attachmentData;
	}

}
