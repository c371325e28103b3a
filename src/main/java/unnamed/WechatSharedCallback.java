package unnamed;

import android.os.Message;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.weixin.WechatUserInfo;

import java.util.ArrayList;

/**
 * The device's WeChat users from the server (`users`: openid, nickname, subscribe_time in
 * seconds, remark, headimgurl) handed to the fragment as a list (what WECHAT_SHARED_LIST).
 */
public class WechatSharedCallback extends AccessResultListener {
    public final DeviceMenuClickListener owner;

    public WechatSharedCallback(DeviceMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResultOk(Object result) {
        super.onResultOk(result);
        JsonObject json = (JsonObject) result;
        ArrayList<WechatUserInfo> users = new ArrayList<>();
        try {
            JsonArrayUtils list = json.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JsonObject u = list.getJSONObject(i);
                users.add(new WechatUserInfo(u.optString("openid"), u.optString("nickname"),
                        u.optLong("subscribe_time", 0L) * 1000, u.optString("remark"), u.optString("headimgurl")));
            }
        } catch (JsonException e) {
            // no user list: shown as no users
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = owner.fragment.WECHAT_SHARED_LIST;
        msg.obj = users;
        owner.fragment.handler.sendMessage(msg);
    }
}
