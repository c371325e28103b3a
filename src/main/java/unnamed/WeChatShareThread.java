package unnamed;

import com.telraria.smarthome.weixin.WeixinQRCode;

/** Fetches the device's WeChat bind QR and tells the fragment (what WEIXIN_QRCODE, 0). */
public class WeChatShareThread extends Thread {
    public final DeviceExpandListener owner;

    public WeChatShareThread(DeviceExpandListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.qrcodeBitmap_wx = WeixinQRCode.getInstance().generateQRCode(owner.fragment.deviceId);
        owner.fragment.handler.sendEmptyMessage(owner.fragment.WEIXIN_QRCODE);
    }
}
