/*
 * Runs third-party sign-in with QQ or Weibo and registers the result with the app's server. On
 * start, checkLogin verifies any stored user against the server and closes the screen if it is
 * still valid; otherwise it reveals the bottom layout that holds the login buttons. Each button
 * authorises through its SDK, fetches the profile, fills a fresh userData with nickname, icon, a
 * prefixed thirty_uid, province and city, and then calls login(way). That POST returns the uid,
 * saves the user in MainApp, sets the login flag and opens profile editing for new users. The
 * userData, mTencent and mSsoHandler fields connect the asynchronous callbacks, so each must be
 * set before the step that reads it.
 */
package com.tallatia.km0.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.QQInfoData;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.mine.EditMineInfoActivity;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * 全局的控件
     */
    private Button btnQQ;
    private Button btnWeiBo;
    private HeaderBarView mHeaderBarView;
    /**
     * Made visible when checkLogin finds no stored user, or when the server rejects or cannot
     * check it.
     */
    private View layBottom;

    /**
     * 全局的功能
     */
    private HttpUtils mHttpUtils;

    /**
     * 微博功能
     */
    private AuthInfo weiboAuth;
    /**
     * Parsed from the Bundle that Weibo authorisation returns; getWeiboInfo reads the uid from it.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Kept as a field because onActivityResult must forward the SSO result to it; it stays null
     * until the Weibo button is tapped.
     */
    private SsoHandler mSsoHandler;
    private UsersAPI usersAPI;

    /**
     * 腾讯SDK的类
     */
    private Tencent mTencent;
    /**
     * Set by the QQ or Weibo profile callback; login and isInviteBind read it, so they must only
     * run after one of those callbacks.
     */
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The shared HttpUtils from MainApp; checkLogin fetches it again from MainApp instead of
        // using this field.
        mHttpUtils = MainApp.getInstance().getHttpUtils();

        initView();
        initControl();
    }

    private void initView() {
        btnQQ = (Button) findViewById(R.id.btn_qq_login_activity);
        btnWeiBo = (Button) findViewById(R.id.btn_weibo_login_activity);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_login_activity);
        layBottom = findViewById(R.id.lay_bottom_activity_login);

        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setVisibility(View.GONE);
        mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
        mHeaderBarView.setTitle("登录");
    }

    private void initControl() {
        btnQQ.setOnClickListener(this);
        btnWeiBo.setOnClickListener(this);

        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
            @Override
            public void rightButtonClick(View view) {

            }

            @Override
            public void leftButtonClick(View view) {
                finish();
            }
        });

        // Placed after the views are found because checkLogin may show layBottom at once.
        checkLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qq_login_activity:
                qq();
                break;
            case R.id.btn_weibo_login_activity:
                weibo();
                break;
        }
    }

    private void qq() {
        //参数1为你的应用的ID
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent.login(LoginActivity.this, "", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                // The profile can only be fetched after authorisation completes, because UserInfo
                // needs the token it produced.
                getInfo();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(getApplicationContext(), uiError.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void getInfo() {
        UserInfo userInfo = new UserInfo(getApplicationContext(), mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Gson gson = new Gson();
                // The callback object's string form is the profile JSON, which Gson maps onto
                // QQInfoData.
                QQInfoData qqInfoData = gson.fromJson(o.toString(), new TypeToken<QQInfoData>() {
                }.getType());
                userData = new UserData();
                userData.setThirdNickName(qqInfoData.getNickname());
                userData.setThirdIcon(qqInfoData.getFigureurl_qq_2());
                // The prefix separates QQ ids from Weibo ids sent in the same "thirty_uid" field,
                // so an OpenId of "ABC" becomes "qq_ABC".
                userData.setThirty_uid("qq_" + mTencent.getOpenId());
                userData.setCity(qqInfoData.getCity());
                userData.setProvince(qqInfoData.getProvince());
                // Way 0 selects the QQ login URL.
                login(0);
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(getApplicationContext(), uiError.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            // Without this forward, Weibo SSO never delivers its result to the listener registered
            // in weibo().
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void weibo() {
        /**
         * 生成 Authinfo
         */
        weiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");
        /**
         * 创建 SSOHandler
         */
        mSsoHandler = new SsoHandler(this, weiboAuth);
        /**
         * 授权
         */
        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle bundle) {
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                getWeiboInfo(bundle);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void getWeiboInfo(Bundle values) {
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        // An invalid session skips the profile request and shows "failed:", with the returned code
        // added when there is one.
        if (mAccessToken.isSessionValid()) {
            usersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
            // The Weibo uid arrives as a string and is parsed to a long for the show request.
            usersAPI.show(Long.parseLong(mAccessToken.getUid()), new RequestListener() {
                @Override
                public void onComplete(String response) {
                    // An empty response is dropped without a message and without logging in.
                    if (!TextUtils.isEmpty(response)) {
                        // 用户数据对象
                        User user = User.parse(response);
                        userData = new UserData();
                        userData.setThirdNickName(user.name);
                        userData.setThirdIcon(user.avatar_large);
                        userData.setThirty_uid("weibo_" + user.id);
                        // 所在地格式为 "省份 城市"
                        String[] place = user.location.split(" ");
                        userData.setCity(place.length > 1 ? place[1] : "");
                        userData.setProvince(place[0]);
                        // Way 1 selects the Weibo login URL.
                        login(1);
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String code = values.getString("code");
            String message = "failed:";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: "
                        + code;
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether this thirty_uid has already bound an invite code. Data 1 logs in
     * directly. Any other value opens InviteActivity with userData serialised to JSON, and the
     * login there is finished only after a code is accepted. With result 0 this screen closes in
     * both cases; with any other result it stays open and shows no message.
     */
    private void isInviteBind() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, Globle.getIsInviteBind(), requestParams, new BaseTask<String>(LoginActivity.this, null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... params) {
                String result = responseInfo.result;
                ResultData<Integer> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<Integer>>() {
                });
                if (resultData.getResult() == 0) {
                    if (resultData.getData() == 1) {
                        MainApp.getInstance().setUserData(userData);
                        MainApp.getInstance().setLogin(true);
                        CommonUtils.getIfNewMessage(getContext(), false);
                    } else {
                        Gson gson = new Gson();
                        startActivity(new Intent(LoginActivity.this, InviteActivity.class).putExtra("data", gson.toJson(userData)));
                    }
                    finish();
                }
            }

            @Override
            public void failure(HttpException e, String s, Object... params) {

            }
        });
    }

    /**
     * Any way other than 1 uses the QQ URL. The posted fields come from userData, so a profile
     * callback must have filled it first.
     */
    private void login(int way) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("nickname", userData.getThirdNickName());
        requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
        requestParams.addBodyParameter("icon", userData.getThirdIcon());
        requestParams.addBodyParameter("province", userData.getProvince());
        requestParams.addBodyParameter("city", userData.getCity());
        String url = Globle.getLoginQQUrl();
        if (way == 1) {
            url = Globle.getLoginWeiBoUrl();
        }
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new BaseTask<String>(LoginActivity.this, null) {
            @Override
            public void success(ResponseInfo<String> responseInfo, Object... params) {
                String result = responseInfo.result;
                ResultData<Integer> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<Integer>>() {
                });
                if (resultData.getResult() == 0) {
                    // The data field of a successful reply is the server uid; new_if comes from
                    // the reply itself, not from its data.
                    userData.setUid(resultData.getData());
                    userData.setNew_if(resultData.getNew_if());
                    MainApp.getInstance().setUserData(userData);
                    MainApp.getInstance().setLogin(true);
                    CommonUtils.getIfNewMessage(getContext(), false);
                    // For new_if 1, profile editing opens with isNewUser true; this screen
                    // finishes in both cases.
                    if (userData.getNew_if() == 1) {
                        startActivity(new Intent(LoginActivity.this, EditMineInfoActivity.class).putExtra("isNewUser", true));
                    }
                    finish();
                } else {
                    // A non-zero result leaves the buttons available so the user can try again.
                    Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(HttpException e, String s, Object... params) {

            }
        });
    }

    private void checkLogin() {
        // This local variable hides the field, so a verified stored user is never copied into the
        // field used by login.
        UserData userData = MainApp.getInstance().getUserData(true);
        if (userData == null) {
            layBottom.setVisibility(View.VISIBLE);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getCheckLogin(), requestParams, new BaseTask<String>(LoginActivity.this, null) {
                @Override
                public void success(ResponseInfo<String> responseInfo, Object... params) {
                    String result = responseInfo.result;
                    ResultData resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData>() {
                    });
                    // On result 0 the stored user is kept as it is, the login flag is set and the
                    // screen closes without showing the buttons.
                    if (resultData.getResult() == 0) {
                        MainApp.getInstance().setLogin(true);
                        finish();
                    } else {
                        // A rejected stored user is removed before the buttons are shown, so a
                        // fresh third-party login starts from nothing.
                        MainApp.getInstance().setUserData(null);
                        layBottom.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(HttpException e, String s, Object... params) {
                    // A network failure shows the buttons but, unlike a rejection, keeps the
                    // stored user.
                    layBottom.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
