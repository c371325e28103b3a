/*
 * Starts background threads that delete a WeChat user from a device and fetch a device's WeChat
 * share list; results arrive only through the listener.
 */
package com.telraria.smarthome.accessApi;

import unnamed.WechatSharedListFetcher;
import unnamed.WechatUserDeleteThread;

public class APIWechat extends AccessBase {

    public static final String TAG = "APIWechat";

    public static void deleteWechatUser(String deviceId, String user, AccessResultListener listener) {
        new WechatUserDeleteThread(deviceId, user, listener).start();
    }

    public static void getWechatSharedList(String deviceId, AccessResultListener listener) {
        new WechatSharedListFetcher(deviceId, listener).start();
    }
}
