/*
 * Shows two follow lists for one user on swipeable tabs: the users they follow and the users who
 * follow them. The user comes as JSON in the "data" extra, and the "type" extra picks the first
 * page. Tab labels read as "my" lists when that user's uid matches the signed-in user, and as
 * "their" lists otherwise. onResume and onPause report the screen to MobclickAgent, and pausing
 * also clears ImageLoader's memory cache.
 */
package com.tallatia.km0.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.utils.adapter.FragmentPagerAdapter;
import com.quadavex.mytools.widget.MyTabLayout;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.UserData;
import com.tallatia.km0.data.UserInfo;
import com.tallatia.km0.main.MainApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyAttentionActivity extends FragmentActivity implements View.OnClickListener {
    private Button btnBack, btnAttention, btnFans;
    private ViewPager vpContent;
    private MyTabLayout layTop;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myattention);

        // The JSON is the UserInfo that MineFragment serialized with Gson, parsed back into an
        // object.
        userInfo = MyBaseUtils.getJsonData(getIntent().getStringExtra("data"), new TypeToken<UserInfo>() {
        });
        initView();
        initControl();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back_myattention_activity);
        vpContent = (ViewPager) findViewById(R.id.vp_content_myattention_activity);
        layTop = (MyTabLayout) findViewById(R.id.lay_top_myattention_activity);
        btnAttention = (Button) findViewById(R.id.btn_attention_myattention_activity);
        btnFans = (Button) findViewById(R.id.btn_fans_myattention_activity);
        // The first-person labels are chosen only when the cached user data exists and its uid
        // matches the displayed user's uid.
        UserData userData = MainApp.getInstance().getUserData(true);
        if(userData != null && userData.getUid() == userInfo.getUid()){
            btnAttention.setText("我的关注");
            btnFans.setText("关注我的");
        } else {
            btnAttention.setText("Ta的关注");
            btnFans.setText("关注Ta的");
        }
    }

    private void initControl() {
        btnBack.setOnClickListener(this);

        // The order of this list sets the page indices: attention is page 0 and fans is page 1.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new UserFragment().setUserInfo(userInfo).setType(UserFragment.UserListType.ATTENTION));
        fragments.add(new UserFragment().setUserInfo(userInfo).setType(UserFragment.UserListType.FANS));

        // The tab layout binds the pager to these fragments; the page-change callback does
        // nothing.
        layTop.bindPager(vpContent, getSupportFragmentManager(), fragments, new FragmentPagerAdapter.ExtraPageChangeListener() {
            @Override
            public void controlerChange(int i) {

            }
        });

        // With no "type" extra the pager opens on page 0, the attention list.
        int type = getIntent().getIntExtra("type", 0);
        vpContent.setCurrentItem(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back_myattention_activity:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears ImageLoader's memory cache each time the screen pauses, so images loaded here are
        // dropped from memory once it leaves the foreground.
        ImageLoader.getInstance().clearMemoryCache();
        MobclickAgent.onPause(this);
    }
}
