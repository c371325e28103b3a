/*
 * Holds one WeChat follower's profile fields, and at construction downloads the head image
 * synchronously over HTTP with 3000 ms connect and read timeouts. getResultFromRestAPI either
 * returns a decoded Bitmap or throws GetResultFromAPIFailedException; the constructor catches that
 * and leaves the bitmap null. Because the constructor does network I/O, it blocks its caller and
 * cannot run on the Android main thread. getSubscribeDate formats the stored long, read as
 * milliseconds, with the yyyy-MM-dd pattern.
 */
package com.telraria.smarthome.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WechatUserInfo {
    public static final String TAG = "WechatUserInfo";
    public String openId;
    public String nickname;
    public long subscribeDate;
    public String remark;
    public String headImageUrl;
    public Bitmap headImageBitmap;
    public String dateFormat = "yyyy-MM-dd";


    public WechatUserInfo(String openId, String nickname, long subscribeDate, String remark,String headImageUrl) {
        this.openId = openId;
        this.nickname = nickname;
        this.subscribeDate = subscribeDate;
        this.remark = remark;
        this.headImageUrl = headImageUrl;
        try {
            // The head image is fetched here, before the object is returned, so a slow server
            // delays construction by up to the 3000 ms connect plus 3000 ms read timeouts.
            this.headImageBitmap = getResultFromRestAPI(headImageUrl,3000,3000);
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            this.headImageBitmap = null;
        }

    }




    /**
     * Returns only on a 200 response; any other path ends in the catch blocks and then in one of
     * the two exceptions at the bottom. The finally block disconnects on every path, including the
     * successful return.
     */
    public static Bitmap getResultFromRestAPI(String url, int timeout, int readTimeout) throws GetResultFromAPIFailedException {
        URL _url;
        HttpURLConnection conn = null;
        Bitmap resultBitmap = null;
        try {
            _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("GET");
            // For error statuses getInputStream throws IOException before the status check is
            // reached, so those cases land in the IOException catch.
            InputStream inputStream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] byteArray = Utils.readStream(inputStream);
                 // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a 200
                 // response with a non-image body yields a null result without any exception.
                 resultBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                return resultBitmap;
            } else {
                throw new GetResultFromAPIFailedException("response is not 200, response:" + conn.getResponseCode());
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "other Exception: " + e.toString());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The failure message is chosen only by current network state: "no network" when offline,
        // otherwise "access api error", whatever the actual cause was.
        if (!AppContext.isNetworkAvailable()) {
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }

    public Bitmap getHeadImageBitmap() {
        return headImageBitmap;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getNickname() {
        return nickname;
    }


    public String getOpenId() {
        return openId;
    }

    public String getRemark() {
        return remark;
    }

    public CharSequence getSubscribeDate() {
        // DateFormat.format treats subscribeDate as milliseconds since the epoch.
        return DateFormat.format(dateFormat, subscribeDate);
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubscribeDate(long subscribeDate) {
        this.subscribeDate = subscribeDate;
    }
}
