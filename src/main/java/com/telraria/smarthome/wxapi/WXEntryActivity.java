/*
 * Receives WeChat callbacks for this app: on creation and on each new intent it builds an API
 * object and hands the current intent to it, with this activity as the listener for onReq and
 * onResp. A share response (type 2) starts a ShareStatisticsTask for the response's transaction on
 * a new thread. The activity then finishes after any response.
 */
package com.telraria.smarthome.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telraria.smarthome.common.Log;

import unnamed.WxApiImpl;
import unnamed.ByteUtil;
import unnamed.ShareStatisticsTask;
import unnamed.RequestMessage;
import unnamed.BaseResp;
import unnamed.IWxApi;
import unnamed.MessageListener;

/**
 * 微信事件处理界面，分享等会调用onResp
 */
public class WXEntryActivity extends Activity implements MessageListener {

    public IWxApi api;
    public final String TAG = WXEntryActivity.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ByteUtil.createWxApi(WXEntryActivity.this, "YOUR_WECHAT_APP_ID");
        ((WxApiImpl) api).handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the response arrives in the new intent; getIntent() below must return it
        setIntent(intent);
        api = ByteUtil.createWxApi(WXEntryActivity.this, "YOUR_WECHAT_APP_ID");
        ((WxApiImpl) api).handleIntent(getIntent(), this);
    }
    
    /**
     * Incoming requests are ignored; only responses lead to work or to closing the activity.
     */
    @Override
    public void onReq(RequestMessage message) {}

    @SuppressLint("NewApi")
    @Override
    public void onResp(BaseResp baseRequest) {
        // 2: response to a shared message
        if(baseRequest.getType() == 2) {
            Log.d(TAG, "deal after share");
            String transaction = baseRequest.transaction;
            // The statistics task runs on its own thread so the callback does not block the main
            // thread; since finish() follows at once, the thread keeps running after the activity
            // closes.
            ShareStatisticsTask task = new ShareStatisticsTask(this, transaction);
            new Thread(task).start();
        }
        // Reached for every response type, not only shares.
        finish();
    }

}
