/*
 * Shows one post with its comment thread and lets the user comment, reply, like, collect, share,
 * follow, delete the post, call the author or copy text. onCreate registers local broadcast
 * receivers and parses the post from the "data" extra as JSON. initView then builds a header for
 * either an example post or any other type, and initControl wires the listeners, calls showData
 * and asks for a refresh. Change broadcasts replace postItemData and rerun showData, which redraws
 * the header and reloads the comments through GetCommentnListTask. The tag on edComment decides
 * whether sending posts a top-level comment or a reply.
 */
package com.tallatia.km0.ui.post;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.MyScrollListener;
import com.quadavex.mytools.utils.RelativeDateFormat;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.utils.adapter.MyBaseListAdapter;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.MyTabLayout;
import com.quadavex.mytools.widget.dialog.NormalDialog;
import com.quadavex.mytools.widget.listview.HorizontalListView;
import com.quadavex.mytools.widget.listview.ListViewWithDynamicHeight;
import com.quadavex.mytools.widget.viewpager.AutoScrollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.AttachmentData;
import com.tallatia.km0.data.CarParamsItemData;
import com.tallatia.km0.data.CommentData;
import com.tallatia.km0.data.PartData;
import com.tallatia.km0.data.PostItemData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.common.CommentListAdapter;
import com.tallatia.km0.ui.common.ImageListAdapter;
import com.tallatia.km0.ui.common.PhotoActivity;
import com.tallatia.km0.ui.common.fragments.ImageFragment;
import com.tallatia.km0.ui.user.UserInfoActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommentSecondItemClickReceiver;
import com.tallatia.km0.utils.CommonUtils;
import com.tallatia.km0.utils.PostDataChangeReceiver;
import com.tallatia.km0.utils.UserInfoReceiver;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 帖子详情activity
 *
 */
public class PostDetailActivity extends FragmentActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnLongClickListener{
    /**
     * Main list of the screen: the comment rows from commentListAdapter, with one or two header
     * views above them and a spacer footer below, all added in initView.
     */
    private ListView lvContent;
    private Button btnSend;
    private Button btnLike;
    private Button btnCall;
    private Button btnAttention;
    private Button btnCancelAttention;
    private Button btnBackComment;
    private Button btnDelete;
    private Button btnSetTop;
    private Button btnSetPerfect;
    private Button btnEmoji;

    /**
     * Comment input. Its tag is null in top-level mode, or an Object[] of {CommentData parent,
     * Integer target uid} in reply mode; setSecondComment and initComment switch between the two.
     */
    private EditText edComment;

    /**
     * lvImgs, layTitle, tvTime, ivTop, ivPerfect, tvComment, btnAttention, btnCancelAttention,
     * btnDelete, btnSetTop, btnSetPerfect, viewWhite, lvImgsDetail and the three "Show0" buttons
     * are only looked up in the non-example header. They stay null for an example post.
     */
    private HorizontalListView lvImgs;
    private TextView tvName;
    private TextView tvTitle;
    private TextView tvContent;
    private CommentListAdapter commentListAdapter;
    /**
     * The post being shown. It is set from the intent in onCreate and replaced whenever a matching
     * change broadcast arrives; most methods read it without a null check, so they rely on it
     * being set.
     */
    private PostItemData postItemData;
    /**
     * Receives the "ATTNTIONCHANGE" broadcast; registered in onCreate and released in onDestroy.
     */
    private UserInfoReceiver userInfoReceiver;
    /**
     * Listens for both "POSTDATACHANGERECEIVER" and "POSTREMOVE" on one filter.
     */
    private PostDataChangeReceiver postDataChangeReceiver;
    private HeaderBarView mHeaderBarView;
    private boolean isComment = false;//是否跳转至评论处
    private ImageListAdapter imageListAdapter;
    private View layTitle;
    private TextView tvTime;
    private ImageView ivHead;
    private Button ivTop;
    private Button ivPerfect;
    private TextView tvComment;
    private Button btnWatchShow0;
    private Button btnLikeShow0;
    private Button btnCommentShow0;
    private View viewWhite;
    /**
     * Receives "COMMENTSECONDITEMCLICKRECEIVER" taps on nested comments and switches the input
     * into reply mode.
     */
    private CommentSecondItemClickReceiver commentSecondItemClickReceiver;
    private ArrayList<AttachmentData> imageDatas = new ArrayList<AttachmentData>();//帖子图片列表
    private Button btnCommentsShow;
    /**
     * The example-post adapters, this one and mPartsAdapter, are created in initControl only for
     * an example post. btnParts and btnParams swap which of them lvContentExample shows.
     */
    private CarParamsListAdapter mCarParamsListAdapter;
    private TextView tvUserDescription;
    private TextView tvAllCost;
    private RadioButton btnParts;
    private RadioButton btnParams;
    private PartsAdapter mPartsAdapter;
    /**
     * Vertical list of attachments in the non-example header. It is hidden when imageDatas is
     * empty and filled through imageListAdapter.
     */
    private ListViewWithDynamicHeight lvImgsDetail;
    private Button btnLikeShow;
    private TextView tvImageIndex;
    /**
     * vpImgs, layTabHeader, lvContentExample, tvAllCost, btnParts, btnParams, btnLikeShow,
     * btnCommentsShow, btnWatchNumber, tvUserDescription, tvImageIndex, btnCall and tvDesPic are
     * only looked up in the example header. They stay null for other post types.
     */
    private AutoScrollViewPager vpImgs;
    private MyTabLayout layTabHeader;
    private boolean isExampleImageShow = false;//标记是否加载实例图片
    private Button btnWatchNumber;
    private ListViewWithDynamicHeight lvContentExample;
    private ViewGroup headerView;
    private RelativeLayout layEmoji;
    /**
     * True while the emoji panel is open. The touch listener on edComment returns it, so touches
     * on the field are consumed while the panel shows, and the back key closes the panel before
     * leaving the screen.
     */
    private boolean isShowEmoji = false;
    private EmojiconsFragment mEmojiconsFragment;
    /**
     * The call and delete dialogs are kept in fields so a second tap does not open another copy
     * while one is still showing.
     */
    private NormalDialog mCallDialog;
    private NormalDialog mDeleteDialog;
    private TextView tvDesPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the emoji fragment and the receivers are set up first, then the post
        // is parsed, and only then do initView and initControl run, because both read
        // postItemData.getType() straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // The emoji grid fills the emojicons container. The activity implements the library's
        // click and backspace listener interfaces, so key presses in the grid reach
        // onEmojiconClicked and onEmojiconBackspaceClicked, which edit edComment.
        mEmojiconsFragment = EmojiconsFragment.newInstance(false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons_activity_post_detail,
                        mEmojiconsFragment).commit();
        // 帖子改变广播
        postDataChangeReceiver = new PostDataChangeReceiver(new PostDataChangeReceiver.PostDataChangeListener() {
            @Override
            public void postDataChange(PostItemData newPostItemData) {
                // Before any post is set, the first broadcast post is taken whatever its pid.
                // After that, only a post with the same pid replaces the current one and triggers
                // a full showData.
                if (postItemData == null) {
                    postItemData = newPostItemData;
                    showData();
                } else {
                    if (postItemData.getPid() == newPostItemData.getPid()) {
                        postItemData = newPostItemData;
                        showData();
                    }
                }
            }

            @Override
            public void postRemove(PostItemData postItemData) {
                // A POSTREMOVE broadcast for this screen's post closes it.
                if (postItemData.getPid() == PostDetailActivity.this.postItemData.getPid()) {
                    finish();
                }
            }
        });
        // 用户信息改变广播
        userInfoReceiver = new UserInfoReceiver(
                new UserInfoReceiver.UserInfoListener() {
                    @Override
                    public void getUserInfo(UserInfo userInfo) {
                    }

                    @Override
                    public void attentionChange(String uid) {
                        // uid arrives as text and must be numeric, because Integer.valueOf throws
                        // on anything else. The follow flag is flipped only when the change
                        // concerns this post's author.
                        if (postItemData.getUid() == Integer.valueOf(uid)){
                            // A flag of 0 becomes 1, and any other value becomes 0.
                            if (postItemData.isAttent_if() == 0) {
                                postItemData.setAttent_if(1);
                            }else{
                                postItemData.setAttent_if(0);
                            }
                            showData();
                        }

                        // The post refresh is requested for every attention change, including
                        // changes that concern users other than this post's author.
                        CommonUtils.refreshPost(String.valueOf(postItemData.getPid()),postItemData.getType(),PostDetailActivity.this );
                    }
                });

        // 子评论点击广播
        commentSecondItemClickReceiver = new CommentSecondItemClickReceiver(
                new CommentSecondItemClickReceiver.CommentSecondItemClickListener() {
                    @Override
                    public void whatToDo(CommentData commentData,
                                         String to_nickname, int to_uid) {
                        // Unlike the in-screen reply paths, which pass -1, this path passes the
                        // uid of the user being answered, so sendCommentSecond also sends to_uid.
                        setSecondComment(commentData, to_nickname, to_uid);
                        MyBaseUtils.showSoftInputPan(getApplicationContext(), edComment);
                    }

                });
        // All three receivers use LocalBroadcastManager, so only broadcasts sent through the same
        // local manager inside the app reach them. onDestroy unregisters each one and nulls its
        // field.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                commentSecondItemClickReceiver,
                new IntentFilter("COMMENTSECONDITEMCLICKRECEIVER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                userInfoReceiver, new IntentFilter("ATTNTIONCHANGE"));
        // 帖子广播接收器
        IntentFilter intentFilter = new IntentFilter("POSTDATACHANGERECEIVER");
        intentFilter.addAction("POSTREMOVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(postDataChangeReceiver, intentFilter);

        // 获取跳转帖子类
        String data = this.getIntent().getStringExtra("data");
        // 获取是否跳转到评论
        isComment = this.getIntent().getBooleanExtra("isComment", false);

        // With a missing or empty extra postItemData stays null, and initView then calls getType()
        // on it right away.
        if (!TextUtils.isEmpty(data)) {
            postItemData = MyBaseUtils.getJsonData(data,
                    new TypeToken<PostItemData>() {
                    }
            );
        }
        initView();
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered only if its field is still set, and the field is then
        // nulled, so the cleanup runs once per receiver.
        super.onDestroy();
        if (postDataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(PostDetailActivity.this)
                    .unregisterReceiver(postDataChangeReceiver);
            postDataChangeReceiver = null;
        }
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(PostDetailActivity.this)
                    .unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        if (commentSecondItemClickReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    commentSecondItemClickReceiver);
            commentSecondItemClickReceiver = null;
        }
    }

    /*
     * 初始化view
     */
    @SuppressLint("InflateParams")
    private void initView() {
        // Builds the header for the post type: an example post gets its own header layout with an
        // embedded header bar, and any other type gets a spacer plus the shared item_post layout.
        // Needs postItemData to be set already.
        layEmoji = (RelativeLayout) findViewById(R.id.emojicons_activity_post_detail);

        lvContent = (ListView) findViewById(R.id.lv_content_post_detail_activity);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_post_detail_activity);
        // These settings style the activity's own header bar. For an example post that bar is
        // hidden just below and replaced by the one inside the inflated header.
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_back_km0), null,
                null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5F);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_share_km0), null,
                null, null);
        mHeaderBarView.getButtonRight().setText("分享");
        mHeaderBarView.getButtonRight().setLeftDrawableSize(0.5F);
        mHeaderBarView.getButtonRight().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRightPlus().setVisibility(View.VISIBLE);
        mHeaderBarView.getButtonRightPlus().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_collect_km0), null,
                null, null);
        mHeaderBarView.getButtonRightPlus().setText("收藏");
        mHeaderBarView.getButtonRightPlus().setLeftDrawableSize(1.0F);

        // 添加头部和底部 footer
        View footer = new View(PostDetailActivity.this);
        // A 1-px-wide view as tall as common_space_big, added as the list footer so the last
        // comment keeps some space below it.
        footer.setLayoutParams(new AbsListView.LayoutParams(1, getResources()
                .getDimensionPixelSize(R.dimen.common_space_big)));

        if (postItemData.getType() == PostItemData.EXAMPLE_POST) {
            // 实例头部
            mHeaderBarView.setVisibility(View.GONE);
            headerView = (ViewGroup) LayoutInflater.from(  PostDetailActivity.this).inflate(
                    R.layout.lay_content_example, null);
            lvContent.addHeaderView(headerView);
            // 内容头部
            vpImgs = (AutoScrollViewPager) headerView
                    .findViewById(R.id.vp_lay_header_chosen);
            layTabHeader = (MyTabLayout) headerView
                    .findViewById(R.id.lay_bottom_header_chosen);
            lvContentExample = (ListViewWithDynamicHeight) headerView
                    .findViewById(R.id.lv_content_lay_content_example);

            // mHeaderBarView is reassigned to the bar inside the example header. Later calls, such
            // as the listener set in initControl and the collect icon set in showData, therefore
            // reach this embedded bar and not the hidden one.
            mHeaderBarView = (HeaderBarView) headerView
                    .findViewById(R.id.hb_lay_content_example);
            tvName = (TextView) headerView
                    .findViewById(R.id.tv_name_item_user_info);
            tvTitle = (TextView) headerView.findViewById(
                    R.id.tv_title_lay_content_example);
            tvContent = (TextView) headerView.findViewById(
                    R.id.tv_content_description_lay_content_example);
            tvAllCost = (TextView) headerView.findViewById(
                    R.id.tv_all_cost_lay_content_example);
            btnParts = (RadioButton) headerView.findViewById(
                    R.id.btn_parts_lay_content_example);
            btnParams = (RadioButton) headerView.findViewById(
                    R.id.btn_params_lay_content_example);
            ivHead = (ImageView) headerView
                    .findViewById(R.id.iv_head_item_user_info);
            btnLikeShow = (Button) headerView
                    .findViewById(R.id.btn_like_lay_content_example);
            btnCommentsShow = (Button) headerView
                    .findViewById(R.id.btn_comment_lay_content_example);
            btnWatchNumber = (Button) headerView
                    .findViewById(R.id.btn_watch_lay_content_example);
            tvUserDescription = (TextView) headerView
                    .findViewById(R.id.tv_description_item_user_info);
            tvImageIndex = (TextView) headerView
                    .findViewById(R.id.tv_image_index_lay_content_example);

            btnCall = (Button) headerView.findViewById(R.id.btn_call_item_user_info);
            // Parts are checked by default to match initControl, which first gives
            // lvContentExample the parts adapter.
            btnParts.setChecked(true);

            tvDesPic = (TextView) headerView.findViewById(R.id.tv_des_pic_lay_content_example);

            mHeaderBarView.getContentView().setBackgroundColor(
                    getResources().getColor(R.color.TRANSPARENT));
            mHeaderBarView.setTitle("");
            mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_back_1_km0),
                    null, null, null);
            mHeaderBarView.getButtonLeft().setText("返回");
            mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.6F);
            mHeaderBarView.getButtonLeft().setBackgroundColor(
                    Color.TRANSPARENT);
            mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_share_1_km0),
                    null, null, null);
            mHeaderBarView.getButtonRight().setText("分享");
            mHeaderBarView.getButtonRight().setLeftDrawableSize(0.6F);
            mHeaderBarView.getButtonRight().setBackgroundColor(
                    Color.TRANSPARENT);
            mHeaderBarView.getButtonRightPlus().setVisibility(View.VISIBLE);
            mHeaderBarView.getButtonRightPlus().setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_star_normal_1_km0), null,
                    null, null);
            mHeaderBarView.getButtonRightPlus().setText("收藏");
            mHeaderBarView.getButtonRightPlus().setLeftDrawableSize(0.6F);
        } else {
            // 帖子头部
            View spacer = new View(PostDetailActivity.this);
            spacer.setLayoutParams(new AbsListView.LayoutParams(1, getResources()
                    .getDimensionPixelSize(R.dimen.common_space_big)));
            lvContent.addHeaderView(spacer);
            headerView = (ViewGroup) LayoutInflater.from(  PostDetailActivity.this).inflate(
                    R.layout.item_post, null);
            lvContent.addHeaderView(headerView);
            // item_post is a shared row layout. Here the top and the "is need" bottom sections are
            // shown, and its normal bottom bar and white background view are hidden below.
            headerView.findViewById(R.id.lay_top_item_post).setVisibility(View.VISIBLE);
            lvImgsDetail = (ListViewWithDynamicHeight) headerView.findViewById(
                    R.id.lv_content_lay_attachment_detail);


            headerView.findViewById(R.id.lay_bottom_is_need_item_post).setVisibility(View.VISIBLE);
            layTitle = headerView.findViewById(R.id.lay_title_item_post);
            tvName = (TextView) headerView.findViewById(R.id.tv_user_name_item_post);
            tvTitle = (TextView) headerView.findViewById(R.id.tv_title_item_post);
            tvContent = (TextView) headerView.findViewById(R.id.tv_content_item_post);
            lvImgs = (HorizontalListView) headerView.findViewById(R.id.lv_imgs_item_post);
            tvTime = (TextView) headerView.findViewById(R.id.tv_time_item_post);
            ivTop = (Button) headerView.findViewById(R.id.iv_top_item_post);
            ivPerfect = (Button) headerView.findViewById(R.id.iv_perfect_item_post);
            ivHead = (ImageView) headerView.findViewById(R.id.iv_head_item_post);
            tvComment = (TextView) headerView.findViewById(R.id.tv_response_item_post);
            btnAttention = (Button) headerView.findViewById(R.id.btn_attention_item_post);
            btnDelete = (Button) headerView.findViewById(R.id.btn_delete_item_post);
            btnSetTop = (Button) headerView.findViewById(R.id.btn_settop_item_post);
            btnSetPerfect = (Button) headerView.findViewById(R.id.btn_perfect_item_post);
            btnCancelAttention = (Button) headerView.findViewById(R.id.btn_cancel_attention_item_post);
            headerView.findViewById(R.id.lay_bottom_item_post).setVisibility(View.GONE);
            viewWhite = headerView.findViewById(R.id.view_bg_white_item_post);
            btnLikeShow0 = (Button) findViewById(R.id.btn_like_0_item_post);
            btnWatchShow0 = (Button) findViewById(R.id.btn_watch_0_item_post);
            btnCommentShow0 = (Button) findViewById(R.id.btn_comment_0_item_post);

            // The horizontal thumbnail strip is hidden. Attachments are shown in the vertical
            // lvImgsDetail list.
            lvImgs.setVisibility(View.GONE);
            viewWhite.setVisibility(View.GONE);

            findViewById(R.id.lay_operate_item_post).setVisibility(
                    View.VISIBLE);
            mHeaderBarView.getContentView().setBackgroundColor(
                    getResources().getColor(R.color.GRAY_MAIN_KM0));
            mHeaderBarView.setTitle("帖子详情");
        }
        lvContent.addFooterView(footer);
        // 底部
        edComment = (EditText) findViewById(R.id.ed_comment_activity_post_detail);
        btnSend = (Button) findViewById(R.id.btn_send_activity_post_detail);
        btnLike = (Button) findViewById(R.id.btn_like_activity_post_detail);
        btnBackComment = (Button) findViewById(R.id.btn_back_comment_activity_post_detail);
        btnEmoji = (Button) findViewById(R.id.btn_emoji_activity_post_detail);

        mHeaderBarView.getButtonRightPlus().setBackgroundColor(Color.TRANSPARENT);

        // The pixel dimension is divided by the screen density to get a density-independent
        // number, because setTextSize(float) takes scaled pixels. For example, 32 px at density
        // 2.0 gives 16, so normal-post content is set to 16 and every title to 17.
        float textSize = getResources().getDimensionPixelOffset(
                R.dimen.text_0)
                / getResources().getDisplayMetrics().density;
        // Only a normal post resizes its content text; other types keep the size from their
        // layout.
        switch (postItemData.getType()) {
            case PostItemData.NORMAL_POST:
                tvContent.setTextSize(textSize);
                break;

            default:
                break;
        }
        tvTitle.setTextSize(1 + textSize);

    }

    /*
     * 初始化控件控制
     */
    private void initControl() {
        // Runs after initView, because it attaches listeners and adapters to the views found
        // there, and ends by drawing the data.
        edComment.setOnEditorActionListener(this);
        // Returning true consumes the touch, so while the emoji panel is open tapping the field
        // does not reach the EditText's own touch handling.
        edComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isShowEmoji;
            }
        });
        ArrayList<CommentData> datas = new ArrayList<CommentData>();
        // The comment adapter starts empty. GetCommentnListTask fills it after each getComment
        // call, and it is also given the post.
        commentListAdapter = new CommentListAdapter(PostDetailActivity.this,
                datas, new MyBaseListAdapter.MyBaseListAdapterListener() {
            @Override
            public void watchItemSize(int size) {
            }
        }).setPostItemData(postItemData);
        lvContent.setAdapter(commentListAdapter);
        // 顶部按钮事件
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {

            @Override
            public void rightButtonClick(View v) {
                // The right button shares the post. The extra right button toggles collection: a
                // collect_if of 1 means the post is already collected, so the tap cancels it.
                switch (v.getId()) {
                    case R.id.button_right_header:
                        MyBaseUtils.getNetConnectState(getApplicationContext());
                        CommonUtils.share(postItemData, PostDetailActivity.this);
                        break;

                    case R.id.button_right_plus_header:
                        if (postItemData.isCollect_if() == 1) {
                            CommonUtils.cancelCollect(postItemData,
                                    PostDetailActivity.this);
                        } else {
                            CommonUtils.collect(postItemData, PostDetailActivity.this);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void leftButtonClick(View v) {
                finish();
            }
        });
        btnSend.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnBackComment.setOnClickListener(this);
        // Replying from the adapter passes -1 as the target uid, so the reply is sent without a
        // to_uid parameter.
        commentListAdapter.setCommentListListener(new CommentListAdapter.CommentListListener() {
            @Override
            public void backToComment(CommentData commentData) {
                setSecondComment(commentData, commentData.getNickname(), -1);
                MyBaseUtils.showSoftInputPan(PostDetailActivity.this, edComment);
            }
        });

        // All four scroll callbacks are empty, so scrolling triggers no further loading.
        lvContent.setOnScrollListener(new MyScrollListener(
                new MyScrollListener.MyScrollListenerWatcher() {
                    @Override
                    public void top() {
                    }

                    @Override
                    public void noTop() {
                    }

                    @Override
                    public void noBottom() {
                    }

                    @Override
                    public void bottom() {
                    }
                }));
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // parent.getAdapter() is the list's header-wrapping adapter, and positions count
                // the header and footer rows. Those rows were added as plain views with no data,
                // so getItem returns null for them and the null check ignores taps on them.
                CommentData commentData = (CommentData) parent.getAdapter().getItem(position);
                if (commentData != null) {
                    setSecondComment(commentData, commentData.getNickname(), -1);
                    MyBaseUtils
                            .showSoftInputPan(PostDetailActivity.this, edComment);
                }
            }
        });
        if (postItemData.getType() == PostItemData.EXAMPLE_POST) {
            // The parts and parameter adapters start empty. showData fills them from the post's
            // parts and parameters.
            mPartsAdapter = new PartsAdapter(PostDetailActivity.this, new ArrayList<PartData>(),
                    new MyBaseListAdapter.MyBaseListAdapterListener() {
                        @Override
                        public void watchItemSize(int size) {
                        }
                    });
            mCarParamsListAdapter = new CarParamsListAdapter(PostDetailActivity.this,
                    new ArrayList<CarParamsItemData>(), new MyBaseListAdapter.MyBaseListAdapterListener() {
                @Override
                public void watchItemSize(int size) {
                }
            });
            lvContentExample.setAdapter(mPartsAdapter);

            lvContentExample
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Gson gson = new Gson();
                            PartData partData = (PartData) mPartsAdapter
                                    .getItem(position);
                            startActivity(new Intent(PostDetailActivity.this,
                                    PhotoActivity.class).putExtra(
                                    "data",
                                    gson.toJson(partData
                                            .getAttatchs())
                            ).putExtra("index", 0));
                        }
                    });
            // Opens PartActivity with the tapped row serialised to JSON. The instanceof check
            // means taps on rows that are not PartData, such as car parameter rows when that
            // adapter is shown, do nothing.
            lvContentExample
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Object object = parent.getItemAtPosition(position);
                            if (object instanceof PartData) {
                                PartData partData = (PartData) object;
                                Gson gson = new Gson();
                                startActivity(new Intent(
                                        PostDetailActivity.this,
                                        PartActivity.class).putExtra("data",
                                        gson.toJson(partData)));
                            }
                        }
                    });
            btnParts.setOnClickListener(this);
            btnParams.setOnClickListener(this);

            btnCall.setOnClickListener(this);
            tvName.setOnClickListener(this);
            tvUserDescription.setOnClickListener(this);
        } else {
            // Opens PhotoActivity with every entry of imageDatas as JSON and the tapped row
            // position as the starting index.
            lvImgsDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    Gson gson = new Gson();
                    startActivity(new Intent(PostDetailActivity.this,
                            PhotoActivity.class).putExtra("data",
                            gson.toJson(imageDatas))
                            .putExtra("index", position));
                }
            });
            // The delete, follow and unfollow buttons exist only in the non-example header, so
            // they are wired only in this branch.
            btnDelete.setOnClickListener(this);
            btnAttention.setOnClickListener(this);
            btnCancelAttention.setOnClickListener(this);
            tvTime.setOnClickListener(this); // 查看用户信息
        }
        btnBackComment.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        btnEmoji.setOnClickListener(this);
        // Long-pressing content, name or title offers to copy that TextView's text through
        // onLongClick.
        tvContent.setOnLongClickListener(this);
        tvName.setOnLongClickListener(this);
        tvName.setOnClickListener(this);
        tvTitle.setOnLongClickListener(this);


        // 展示数据
        showData();

        CommonUtils.refreshPost(String.valueOf(postItemData.getPid())
                ,postItemData.getType(), this);
    }

    /*
     * 展示跳转类的数据
     */
    private void showData() {

        // Normal and example posts are treated as incomplete when the nickname is empty, and the
        // method returns early, leaving the previous display as it was. Other types skip this
        // check.
        switch (postItemData.getType()) {
            case PostItemData.NORMAL_POST:

                if (TextUtils.isEmpty(postItemData.getNickname())) {
                    return;
                }
                break;
            case PostItemData.EXAMPLE_POST:
                if (TextUtils.isEmpty(postItemData.getNickname())) {
                    return;
                }
                break;

            default:
                break;
        }

        // imageDatas is rebuilt on each call, keeping only attachments whose rtype is IMAGE or
        // VIDEO. It feeds both the example carousel and the photo viewer.
        imageDatas.clear();
        if (postItemData.getAttatchs() != null) {
            for (AttachmentData attachmentData : postItemData.getAttatchs()) {
                if (attachmentData.getRtype() == AttachmentData.IMAGE
                        || attachmentData.getRtype() == AttachmentData.VIDEO) {
                    imageDatas.add(attachmentData);
                }
            }
        }
        if (postItemData.getType() == PostItemData.EXAMPLE_POST) {
            // The carousel is built only once, because getImages sets isExampleImageShow. Later
            // showData calls do not rebuild it even if the images change.
            getImages();
            if (postItemData.getParts() != null) {
                mPartsAdapter.upDateData(postItemData.getParts());
            }
            if (postItemData.getParameters() != null) {
                // One row is added per non-empty parameter, always in the same order from brand to
                // fuel consumption. For example, a post with only brand and cc filled in gives two
                // rows: brand, then engine displacement.
                ArrayList<CarParamsItemData> carParamsItemDatas = new ArrayList<CarParamsItemData>();
                if (!TextUtils
                        .isEmpty(postItemData.getParameters().getBrand())) {
                    carParamsItemDatas.add(getCarParamItemData("汽车品牌",
                            postItemData.getParameters().getBrand()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getModel())) {
                    carParamsItemDatas.add(getCarParamItemData("汽车型号",
                            postItemData.getParameters().getModel()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getCc())) {
                    carParamsItemDatas.add(getCarParamItemData("引擎排量",
                            postItemData.getParameters().getCc()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getTurbo())) {
                    carParamsItemDatas.add(getCarParamItemData("发动机",
                            postItemData.getParameters().getTurbo()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters()
                        .getGearbox())) {
                    carParamsItemDatas.add(getCarParamItemData("变速箱类型",
                            postItemData.getParameters().getGearbox()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getDrive())) {
                    carParamsItemDatas.add(getCarParamItemData("驱动方式",
                            postItemData.getParameters().getDrive()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getSpeed())) {
                    carParamsItemDatas.add(getCarParamItemData("百米加速耗时",
                            postItemData.getParameters().getSpeed()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getPower())) {
                    carParamsItemDatas.add(getCarParamItemData("马力",
                            postItemData.getParameters().getPower()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getTorque())) {
                    carParamsItemDatas.add(getCarParamItemData("扭矩", postItemData
                            .getParameters().getTorque()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters().getTyre())) {
                    carParamsItemDatas.add(getCarParamItemData("轮胎直径", postItemData
                            .getParameters().getTyre()));
                }
                if (!TextUtils.isEmpty(postItemData.getParameters()
                        .getFuel_consumption())) {
                    carParamsItemDatas.add(getCarParamItemData("油耗", postItemData
                            .getParameters().getFuel_consumption()));
                }
                mCarParamsListAdapter.upDateData(carParamsItemDatas);
            }

            // A reference cost of 0 shows a "no quote" text in the example_cost format. Any other
            // value shows the number followed by a currency suffix; for example, 150000 is shown
            // as the formatted string plus "150000元".
            if (postItemData.getRefer_cost() == 0) {
                tvAllCost.setVisibility(View.VISIBLE);
                tvAllCost.setText(String.format(getString(R.string.example_cost),
                        "暂无报价"));
            } else {
                tvAllCost.setVisibility(View.VISIBLE);
                tvAllCost.setText(String.format(getString(R.string.example_cost),
                        String.valueOf(postItemData.getRefer_cost())) + "元");
            }
            btnLikeShow.setText(String.valueOf(postItemData.getFavortimes()));
            btnCommentsShow.setText(String.valueOf(postItemData.getCommenttimes()));
            btnWatchNumber.setText(String.valueOf(postItemData.getScantimes()));
            tvContent.setText(postItemData.getContent());
            // user_occupation is filled with the nickname and the production count, and the
            // description line joins city and occupation with four spaces.
            tvName.setText(String.format(getString(R.string.user_occupation),
                    postItemData.getNickname(), postItemData.getProduction_num()));
            tvUserDescription.setText(postItemData.getCity() + "    "
                    + postItemData.getOccupation());
        } else {
            // The attachment list is hidden when there is no image or video, even if the post has
            // attachments of other types.
            if (imageDatas.size() == 0) {
                lvImgsDetail.setVisibility(View.GONE);
            } else {
                lvImgsDetail.setVisibility(View.VISIBLE);
            }


            tvTime.setText(String.format(
                    getString(R.string.post_info),
                    RelativeDateFormat.format(postItemData.getCtime()),
                    postItemData.getFname()));
            if (!TextUtils.isEmpty(postItemData.getContent())) {
                tvContent.setText(postItemData.getContent());
                tvContent.setVisibility(View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }
            // The delete button appears only when the logged-in user's uid equals the post
            // author's uid; with no user it stays hidden.
            UserData userData = MainApp.getInstance().getUserData(true);
            if (userData != null && userData.getUid() == postItemData.getUid()) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            // The image adapter is created on the first non-example showData and reused
            // afterwards. Later calls only replace its data with the post's attachments.
            if (imageListAdapter == null) {
                imageListAdapter = new ImageListAdapter(PostDetailActivity.this,
                        new ArrayList<AttachmentData>(),
                        new MyBaseListAdapter.MyBaseListAdapterListener() {
                            @Override
                            public void watchItemSize(int size) {
                            }
                        }).setVertical(true);
                lvImgsDetail.setAdapter(imageListAdapter);
            }
            if (postItemData.getAttatchs() != null) {
                imageListAdapter.upDateData(postItemData.getAttatchs());
            }
            // A stickoff or essenceoff of 0 means the post is not pinned or not featured, so the
            // button offers to set it; any other value offers to cancel it.
            if (postItemData.getStickoff() == 0) {
                btnSetTop.setText("置顶");
            } else {
                btnSetTop.setText("取消置顶");
            }
            if (postItemData.getEssenceoff() == 0) {
                btnSetPerfect.setText("精华");
            } else {
                btnSetPerfect.setText("取消精华");
            }
            // The whole title row is hidden for an untitled post. The title text itself is still
            // set below for every type.
            if (TextUtils.isEmpty(postItemData.getTitle())) {
                layTitle.setVisibility(View.GONE);
            } else {
                layTitle.setVisibility(View.VISIBLE);
            }

            tvName.setText(postItemData.getNickname());
            btnLikeShow0.setText(String.valueOf(postItemData.getFavortimes()));
            btnCommentShow0.setText(String.valueOf(postItemData.getCommenttimes()));
            btnWatchShow0.setText(String.valueOf(postItemData.getScantimes()));
        }
        tvTitle.setText(postItemData.getTitle());
        MainApp.getInstance().getUserInfo();

        // Only a favor_if of 1 gets the blue like icon; any other value shows gray.
        if (postItemData.isFavor_if() == 1) {
            btnLike.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_like_1_blue_km0),
                    null, null, null);
        } else {
            btnLike.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_like_1_gray_km0),
                    null, null, null);
        }
        // The collect icon uses a different drawable set per type, matching the bar chosen in
        // initView. Other types keep the icon set there.
        switch (postItemData.getType()) {

            case PostItemData.NORMAL_POST:
                if (postItemData.isCollect_if() == 1) {
                    mHeaderBarView.getButtonRightPlus()
                            .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collect_focus), null, null, null);
                } else {
                    mHeaderBarView.getButtonRightPlus()
                            .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collect_normal), null, null, null);
                }
                break;
            case PostItemData.EXAMPLE_POST:

                if (postItemData.isCollect_if() == 1) {
                    mHeaderBarView.getButtonRightPlus().setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.icon_star_focus_1_km0),
                            null, null, null);
                } else {
                    mHeaderBarView.getButtonRightPlus().setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.icon_star_normal_1_km0),
                            null, null, null);
                }

                break;

            default:
                break;
        }
        // Every showData reloads the full comment list. A maxNum of 0 makes GetCommentnListTask
        // replace the list instead of appending to it.
        getComment(0);
        // The avatar is loaded only when the post has a head icon; otherwise ivHead keeps whatever
        // it showed before.
        if (postItemData.getHead_icon() != null) {
            // 加载头像
            CommonUtils.displayImage(postItemData.getHead_icon(),
                    ivHead, null, null
                    , null);
        }

    }

    // 上传评论
    private void sendComment() {
        // Returns silently when there is no post, no logged-in user (getUserData(false)), empty
        // text, or no network (state -1). The box is only cleared after all four checks pass.
        String comment = edComment.getText().toString();
        UserData userData = MainApp.getInstance().getUserData(false);
        if (postItemData == null || userData == null
                || TextUtils.isEmpty(comment)
                || MyBaseUtils.getNetConnectState(getApplicationContext()) == -1) {
            return;
        }
        // The success toast and the cleared field come before the server answers. A refusal shows
        // the server's message and a failed request says so; either way the text comes back.
        Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
        edComment.setText(null);
        // The comment is posted with the post type, the user's thirty_uid, the pid and the text.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("type", String.valueOf(postItemData.getType()));
        requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
        requestParams.addBodyParameter("pid", String.valueOf(postItemData.getPid()));
        requestParams.addBodyParameter("content", comment);
        MainApp.getInstance().getHttpUtils()
                .send(HttpRequest.HttpMethod.POST,
                        Globle.getComment(),
                        requestParams, new BaseTask<String>(PostDetailActivity.this, null) {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void success(ResponseInfo<String> responseInfo, Object... datas) {
                                String result = responseInfo.result;
                                ResultData resultData = MyBaseUtils.getJsonData(
                                        result, new TypeToken<ResultData>() {
                                        }
                                );
                                // A result of 0 means the comment was accepted. The post is
                                // refreshed, the list jumps to the first comment row, an open
                                // emoji panel is closed and the keyboard is hidden.
                                if (resultData.getResult() == 0) {
                                    CommonUtils.refreshPost(String.valueOf(postItemData.getPid())
                                            , postItemData.getType(), PostDetailActivity.this);
                                    // Jumps to the first comment row, after the header rows (two
                                    // for a post, one for a case).
                                    lvContent.setSelection(lvContent.getHeaderViewsCount());
                                    if (isShowEmoji) {
                                        changeEmojicon();
                                    }

                                    MyBaseUtils.hideSoftInputPan(
                                            getApplicationContext(), edComment);
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            resultData.getMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                    edComment.setText(comment);
                                }
                            }

                            @Override
                            public void failure(HttpException error, String msg, Object... datas) {
                                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                                edComment.setText(comment);
                            }
                        }
                );
    }

    // 二级回复
    private void sendCommentSecond(int to_uid) {
        // Same checks and early clear as sendComment, but posts to the reply endpoint. It requires
        // edComment's tag to be the Object[] set by setSecondComment, whose first element is the
        // parent CommentData.
        String comment = edComment.getText().toString();
        UserData userData = MainApp.getInstance().getUserData(false);
        if (postItemData == null || userData == null
                || TextUtils.isEmpty(comment)
                || MyBaseUtils.getNetConnectState(getApplicationContext()) == -1) {
            return;
        }
        Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
        edComment.setText(null);
        Object[] objects = (Object[]) (edComment.getTag());
        CommentData commentData = (CommentData) objects[0];
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("type", String.valueOf(postItemData.getType()));
        requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
        // The reply is addressed by the parent comment's pcid, not by the post pid.
        requestParams.addBodyParameter("pcid", String.valueOf(commentData.getPcid()));

        requestParams.addBodyParameter("content", comment);
        // A to_uid of -1 marks a reply to the comment itself, so no to_uid parameter is sent.
        if (to_uid != -1) {
            requestParams.addBodyParameter("to_uid", String.valueOf(to_uid));
        }
        MainApp.getInstance()
                .getHttpUtils()
                .send(HttpRequest.HttpMethod.POST,
                        Globle.getBackToComment(), requestParams,
                        new BaseTask<String>(PostDetailActivity.this, null) {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void success(ResponseInfo<String> responseInfo, Object... datas) {
                                String result = responseInfo.result;
                                ResultData resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData>() {
                                });
                                if (resultData.getResult() == 0) {
                                    CommonUtils.refreshPost(String.valueOf(postItemData.getPid())
                                            , postItemData.getType(), PostDetailActivity.this);
                                    if (isShowEmoji) {
                                        changeEmojicon();
                                    }
                                    MyBaseUtils.hideSoftInputPan(
                                            getApplicationContext(), edComment);
                                    // After a successful reply the input goes back to top-level
                                    // comment mode. sendComment's success path makes no mode
                                    // change.
                                    initComment();

                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            resultData.getMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                    edComment.setText(comment);
                                }
                            }

                            @Override
                            public void failure(HttpException error, String msg, Object... datas) {
                                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                                edComment.setText(comment);
                            }
                        }
                );
    }

    // 获取评论
    private void getComment(int maxNum) {
        // maxNum 0 asks for the list from the start with no maxnum parameter. A non-zero value is
        // sent as maxnum, and the task then appends the results instead of replacing them.
        RequestParams requestParams = new RequestParams();
        UserData userData = MainApp.getInstance().getUserData(true);
        if (maxNum != 0) {
            requestParams.addBodyParameter("maxnum", String.valueOf(maxNum));
        }
        // thirty_uid is sent only when getUserData(true) returns a user; otherwise the comments
        // are requested anonymously.
        if (userData != null) {
            requestParams.addBodyParameter("thirty_uid",
                    userData.getThirty_uid());
        }
        requestParams
                .addBodyParameter("pid", String.valueOf(postItemData.getPid()));
        requestParams.addBodyParameter("type",
                String.valueOf(postItemData.getType()));
        MainApp.getInstance()
                .getHttpUtils()
                .send(HttpRequest.HttpMethod.POST, Globle.getGetComment(), requestParams,
                        new GetCommentnListTask(PostDetailActivity.this, null,
                                maxNum));
    }

    @Override
    public void onClick(View v) {
        // Send reads edComment's tag: null posts a top-level comment, and otherwise element 1, the
        // target uid boxed as an Integer by setSecondComment, is passed to sendCommentSecond.
        switch (v.getId()) {
            case R.id.btn_send_activity_post_detail:
                if (edComment.getTag() == null) {
                    sendComment();
                } else {
                    sendCommentSecond(
                            (Integer) ((Object[]) edComment.getTag())[1]
                    );
                }
                break;

            case R.id.btn_back_comment_activity_post_detail:
                initComment();
                break;

            case R.id.btn_like_activity_post_detail:
                // Liking needs a logged-in user and happens only once. With favor_if already set,
                // a toast is shown instead of a request.
                if (MainApp.getInstance().getUserData(false) != null) {
                    // 请求点赞
                    if (postItemData.isFavor_if() == 0) {
                        CommonUtils
                                .like(postItemData, PostDetailActivity.this);
                    } else {
                        Toast.makeText(PostDetailActivity.this, "你已经点过赞了",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.btn_emoji_activity_post_detail:
                changeEmojicon();
                break;

            // The avatar, name, time and user-info rows of both header layouts all open
            // UserInfoActivity with the author's uid as a string.
            case R.id.iv_head_item_post:
                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this,
                            UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;
            case R.id.tv_user_name_item_post:
                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this,
                            UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;
            case R.id.tv_time_item_post:

                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this,
                            UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;

            case R.id.btn_attention_item_post:
                CommonUtils.attention(
                        String.valueOf(postItemData.getUid()),
                        PostDetailActivity.this);
                break;

            case R.id.btn_cancel_attention_item_post:
                CommonUtils.cancelAttention(
                        String.valueOf(postItemData.getUid()),
                        PostDetailActivity.this);
                break;

            case R.id.btn_delete_item_post:
                // A second tap while the delete dialog is showing is ignored. Otherwise a new
                // dialog is built with the post as its data, and confirming passes that data to
                // CommonUtils.deletePost.
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    return;
                }
                mDeleteDialog = new NormalDialog(PostDetailActivity.this,
                        postItemData) {

                    @Override
                    protected void initDataShow() {
                    }

                    @Override
                    protected void initContent(View inflate) {
                    }

                }.setNormalDialogListener(
                        new NormalDialog.NormalDialogListener() {

                            @Override
                            public boolean ok(Object data) {
                                CommonUtils.deletePost(
                                        (PostItemData) data,
                                        PostDetailActivity.this);
                                return true;
                            }

                            @Override
                            public boolean cancel(Object data) {
                                return true;
                            }
                        }).setBtnOkText("确定").setBtnCancelText("取消")
                        .setTitleText("确定删除帖子?");
                mDeleteDialog.show();

                break;
            case R.id.iv_head_item_user_info:
                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this, UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;
            case R.id.tv_name_item_user_info:
                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this, UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;
            case R.id.tv_description_item_user_info:
                if (postItemData != null) {
                    startActivity(new Intent(PostDetailActivity.this, UserInfoActivity.class).putExtra("uid",
                            String.valueOf(postItemData.getUid())));
                }
                break;
            case R.id.btn_call_item_user_info:
                // Calling needs a logged-in user. Confirming the dialog first calls
                // CommonUtils.call with the author's uid, then starts a direct ACTION_CALL to the
                // post's mobile number, which Android allows only with the CALL_PHONE permission.
                if (MainApp.getInstance().getUserData(false) == null) {
                    return;
                }
                if (mCallDialog == null || mCallDialog.isShowing() == false) {
                    mCallDialog = new NormalDialog(
                            PostDetailActivity.this, postItemData) {
                        @Override
                        protected void initDataShow() {
                        }

                        @Override
                        protected void initContent(View inflate) {
                        }
                    }.setNormalDialogListener(
                            new NormalDialog.NormalDialogListener() {
                                @Override
                                public boolean ok(Object data) {
                                    CommonUtils.call(postItemData.getUid(),
                                            PostDetailActivity.this);
                                    startActivity(new Intent("android.intent.action.CALL",
                                            Uri.parse("tel:"
                                                    + postItemData.getMobile())));
                                    return true;
                                }
                                @Override
                                public boolean cancel(Object data) {
                                    return true;
                                }
                            }).setBtnOkText("确定").setBtnCancelText("取消")
                            .setTitleText("即将联系" + postItemData.getNickname());
                    mCallDialog.show();
                }
                break;
            case R.id.btn_parts_lay_content_example:
                // Both tabs share lvContentExample and only swap its adapter, so each list keeps
                // its data while hidden.
                lvContentExample.setAdapter(mPartsAdapter);
                break;
            case R.id.btn_params_lay_content_example:
                lvContentExample.setAdapter(mCarParamsListAdapter);
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is handled, and it sends exactly like the send button. Other
        // actions return false, so the editor keeps its default behaviour.
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                if (edComment.getTag() == null) {
                    sendComment();
                } else {
                    sendCommentSecond(
                            (Integer) ((Object[]) edComment.getTag())[1]
                    );
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    // 二级回复
    private void setSecondComment(CommentData commentData, String to_nickname,
                                  int to_uid) {
        // A null comment is ignored. Otherwise the tag stores the parent comment with the target
        // uid, which is -1 when the reply has no specific target, and the like button is swapped
        // for the back-to-comment button.
        if (commentData != null) {
            edComment.setTag(new Object[]{commentData, to_uid});
            edComment.setHint("回复 " + to_nickname);
            btnLike.setVisibility(View.GONE);
            btnBackComment.setVisibility(View.VISIBLE);
            edComment.findFocus();
        }
    }

    // 初始化评论界面
    private void initComment() {
        // Clearing the tag returns the send paths to top-level comments. This is called from the
        // back-to-comment button and after a successful reply.
        edComment.setTag(null);
        edComment.setHint("评论");
        btnLike.setVisibility(View.VISIBLE);
        btnBackComment.setVisibility(View.GONE);
    }

    // 改变表情输入
    private void changeEmojicon() {
        // Toggles between the emoji panel and the soft keyboard: closing the panel raises the
        // keyboard, opening it hides the keyboard. The button icon shows which input a tap will
        // switch to.
        if (isShowEmoji) {
            layEmoji.setVisibility(View.GONE);
            isShowEmoji = false;
            MyBaseUtils.showSoftInputPan(PostDetailActivity.this, edComment);
            btnEmoji.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_emoji), null, null, null);
        } else {
            layEmoji.setVisibility(View.VISIBLE);
            isShowEmoji = true;
            MyBaseUtils.hideSoftInputPan(PostDetailActivity.this,
                    edComment);
            lvContent.setSelection(100);
            btnEmoji.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_keyboard), null, null, null);
        }
    }

    /**
     * 获取评论的任务
     */
    class GetCommentnListTask extends BaseTask<String> {
        /**
         * 0 means the response replaces the adapter's data; any other value means it is appended.
         */
        private int maxNum = 0;

        public GetCommentnListTask(Context context, Dialog dialog) {
            super(context, dialog);
        }

        public GetCommentnListTask(Context context, Dialog dialog, int maxNum) {
            super(context, dialog);
            this.maxNum = maxNum;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void success(ResponseInfo<String> responseInfo, Object... datas) {
            String result = responseInfo.result;
            // The response must parse into a ResultData whose data is a list of CommentData.
            ResultData<ArrayList<CommentData>> resultData = MyBaseUtils
                    .getJsonData(
                            result,
                            new TypeToken<ResultData<ArrayList<CommentData>>>() {
                            });
            ArrayList<CommentData> commentDatas = resultData.getData();
            if (maxNum == 0) {
                commentListAdapter.upDateData(commentDatas);
            } else {
                for (CommentData commentData : commentDatas) {
                    commentListAdapter.addData(commentData);
                }
            }
            // isComment is handled once: the keyboard is raised and, if there are comments, the
            // list moves to position 2. The flag is then cleared, so later reloads do not repeat
            // the jump.
            if (isComment) {
                MyBaseUtils
                        .showSoftInputPan(PostDetailActivity.this, edComment);
                if (commentDatas.size() > 0) {
                    lvContent.setSelection(2);
                }
                isComment = false;
            }
        }

        /**
         * A failed load leaves the current comment list as it is.
         */
        @Override
        public void failure(HttpException error, String msg, Object... datas) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key first closes an open emoji panel and is consumed. Only a back press
                // with the panel closed reaches the default handling, which finishes the activity.
                if (isShowEmoji) {
                    changeEmojicon();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(edComment);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edComment, emojicon);
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-pressed view must be a TextView, and its text becomes the dialog's data.
        // Confirming puts that text on the clipboard with ClipboardManager.setText.
        new NormalDialog(this, ((TextView) v).getText().toString()) {
            @Override
            protected void initDataShow() {
            }

            @Override
            protected void initContent(View inflate) {
            }
        }.setNormalDialogListener(new NormalDialog.NormalDialogListener() {
            @Override
            public boolean ok(Object data) {
                // 复制
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText((String) data);
                Toast.makeText(getApplicationContext(), "文本已复制", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }

            @Override
            public boolean cancel(Object data) {
                return true;
            }
        })
                .setBtnOkText("确定")
                .setBtnCancelText("取消")
                .setTitleText("复制内容?").show();
        // Returning true consumes the long press, so it is not also treated as a click.
        return true;
    }


    /**
     * 获取实例实例页面的imageview轮播列表
     */
    private void getImages() {
        // Nothing is built when the carousel already exists or there are no images. Setting the
        // flag before building makes later showData calls skip this method.
        if (isExampleImageShow || imageDatas == null
                || imageDatas.size() == 0) {
            return;
        }
        isExampleImageShow = true;
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < imageDatas.size(); i++) {
            // Each fragment gets the whole image list plus its own index.
            fragments.add(new ImageFragment().setAttachmentDatas(imageDatas, i));
        }
        new FragmentPagerAdapter(vpImgs,
                getSupportFragmentManager(), fragments, new FragmentPagerAdapter.ExtraPageChangeListener() {

            @Override
            public void controlerChange(int index) {
                // index is zero-based, and the int addition runs before the string concatenation,
                // so page 0 of three images shows "1/3".
                tvImageIndex.setText(index + 1 + "/" + imageDatas.size());
            }
        });
        // With a single image there is nothing to cycle through, so automatic scrolling is
        // stopped.
        if (imageDatas.size() == 1) {
            vpImgs.stopAutoScroll();
        }
    }

    private CarParamsItemData getCarParamItemData(String name, String content) {
        // Builds one parameter row from a label and its value. showData calls it only for
        // non-empty values.
        CarParamsItemData carParamsItemData = new CarParamsItemData();
        carParamsItemData.setName(name);
        carParamsItemData.setContent(content);
        return carParamsItemData;
    }
}
