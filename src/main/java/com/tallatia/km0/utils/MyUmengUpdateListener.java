/*
 * Reacts to the result of an Umeng update check by showing Umeng's update dialog when an update
 * exists. For the no-update, no-Wi-Fi and timeout outcomes it shows a short toast instead.
 */
package com.tallatia.km0.utils;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MyUmengUpdateListener implements UmengUpdateListener {

    private Context context;
    /**
     * False by default, so the single-argument constructor keeps the no-update toast silent; pass
     * true to show it.
     */
    private boolean isShowNoUpdate = false;

    public MyUmengUpdateListener(Context context) {
        this.context = context;
    }

    public MyUmengUpdateListener(Context context, boolean isShowNoUpdate){
        this.context = context;
        this.isShowNoUpdate = isShowNoUpdate;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Any status other than 0 to 3 falls through the switch with no action.
        switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                break;
            case 1: // has no update
                if (isShowNoUpdate) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // none wifi
                Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3: // time out
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
