/*
 * Builds a QR-code Bitmap for a device by chaining calls: a key from AccessBase, a numeric scene
 * id from the management server's wx_id endpoint, an access token from its access_token endpoint,
 * and a POST to WeChat's qrcode/create API whose returned url is handed to
 * DeviceFragment.createQRCode. Each helper reports failure as null or -1, and generateQRCode turns
 * any such failure into a null Bitmap, so callers need only a null check. All requests are
 * synchronous with 3000 ms timeouts and must run off the main thread.
 */
package com.telraria.smarthome.weixin;

import android.graphics.Bitmap;

import com.telraria.smarthome.accessApi.AccessBase;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import com.google.zxing.WriterException;
import unnamed.JsonException;
import unnamed.JsonObject;

public class WeixinQRCode {
    public static final String TAG = "WeixinQRCode";
    public static WeixinQRCode _instance=null;
    /**
     * 60 * 60 * 24 * 30 = 2592000 seconds, sent as expire_seconds in the QR create request.
     */
    public static final int expire_seconds = 60 * 60 * 24 * 30;//有效期三十天

    /**
     * Creates the shared instance lazily on first call; the class holds no instance fields, so
     * every instance behaves the same.
     */
    public static WeixinQRCode getInstance(){
        if(_instance==null) _instance = new WeixinQRCode();
        return _instance;
    }


    /**
     *
     * @param devId 设备id
     * @return Bitmap
     */
    public Bitmap generateQRCode(String devId){
        // The one key fetched here is reused for both the wx_id request and the access token
        // request inside getPicUrl.
        String key = null;
        try {
          key  = AccessBase.getKey();

        } catch (GetResultFromAPIFailedException|GetResultFromAPIErrorException  e) {
            e.printStackTrace();
           return  null;
        }

        // The scene id is fetched before any token is requested, so a wx_id failure skips both the
        // token and the QR create calls.
        int qr_id = getWXId(devId,key);
        // -1 is getWXId's result for every failure: a non-200 status, a nonzero errcode or any
        // exception.
        if(qr_id==-1){
            Log.d(TAG,"get weixin id error");
            return  null;
        }

        String PicUrl = getPicUrl(qr_id,key);
        Bitmap resultBitmap = null;
        if(PicUrl!=null){
            try {
                // A WriterException from createQRCode is mapped to null, as are a null url and the
                // earlier failures.
                resultBitmap = DeviceFragment.createQRCode(PicUrl);
            } catch (WriterException e) {
                e.printStackTrace();
                resultBitmap = null;
            }
        }

        return resultBitmap;
    }


    /**
     * 获取二维码
     * @param qr_id
     * @param key
     * @return 二维码url
     */
    private String getPicUrl(int qr_id,String key){
        // The three objects nest into
        // {"expire_seconds":2592000,"action_name":"QR_SCENE","action_info":{"scene":{"scene_id":qr_id}}};
        // for qr_id 7 the scene_id is 7.
        JsonObject parentObj = new JsonObject();
        JsonObject sceneObj = new JsonObject();
        JsonObject actionInfoObj = new JsonObject();
        // A null token skips the request entirely and returns null.
        String token = getToken(key);
        String urlPath = null;
        if(token!=null){
            HttpURLConnection conn=null;
            try {
                sceneObj.putInt("scene_id",qr_id);
                actionInfoObj.put("scene",sceneObj);
                parentObj.putInt("expire_seconds",expire_seconds);
                parentObj.put("action_name","QR_SCENE");
                parentObj.put("action_info", actionInfoObj);
                String jsonBody = parentObj.toString();
                String api = "https://api.weixin.qq.com/cgi-bin/qrcode/create?access_token=" + token;
                // The body is encoded first so that Content-Length carries the UTF-8 byte count,
                // which differs from the character count for non-ASCII text.
                byte[] body = jsonBody.getBytes("UTF-8");
                conn = (HttpURLConnection) new URL(api).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-javascript; charset=" + "UTF-8");
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the reply.
                OutputStream outStream = conn.getOutputStream();
                outStream.write(body);
                outStream.flush();
                outStream.close();
                // A non-200 status leaves urlPath null; only the url field of a 200 reply is
                // returned, and the ticket is read but not used for the result.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] readStream = Utils.readStream(conn.getInputStream());
                    String json = new String(readStream);
                    Log.i(TAG, "json=" + json);
                    JsonObject jsonObject = new JsonObject(json);
                    String ticket = jsonObject.get("ticket").toString();
                    String url = jsonObject.get("url").toString();
                    URLEncoder.encode(ticket, "UTF-8");//结果未使用
                    urlPath = url;
                }
            } catch (JsonException e) {
                e.printStackTrace();
                urlPath =null;
            } catch (IOException e) {
                e.printStackTrace();
                urlPath =null;
            } catch (Exception e) {
                e.printStackTrace();
                urlPath =null;
            }finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return urlPath;
    }

    /**
     * 获取access-token
     * @param key
     * @return  access-token
     */
    private String getToken(String key){
        String result = null;
        HttpURLConnection conn =null;
        // Built over plain http from AppConfig.config_defaultManageServerURI, with the key
        // appended to the query exactly as given.
        String url = new StringBuilder().append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/wechat/api/wechat/access_token?key=").append(key).toString();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] byteArray = Utils.readStream(conn.getInputStream());
                String json = new String(byteArray);
                Log.i(TAG, "[WX]access token answer received");// the token itself is never logged
                JsonObject jsonObject = new JsonObject(json);
                // Only errcode 0 yields a token; any other code, a non-200 status or an exception
                // leaves result at its initial null.
                int errcode = jsonObject.getInt("errcode");
                if(errcode!=0){
                    Log.d(TAG,"[WX]get token error");
                    result =null;
                }else {
                    result = jsonObject.get("access_token").toString();
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return  result;
    }

    /**
     * 获取二维码id
     * @param devId 设备id
     * @param key
     * @return wx_id
     */
    private int getWXId(String devId,String key){
        // Starts at -1, so every path other than a 200 reply with errcode 0 returns -1.
        int wx_id = -1;
        HttpURLConnection conn = null;
        // devId and key are appended to the query exactly as given, with the same server base as
        // getToken.
        String url = new StringBuilder().append("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/wechat/api/wechat/wx_id?devId=").append(devId).append("&key=").append(key).toString();
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] byteArray = Utils.readStream(conn.getInputStream());
                String json = new String(byteArray);
                Log.i(TAG, "json=" + json);
                JsonObject jsonObject = new JsonObject(json);
                int errcode = jsonObject.getInt("errcode");
                if(errcode!=0){
                    Log.d(TAG,"[WX]get weixin id error");
                    wx_id = -1;
                }else {
                    // The id is read from the wx_id field only after errcode is confirmed to be 0.
                    wx_id = jsonObject.getInt("wx_id");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return  wx_id;
    }
}
