/*
 * Binds an invite code to a user who has signed in through a third party but is not yet fully
 * logged in. The user arrives as Gson JSON in the "data" extra, is parsed into userData, and its
 * uid is posted with the typed code when the header's right button is tapped. Only a reply with
 * result 0 and data 1 saves that user into MainApp, sets the login flag and closes the screen; any
 * other reply shows the server message. The hardware back key clears MainApp's user and login
 * flag, so leaving without binding undoes the half-finished login.
 */
package com.tallatia.km0.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.widget.HeaderBarView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.utils.BaseTask;
import com.tallatia.km0.utils.CommonUtils;

public class InviteActivity extends Activity {
    /**
     * 全局的控件
     */
    private EditText edInvite;
    /**
     * Found in initView; initControl attaches the listener to it, so initView must run first.
     */
    private HeaderBarView mHeaderBarView;

    /**
     * 全局的数据
     */
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // LoginActivity.isInviteBind fills this extra with Gson-serialised UserData.
        String userStr = getIntent().getStringExtra("data");
        userData = MyBaseUtils.getJsonData(userStr, new TypeToken<UserData>(){});

        // Order matters: initControl registers the listener on the header found by initView, and
        // calling it first would dereference a null view.
        initView();
        initControl();
    }

    private void initView() {
        edInvite = (EditText) findViewById(R.id.ed_invite_activity);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_invite_activity);

        mHeaderBarView.setTitle("邀请码");
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        // The right button has no icon and shows only the "完成" text.
        mHeaderBarView.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mHeaderBarView.getButtonRight().setLeftDrawableSize(0.5f);
        mHeaderBarView.getButtonRight().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setText("完成");
        mHeaderBarView.getButtonRight().setTextColor(getResources().getColorStateList(R.drawable.color_2_km0));
        mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
    }

    private void initControl() {
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
            @Override
            public void rightButtonClick(View view) {
                bindInvite();
            }

            @Override
            public void leftButtonClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key clears the session; the header's left button just finishes
        // and leaves MainApp's user and login flag untouched.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MainApp.getInstance().setUserData(null);
                MainApp.getInstance().setLogin(false);
                break;
        }
        // Returning the super result keeps the default back behaviour, so the activity still
        // closes after the session is cleared.
        return super.onKeyDown(keyCode, event);
    }

    private void bindInvite() {
        String inviteCode = edInvite.getText().toString();
        // An empty field sends nothing and shows no message.
        if (!TextUtils.isEmpty(inviteCode)) {
            RequestParams requestParams = new RequestParams();
            // The uid comes from the JSON passed in by the caller, not from MainApp.
            requestParams.addBodyParameter("uid", String.valueOf(userData.getUid()));
            requestParams.addBodyParameter("access_code", inviteCode);
            MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getInviteBind(), requestParams, new BaseTask<String>(InviteActivity.this, null) {
                @Override
                public void success(ResponseInfo<String> responseInfo, Object... params) {
                    String result = responseInfo.result;
                    ResultData<Integer> resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData<Integer>>() {
                    });
                    // Both checks are needed: result 0 with data other than 1 still means the code
                    // was not accepted, and that reply's message is shown instead.
                    if (resultData.getResult() == 0) {
                        if (resultData.getData() == 1) {
                            // The user parsed from the extra becomes the app's current user only
                            // here, after the server accepts the code.
                            MainApp.getInstance().setUserData(userData);
                            MainApp.getInstance().setLogin(true);
                            // Called with false, the same call LoginActivity makes after every
                            // successful login.
                            CommonUtils.getIfNewMessage(getContext(), false);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(HttpException e, String s, Object... params) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
