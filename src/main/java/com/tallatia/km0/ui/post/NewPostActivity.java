/*
 * A screen for composing a forum post: a board (FormeData), a title, content text and up to nine
 * image attachments, each with a description. Images come either from the photo option, which
 * writes to a cache file whose path is kept in cameraTemp, or from SelectImageActivity as a batch.
 * excuteImage shrinks, rotates and recompresses each file on a TaskPool thread. The handler then
 * adds the result to the adapter, starts its upload and moves on to the next image of the batch.
 * Posting is refused while any attachment lacks an access path. On success the new post's id and
 * type go back to the caller as JSON.
 */
package com.tallatia.km0.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavex.mytools.utils.BaseTask;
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
import com.tallatia.km0.utils.DeTuYunUpLoad;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;
import com.umeng.analytics.MobclickAgent;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 发布新帖
 */
public class NewPostActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for SelectImageActivity, whose result carries a JSON list of AttachmentData
     * under "images".
     */
    public static final int PICKIMAGES = 8888;
    /**
     * Cap on attachments. onClick subtracts the adapter's count from it, so with 7 attachments, 9
     * − 7 = 2 more images may be picked.
     */
    private final int MAXIMAGES = 9;
    private HeaderBarView mHeaderBarView;
    private HttpUtils mHttpUtils;
    private ListView lvContent;
    private Button btnSelectMode, btnPickImage, btnPickPost;//btn供点击
    private EditText edTitle, edContent;

    private FormeData formeData;
    private UserData userData;
    private NormalDialog mNewImageDialog;
    private BaseWaitDialog waitDialog;

    /**
     * True until the first onPause. After that, onResume closes the screen if the user is no
     * longer logged in.
     */
    private boolean isInitial = true;
    private NewPostListAdapter newPostListAdapter;

    /**
     * Absolute path of the file the photo option is asked to write to. onActivityResult reads it
     * back when the result intent comes back empty.
     */
    private String cameraTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        // The camera's file name outlives a recreation while the camera runs.
        if(savedInstanceState != null) cameraTemp = savedInstanceState.getString("cameraTemp");
        mHttpUtils = MainApp.getInstance().getHttpUtils();

        // Clears the in-memory bitmap cache of the shared ImageLoader before any images are loaded
        // on this screen.
        ImageLoader.getInstance().clearMemoryCache();

        // An optional JSON FormeData under "data" preselects the board. Without it, a board must
        // be chosen before newPost will send anything.
        String formeDataStr = getIntent().getStringExtra("data");
        if(formeDataStr != null){
            formeData = MyBaseUtils.getJsonData(formeDataStr, new TypeToken<FormeData>(){});
        }
        initView();
        initControl();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty result intent is rebuilt from the file at cameraTemp, if that file exists. If
        // it does not exist, data stays null and there is no photo to handle.
        if(requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK){
            if(data == null){//某些手机返回无效
                File cameraF = new File(cameraTemp);
                if(cameraF != null && cameraF.exists()){
                    data = new Intent().setData(Uri.fromFile(cameraF));
                }
            }
            // A photo is passed with no batch list, so the handler closes the wait dialog after
            // this one image.
            if(data != null) excuteImage(data, 0, null);
        }else if (requestCode == Crop.REQUEST_CROP) {
            // A crop result goes straight to handleCrop, which skips the downsampling done by
            // excuteImage.
            handleCrop(resultCode, data);

        }
        // This switch runs for every result, independently of the Crop checks above.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // SelectModeActivity returns the chosen board as JSON under "data". It
                    // replaces the current board and the button label.
                    String formeData_str = data.getStringExtra("data");
                    this.formeData = MyBaseUtils.getJsonData(formeData_str, new TypeToken<FormeData>(){});
                    btnSelectMode.setText(formeData.getName());
                }
                break;
            case PICKIMAGES:
                if (resultCode == Activity.RESULT_OK) {
                    String imagesStr = data.getStringExtra("images");
                    ArrayList<AttachmentData> images =  MyBaseUtils.getJsonData(imagesStr, new TypeToken<ArrayList<AttachmentData>>(){});
                    // Only the first image starts here. The handler starts each following index
                    // once the previous one has been processed, so the images are handled one at a
                    // time.
                    excuteImage(new Intent().setData(Uri.fromFile(new File(images.get(0).getUpload_path()))),  0, images);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The login check is skipped on the first resume after onCreate and runs only after the
        // screen has paused once.
        if(isInitial){

        }else{
            if(!MainApp.getInstance().isLogin()){
                finish();
                return;
            }
        }
        // Refreshed on every resume, because newPost reads thirty_uid from it.
        userData = MainApp.getInstance().getUserData(false);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo target path so that onActivityResult can still find the photo after the
        // activity is rebuilt.
        outState.putString("cameraTemp", cameraTemp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isInitial = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Turns one image file into a compressed, upright JPEG in the external cache on a TaskPool
     * thread. It then sends message 0 with {path, index, batch list} to the handler. A wait dialog
     * is created only if none is showing, so a single dialog stays up across a whole batch until
     * the handler closes it.
     */
    private void excuteImage(final Intent data, final int index, final ArrayList<AttachmentData> datas){
        if(waitDialog==null ||!waitDialog.isShowing()){
            this.waitDialog = new BaseWaitDialog(this);
            waitDialog.show();
        }
        TaskPool.getInstance().submitTask(new BaseTask(new BaseTask.BaseTaskListener() {

            @Override
            public void doWhat(Object... requestData) {
                // The intent, index and list come back through requestData, in the order they were
                // passed after the listener to BaseTask.
                Intent data = (Intent) requestData[0];
                if (data.getData() != null) {
                    File fileTmp = new File(data.getData().getPath());
                    // A URI path that does not name an existing file is resolved through
                    // getRealFileFromUri instead.
                    if (!fileTmp.exists()) {
                        fileTmp = MyBaseUtils.getRealFileFromUri(data.getData(), NewPostActivity.this);
                    }

                    String fileTmpPath = fileTmp.getAbsolutePath();
                    // The name includes the current time in milliseconds, so each processed image
                    // gets its own file.
                    String cropTmpPath = getExternalCacheDir().getAbsolutePath() + File.separator + "cropTemp_" + System.currentTimeMillis() + ".jpg";
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    // 按文件大小缩小采样
                    newOpts.inSampleSize = (int) ((double) fileTmp.length() / (0.5 * 1024 * 1024));
                    // Example: a 2.5 MB file gives 2.5 / 0.5 = 5, so BitmapFactory decodes at a
                    // reduced size. A file under 0.5 MB gives 0, which BitmapFactory treats as
                    // full size.
                    Bitmap decoded = BitmapFactory.decodeFile(fileTmpPath, newOpts);
                    WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(decoded);
                    // Rotates the decoded pixels by the original file's EXIF angle, then writes
                    // them to cropTmpPath, passing 100 * 1024 as the size limit.
                    MyBaseUtils.imageCompressAndSave(MyBaseUtils.rotateBitmap(CropUtil.getExifRotation(fileTmp), decoded), cropTmpPath, 100 * 1024);
                    // Drops the reference to the decoded bitmap and requests a collection before
                    // the next image is decoded.
                    bitmap.clear();
                    System.gc();

                    // The pixels are already turned upright, so the file gets no rotation tag.
                    File cropFile = new File(cropTmpPath);
                    // The intent now points at the processed file, but the handler uses only the
                    // path carried in the message.
                    data.setData(Uri.fromFile(cropFile));
                    // Results go back through the handler, so the adapter and the dialog are
                    // touched only on the thread that created the activity.
                    Message message = handler.obtainMessage(0);
                    message.obj = new Object[] { cropTmpPath, requestData[1], requestData[2] };
                    message.sendToTarget();
                }
            }
        }, data, index, datas));
    }

    /**
     * Created on the main thread with no explicit Looper, so it runs there. For message 0 it adds
     * the processed image and starts its upload. It then either processes the next image of a
     * gallery batch or, after the last one or a single photo, closes the wait dialog.
     */
    Handler  handler = new Handler(){
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    boolean isShouldCancelWaitDialog = false;
                    Object[] datas = (Object[]) msg.obj;
                    upLoadPic((String) datas[0]);
                    if (datas[2] != null) {
                        int index = (int) datas[1];
                        @SuppressWarnings("unchecked")
                        ArrayList<AttachmentData> imagesTemps = (ArrayList<AttachmentData>) datas[2];
                        // Example: for a batch of 3, index 0 moves on to 1 and then to 2. At index
                        // 2, ++index gives 3, which is not below the size of 3, so the dialog
                        // closes.
                        if (++index < imagesTemps.size()) {
                            excuteImage(new Intent().setData(
                                    Uri.fromFile(new File(imagesTemps.get(index).getUpload_path()))), index, imagesTemps);
                        } else {
                            isShouldCancelWaitDialog = true;
                        }
                    }else{
                    	isShouldCancelWaitDialog = true;
                    }
                    // The dialog field is reset to null so that the next excuteImage creates a
                    // fresh dialog.
                    if(isShouldCancelWaitDialog && waitDialog!=null && waitDialog.isShowing()){
                        waitDialog.cancel();
                        waitDialog = null;
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * The title, content and buttons live in lay_new_post, which is added as the list's header so
     * they scroll above the attachment rows. btnSelectMode is found in the activity layout itself.
     */
    private void initView(){
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_new_post_activity);
        lvContent = (ListView) findViewById(R.id.lv_content_activity_new_post);
        View layNewPost = LayoutInflater.from(this).inflate(R.layout.lay_new_post, null);

        btnSelectMode = (Button) findViewById(R.id.btn_select_mode);
        edTitle = (EditText) layNewPost.findViewById(R.id.ed_title_lay_new_post);
        edContent = (EditText) layNewPost.findViewById(R.id.ed_content_lay_new_post);
        btnPickImage = (Button) layNewPost.findViewById(R.id.btn_pic_lay_new_post);
        btnPickPost = (Button) layNewPost.findViewById(R.id.btn_post_lay_new_post);

        // Shows the board name only when a board arrived with the intent.
        if(formeData!=null)btnSelectMode.setText(formeData.getName());

        // An empty footer that is 1 px wide and common_space_middle tall leaves a gap below the
        // last attachment.
        View footer = new View(this);
        footer.setLayoutParams(new ListView.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.common_space_middle)));
        lvContent.addHeaderView(layNewPost);
        lvContent.addFooterView(footer);

        //header bar title content init
        mHeaderBarView.setTitle("发布新帖");

        //header bar left button init
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);

        // The right header button sends the post through newPost.
        mHeaderBarView.getButtonRight().setText("发布");
        mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mHeaderBarView.getButtonRight().setTextColor(getResources().getColorStateList(R.drawable.color_4_km0));
        mHeaderBarView.getButtonRight().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_conner_2_km0));
        mHeaderBarView.getButtonRight().setPadding(10, 5, 10, 5);
        mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
    }

    private void initControl(){
        // The adapter starts empty and gets attachments only through upLoadPic and handleCrop.
        ArrayList<AttachmentData> datas= new ArrayList<AttachmentData>();
        newPostListAdapter = new NewPostListAdapter(this, datas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
            }
        });
        lvContent.setAdapter(newPostListAdapter);
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

            @Override
            public void rightButtonClick(View view) {
                newPost();
            }

            @Override
            public void leftButtonClick(View view) {
                finish();
            }
        });

        btnPickImage.setOnClickListener(this);
        btnPickPost.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_mode:
                startActivityForResult(new Intent(this, SelectModeActivity.class), 0);
                break;
            case R.id.btn_pic_lay_new_post:
                // A second tap while the choice dialog is open does nothing.
                if(mNewImageDialog != null && mNewImageDialog.isShowing())return;
                // The count includes attachments that are still uploading, so they also take up
                // slots.
                int imagesLeft = MAXIMAGES - newPostListAdapter.getCount();
                if(imagesLeft <= 0){
                    Toast.makeText(getApplicationContext(), "已选择了" + MAXIMAGES + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                mNewImageDialog = new NormalDialog(this, new Object()) {

                    @Override
                    protected void initDataShow() {
                    }

                    @Override
                    protected void initContent(View layContent) {
                    }
                };
                mNewImageDialog.setNormalDialogListener(new NormalDialog.NormalDialogListener() {

                    @Override
                    public boolean ok(Object data) {
                        // Each use of the photo option gets a new time-named path in the external
                        // cache. It is stored in cameraTemp so an empty result can still be read
                        // from that file.
                        cameraTemp = getExternalCacheDir().getAbsolutePath() + File.separator + "cameraTemp_" + System.currentTimeMillis() + ".jpg";
                        Crop.pickImage(NewPostActivity.this, Uri.fromFile(new File(cameraTemp)));
                        return true;
                    }

                    @Override
                    public boolean cancel(Object data) {
                        // The picker is told how many more images fit. For example, with 4
                        // attachments already added it may return 9 − 4 = 5.
                        startActivityForResult(new Intent(NewPostActivity.this, SelectImageActivity.class)
                                .putExtra("imagesNumAvailable", MAXIMAGES - newPostListAdapter.getCount()), PICKIMAGES);
                        return true;
                    }
                }).setBtnOkText("拍照").setBtnCancelText("相册").setTitleText("选择方式");
                mNewImageDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: network, title, content, board, then every attachment's access path.
     * The first failing check stops the send with a toast, except a missing connection, which
     * stops it with no message.
     */
    private void newPost(){
        String title = edTitle.getText().toString();
        String content = edContent.getText().toString();
        if(MyBaseUtils.getNetConnectState(this) == -1){

        }else if(TextUtils.isEmpty(title)){
            Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(content)){
            Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
        }else if(formeData==null){
            Toast.makeText(getApplicationContext(), "请选择版块", Toast.LENGTH_SHORT).show();

        }else{
            // An attachment whose access path is still null has not finished uploading, so posting
            // has to wait for it.
            for(AttachmentData imageTmp: newPostListAdapter.getDatas()){
                if(imageTmp.getAccess_path()==null){
                    Toast.makeText(getApplicationContext(), "还有附件上传中,请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Gson gson = new Gson();
            ArrayList<AttachmentData> attachmentDatas = newPostListAdapter.getDatas();

            RequestParams requestParams = new RequestParams();
            // The form sends the board id, the user's thirty_uid, the title and the content as
            // body fields.
            requestParams.addBodyParameter("fid", String.valueOf(formeData.getFid()));
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            requestParams.addBodyParameter("title", title);
            requestParams.addBodyParameter("content", content);
            // The attachment list, descriptions included, is sent as JSON, Base64-encoded as
            // UTF-8, under the field name "attatchs".
            requestParams.addBodyParameter("attatchs", Base64.encode(gson.toJson(attachmentDatas),"UTF-8"));
            // A new BaseWaitDialog is passed to the request callback along with this activity. A
            // failed request adds nothing here.
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getNewPost(), requestParams, new com.tallatia.km0.utils.BaseTask<String>(this, new BaseWaitDialog(this)){

                @Override
                public void success(ResponseInfo<String> responseInfo, Object... datas) {
                    String result = responseInfo.result;
                    ResultData<Integer> resultData = MyBaseUtils.getJsonData(result,new TypeToken<ResultData<Integer>>(){});
                    // Result 0 means success: the new post id (data) and its type go back to the
                    // caller as PostItemData JSON under "data" before the screen closes. Any other
                    // result shows the server's message.
                    if(resultData.getResult() == 0){
                        Toast.makeText(getApplicationContext(), "发帖成功", Toast.LENGTH_SHORT).show();
                        PostItemData postItemData = new PostItemData();
                        postItemData.setPid(resultData.getData().intValue());
                        postItemData.setType(resultData.getType());
                        Gson gson = new Gson();
                        setResult(RESULT_OK, new Intent().putExtra("data", gson.toJson(postItemData)));
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(HttpException error, String msg, Object... datas) {
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a crop of the source at an 8:5 aspect ratio into a time-named JPEG under the crop
     * temp folder, creating that folder first if needed.
     */
    private void beginCrop(Uri source) {
        File file = new File(Globle.getImagecroptemppath());
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri outputUri = Uri.fromFile(new File(file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
        new Crop(source).output(outputUri).withAspect(8, 5).start(this);
    }

    /**
     * Adds the cropped file as an attachment and uploads it. If the upload fails, the attachment
     * is removed again so that it no longer blocks newPost. A crop error shows the error's
     * message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            AttachmentData attachmentData = new AttachmentData();
            attachmentData.setRtype(AttachmentData.IMAGE);
            attachmentData.setUpload_path(Crop.getOutput(result).getPath());
            attachmentData.setUpload(true);
            newPostListAdapter.addData(attachmentData);
            new DeTuYunUpLoad(attachmentData, new DeTuYunUpLoad.DeTuYunListener() {

                @Override
                public void success(String result) {
                    newPostListAdapter.upDateData();
                }

                @Override
                public void failure(String msg, AttachmentData attachmentData) {
                    Toast.makeText(getApplicationContext(), "网络异常，图片上传失败", Toast.LENGTH_SHORT).show();
                    newPostListAdapter.removeData(attachmentData);
                }
            });
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The attachment is listed at once with no access path, so newPost refuses to send until
     * DeTuYunUpLoad reports back. On success the rows are refreshed. On failure a toast is shown
     * and the attachment is removed.
     */
    private void upLoadPic(String path){
        AttachmentData attachmentData = new AttachmentData();
        attachmentData.setRtype(AttachmentData.IMAGE);
        attachmentData.setUpload_path(path);
        attachmentData.setUpload(true);
        newPostListAdapter.addData(attachmentData);
        new DeTuYunUpLoad(attachmentData, new DeTuYunUpLoad.DeTuYunListener() {

            @Override
            public void success(String result) {
                newPostListAdapter.upDateData();
            }

            @Override
            public void failure(String msg, AttachmentData attachmentData) {
                Toast.makeText(getApplicationContext(), "网络异常，图片上传失败", Toast.LENGTH_SHORT).show();
                newPostListAdapter.removeData(attachmentData);
            }
        });
    }
}
