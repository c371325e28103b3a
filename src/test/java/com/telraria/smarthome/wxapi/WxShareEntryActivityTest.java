package com.telraria.smarthome.wxapi;

import static com.telraria.smarthome.ui.fragment.DeviceScreenSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.ui.fragment.DeviceScreenSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 11, job 27: WeChat's answer to a share is counted on the server and announced as SHARETOWX. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class WxShareEntryActivityTest {

    private static boolean sharedBroadcast() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("SHARETOWX".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aShareAnswerIsCountedAndAnnounced() throws Exception {
        DeviceScreenSupport.pointAppAtManageServer();
        String devId = DeviceScreenSupport.newSerial("B");
        AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setShareNumber(devId, 1001);
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", devId);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        idleUntil(WxShareEntryActivityTest::sharedBroadcast);

        assertTrue(sharedBroadcast());
        assertTrue(activity.isFinishing());
    }
}
