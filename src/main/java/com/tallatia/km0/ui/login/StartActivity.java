/*
 * Serves as the launch screen. A stored "nowVersion" lower than the app's version code sends the
 * user to GuideActivity instead. Otherwise it shows the background (with another logo on the
 * "huawei" channel) and runs a 3-second animation that only marks time. When that ends, checkLogin
 * verifies any stored user with the server. Every branch of checkLogin ends in enter, so the home
 * screen always opens, carrying the incoming "data" extra.
 */
package com.tallatia.km0.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallatia.km0.R;
import com.tallatia.km0.data.ResultData;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.main.ChannelUtil;
import com.tallatia.km0.main.Globle;
import com.tallatia.km0.main.MainApp;
import com.tallatia.km0.ui.guide.GuideActivity;
import com.tallatia.km0.ui.home.HomeActivity;
import com.tallatia.km0.utils.BaseTask;

public class StartActivity extends Activity {
    private ImageView ivStart;
    private ImageView ivTextKm0;
    private ImageView ivTextStart;
    private ImageView ivLogo;
    /**
     * Runs from opacity 1 to 1, so nothing changes on screen and it works only as a 3-second timer
     * whose end starts checkLogin.
     */
    private AlphaAnimation alphaAnimation;
    private AlphaAnimation textShowAlphaAnimation;
    private AlphaAnimation textHideAlphaAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        try {
            // The default of 0 makes a fresh install always see the guide; for example, a stored
            // value of 3 with version code 4 also opens it, while 4 and 4 skip it.
            int nowVersion = MainApp.getInstance().getSharedPreferences().getInt("nowVersion", 0);// 如果不存在默认为0
            int versionCode = MyBaseUtils.getVersionCode(getApplicationContext());
            if (nowVersion < versionCode) {
                // 跳转到引导页
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();
                // Returning here keeps the rest of onCreate from setting up views and the timer on
                // an activity that is already finishing.
                return;
            }
        } catch (Exception e) {
            // A failure reading either value falls through to the normal launch screen.
            e.printStackTrace();
        }

        ivStart = (ImageView) findViewById(R.id.iv_bg_activity);
        ivTextKm0 = (ImageView) findViewById(R.id.iv_text_km0_activity);
        ivTextStart = (ImageView) findViewById(R.id.iv_text_start_activity);
        ivLogo = (ImageView) findViewById(R.id.iv_logo_activity_start);
        // "tallatia" is passed as the default channel; only "huawei" swaps the logo image.
        String channel = ChannelUtil.getChannel(this, "tallatia");
        if(channel.equals("huawei")){
            ivLogo.setImageResource(R.drawable.logo_huawei);
        }

        alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(3000);

        textShowAlphaAnimation = new AlphaAnimation(0, 1);
        textShowAlphaAnimation.setDuration(2000);
        textShowAlphaAnimation.setStartOffset(1000);

        textHideAlphaAnimation = new AlphaAnimation(1, 0);
        textHideAlphaAnimation.setDuration(2000);
        textHideAlphaAnimation.setStartOffset(1000);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The login check waits until the full 3-second display has passed.
                checkLogin();
            }
        });

        ivStart.startAnimation(alphaAnimation);
    }

    private void checkLogin() {
        final UserData userData = MainApp.getInstance().getUserData(true);
        // With no stored user the home screen opens at once, without a request.
        if (userData == null){
            enter();
        }else {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("thirty_uid", userData.getThirty_uid());
            MainApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, Globle.getCheckLogin(), requestParams, new BaseTask<String>(StartActivity.this, null) {
                @Override
                public void success(ResponseInfo<String> responseInfo, Object... params) {
                    String result = responseInfo.result;
                    ResultData resultData = MyBaseUtils.getJsonData(result, new TypeToken<ResultData>() {
                    });
                    if (resultData.getResult() == 0) {
                        // On success only the login flag is set; the stored user stays as it is.
                        MainApp.getInstance().setLogin(true);
                    }else {
                        // A rejected stored user is cleared so the app continues logged out, and
                        // the server's message is shown.
                        MainApp.getInstance().setUserData(null);
                        Toast.makeText(getApplicationContext(), resultData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    enter();
                }

                @Override
                public void failure(HttpException e, String s, Object... params) {
                    // After a network failure the home screen still opens; the stored user is
                    // kept, but the login flag is not set.
                    enter();
                }
            });
        }
    }

    private void enter() {
        // Forwards the "data" extra from the launching intent unchanged; if none was passed, a
        // null extra is forwarded.
        startActivity(new Intent(this, HomeActivity.class).putExtra("data",getIntent().getStringExtra("data")));
        finish();

        // Called right after startActivity and finish so the custom slide animations replace the
        // default transition.
        overridePendingTransition(R.anim.slide_in_right_0, R.anim.slide_out_left_0);
    }
}
