/*
 * Shows a web page for one FormeData record passed in as JSON. onCreate parses the "data" extra
 * first, because initView reads it for the header title and initControl reads its access path to
 * load the WebView. initView must also run before initControl, which uses the views it finds.
 * While the page loads, the chrome client shows a wait dialog and cancels it once progress reaches
 * 100.
 */
package com.tallatia.km0.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quadavex.mytools.utils.MyBaseUtils;
import com.quadavex.mytools.widget.HeaderBarView;
import com.quadavex.mytools.widget.dialog.BaseWaitDialog;
import com.google.gson.reflect.TypeToken;
import com.tallatia.km0.R;
import com.tallatia.km0.data.FormeData;
import com.tallatia.km0.widget.WaitDialog4KM0;

/**
 * 通过WebView展示内容
 */
public class WebShowActivity extends Activity {
    private HeaderBarView mHeaderBarView;
    /**
     * Shared with the chrome client below. It is created only while the field is null, so at most
     * one dialog is created per activity instance, and cancelling it does not clear the field.
     */
    private BaseWaitDialog mBaseWaitDialog;
    private WebView wvContent;
    private ProgressBar pbMain;

    private FormeData formeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_detail);
        // The extra holds FormeData serialized as JSON, as ClassifyAdapter sends it. With no
        // extra, formeData stays null and both the title and the page load are skipped.
        String toolDataStr = getIntent().getStringExtra("data");
        if (toolDataStr != null) {
            this.formeData = MyBaseUtils.getJsonData(toolDataStr, new TypeToken<FormeData>() {
            });
        }
        initView();
        initControl();
    }

    private void initView() {
        wvContent = (WebView) findViewById(R.id.wv_content_detail_activity);
        mHeaderBarView = (HeaderBarView) findViewById(R.id.hb_tool_detail_activity);
        pbMain = (ProgressBar) findViewById(R.id.pb_web_progress_detail_activity);
        mHeaderBarView.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back_km0), null, null, null);
        mHeaderBarView.getButtonLeft().setText("返回");
        mHeaderBarView.getButtonLeft().setLeftDrawableSize(0.5F);
        mHeaderBarView.getButtonLeft().setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.getButtonRight().setVisibility(View.GONE);
        mHeaderBarView.getContentView().setBackgroundColor(getResources().getColor(R.color.GRAY_MAIN_KM0));
        if (formeData != null) {
            mHeaderBarView.setTitle(formeData.getName());
        }
    }

    private void initControl() {
        mHeaderBarView.setHeaderBarListener(new HeaderBarView.HeaderBarListener() {
            @Override
            public void rightButtonClick(View v) {

            }

            @Override
            public void leftButtonClick(View v) {
                finish();
            }
        });
        // Pages loaded here can run scripts.
        wvContent.getSettings().setJavaScriptEnabled(true);
        if (formeData != null) {
            wvContent.loadUrl(formeData.getAccess_path());
        }
        wvContent.setWebChromeClient(new WebChromeClient() {
            private BaseWaitDialog dialog;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs up to 100. Any lower value, e.g. 40, takes the else branch and
                // shows the dialog if none exists yet.
                if (newProgress == 100) {
                    if (mBaseWaitDialog != null) {
                        mBaseWaitDialog.cancel();
                    }
                } else {
                    if (mBaseWaitDialog == null) {
                        mBaseWaitDialog = new WaitDialog4KM0(WebShowActivity.this);
                        mBaseWaitDialog.show();
                    }
                }
            }
        });
    }
}
