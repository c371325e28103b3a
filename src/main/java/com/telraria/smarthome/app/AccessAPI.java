/*
 * Wraps the app's REST calls to the management server in a lazily created singleton. Two request
 * helpers, for GET and POST, open an HttpURLConnection, parse a 200 response as a JsonObject and
 * turn failures into GetResultFromAPIFailedException. Blocking operations reset a public result
 * field, start a worker thread that receives this instance, join it and then return that field, so
 * the reset value is what the caller sees if the worker stores nothing. Callback operations
 * instead start a worker with an AccessResultListener and return at once.
 */
package com.telraria.smarthome.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telraria.smarthome.accessApi.APICheckUpdate;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.exception.GetResultFromAPIErrorException;
import com.telraria.smarthome.exception.GetResultFromAPIFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import unnamed.AddSharedClientThread2;
import unnamed.DeleteMessagesTask;
import unnamed.DeleteSharedClientThread;
import unnamed.DeleteWechatUserThread;
import unnamed.AppUpdateChecker;
import unnamed.ServerTimeFetcher;
import unnamed.SetMasterClientThread;
import unnamed.ClientStatusChecker;
import unnamed.SharedClientListTask;
import unnamed.DataTrafficUploader;
import unnamed.StringHelper;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.BrokerConsistencyChecker;
import unnamed.CloudStorageStateSetter;
import unnamed.CloudStorageStateQuery;
import unnamed.CloudMessageListTask;
import unnamed.WechatSharedListTask;

public class AccessAPI {

    public static final String TAG = "AccessAPI";
    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    public static AccessAPI _instance;

    public static AccessAPI getInstance() {
        if (null == _instance) {
            _instance = new AccessAPI();
        }
        return _instance;
    }

    /**
     * Taken from AppContext when the singleton is built, so AppContext.mAppContext has to be set
     * before the first getInstance call.
     */
    public Context mContext = AppContext.mAppContext;
    /**
     * Filled by checkAppUpdate with the installed package's version code before its worker starts;
     * stays 0 if the package lookup fails.
     */
    public int versionCode = 0;
    public long time;
    /**
     * These fields are per-call results: each blocking method resets its field to a sentinel (-1,
     * 0 or false) and returns whatever it holds once the worker thread has ended.
     */
    public int addSharedClient;
    public int clientStatus;
    public int deleteSharedClient;
    public int isMaster;
    public boolean setMasterOk;
    public int uploadDeviceDataTraffic;
    public int checkBrokerConsistency;

    /**
     * Result slots for the JSON-returning blocking calls; null means the worker stored nothing.
     */
    public JsonObject jsonCheckDeviceUpdate = null;
    public JsonObject jsonCheckAPPUpdate = null;
    public JsonObject jsonSharedClientList = null;

    /**
     * Callback used by the methods that return at once; which of its methods fires is decided by
     * the worker thread.
     */
    public interface AccessResultListener {

        public void onResultOk(Object data);
        public void onResultError(String errMsg);
        public void onAccessFailed(String errMsg);
    }

    /**
     * Logs every outcome and routes both failure callbacks into onFail, so a subclass can override
     * onResultOk and onFail alone.
     */
    public static abstract class SimpleAccessResultListener implements AccessResultListener {

        @Override
        public void onResultOk(Object data) {
            Log.d(TAG, data.toString());
        }

        @Override
        public void onResultError(String errMsg) {
            onFail(errMsg);
        }

        @Override
        public void onAccessFailed(String errMsg) {
            onFail(errMsg);
        }

        public void onFail(String errMsg) {
            Log.d(TAG, errMsg);
        }
    }

    /**
     * Sends a GET with 3-second connect and read timeouts; only status 200 returns, with the body
     * read fully and parsed as JSON.
     */
    public final JsonObject getResultFromRestAPI(String url) throws GetResultFromAPIFailedException {
        URL rest_api_url;
        String data = null;
        try {
            rest_api_url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) rest_api_url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                byte[] bs = Utils.readStream(inStream);
                data = new String(bs);
                return new JsonObject(data);
            } else {
                throw new GetResultFromAPIFailedException("response is not 200, response:" + conn.getResponseCode());
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, StringHelper.newBuilder("MalformedURLException: ").append(e.toString()).toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, StringHelper.newBuilder("IOException: ").append(e.toString()).toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, StringHelper.newBuilder("other Exception: ").append(e.toString()).toString());
            e.printStackTrace();
        }
        // Reached after any caught exception: the message depends only on whether AppContext
        // reports a network, giving "no network" when none, otherwise "access api error".
        if (!(AppContext.isNetworkAvailable())) {
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }

    /**
     * POSTs the bytes with a Content-Type such as "application/json; charset=UTF-8" built from the
     * two arguments and a Content-Length equal to data.length; a null data array ends in the same
     * fallback error as other failures.
     */
    public final JsonObject postResultFromRestAPI(String url, byte[] data, String contentType, String charset)
            throws GetResultFromAPIFailedException {
        URL rest_api_url;
        HttpURLConnection conn = null;
        try {
            rest_api_url = new URL(url);
            conn = (HttpURLConnection) rest_api_url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType + "; charset=" + charset);
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));

            // The body stream is closed even if writing fails, and the finally block below
            // disconnects the connection on every path.
            OutputStream outStream = conn.getOutputStream();
            try {
                outStream.write(data);
                outStream.flush();
            } finally {
                outStream.close();
            }
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                byte[] bs;
                try {
                    bs = Utils.readStream(inStream);
                } finally {
                    inStream.close();
                }
                String result = new String(bs);
                return new JsonObject(result);
            } else {
                throw new GetResultFromAPIFailedException("response is not 200, response:" + conn.getResponseCode());
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, StringHelper.newBuilder("MalformedURLException: ").append(e.toString()).toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, StringHelper.newBuilder("IOException: ").append(e.toString()).toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, StringHelper.newBuilder("other Exception: ").append(e.toString()).toString());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (!(AppContext.isNetworkAvailable())) {
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }

    /**
     * Blocks until the worker ends and returns -1 if it left the field unchanged; an interrupted
     * join is only logged and the field is read as it stands.
     */
    public int addSharedClient(final String deviceId) {
        addSharedClient = -1;
        AddSharedClientThread2 task = new AddSharedClientThread2(this, deviceId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return addSharedClient;
        }
    }

    /**
     * The lock object is handed to the worker and synchronized on before the result is read; null
     * means no update data was stored.
     */
    public JsonObject checkAppUpdate(final Object lock) {
        jsonCheckAPPUpdate = null;
        versionCode = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppUpdateChecker task = new AppUpdateChecker(this, lock);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            return jsonCheckAPPUpdate;
        }
    }

    /**
     * Same blocking pattern as addSharedClient, with deviceId and brokerId given to the worker; -1
     * means no result.
     */
    public int checkBrokerConsistency(String deviceId, int brokerId) {
        Log.d(TAG, "deviceId:" + deviceId);
        checkBrokerConsistency = -1;
        BrokerConsistencyChecker task = new BrokerConsistencyChecker(this, deviceId, brokerId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return checkBrokerConsistency;
        }
    }

    /**
     * Same blocking pattern; -1 means the worker stored no status.
     */
    public int checkClientStatus(final String appStatus) {
        clientStatus = -1;
        ClientStatusChecker task = new ClientStatusChecker(this, appStatus);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (appStatus) {
            return clientStatus;
        }
    }

    public JsonObject checkDeviceUpdate(final String deviceId) {
        // Every check writes APICheckUpdate.jsonCheckDeviceUpdate, so it runs through
        // APICheckUpdate.checkDeviceUpdate, under that class's lock.
        return jsonCheckDeviceUpdate = APICheckUpdate.checkDeviceUpdate(deviceId);
    }

    /**
     * Returns at once; the outcome arrives through listener from the worker thread.
     */
    public void deleteCloudStorageMessage(HashSet<Integer> msgIds, AccessResultListener listener) {
        new DeleteMessagesTask(this, msgIds, listener).start();
    }

    public int deleteSharedClient(final String deviceId, String clientId) {
        Log.d(TAG, "deviceId:" + deviceId);
        deleteSharedClient = -1;
        DeleteSharedClientThread task = new DeleteSharedClientThread(this, deviceId, clientId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return deleteSharedClient;
        }
    }

    public void deleteWechatUser(String deviceId, String wxDeviceId, AccessResultListener listener) {
        new DeleteWechatUserThread(this, deviceId, wxDeviceId, listener).start();
    }

    /**
     * Asks the server's time endpoint through a worker given readTimeout; a time still 0 after the
     * worker ends raises an error instead of being returned.
     */
    public long getTime(final Object lock, int readTimeout) throws GetResultFromAPIErrorException {
        time = 0;
        String url = StringHelper.concat(StringHelper.newBuilder("http://"), AppConfig.config_defaultManageServerURI,
                "/telraria-server-rest/api/time");
        ServerTimeFetcher task = new ServerTimeFetcher(this, lock, url, readTimeout);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            if (this.time == 0) {
                throw new GetResultFromAPIErrorException("the time get from server is 0");
            }
            return this.time;
        }
    }

    /**
     * beginIndex and count go to the worker unchanged; results arrive through listener.
     */
    public void getCloudStorageMessageList(String deviceId, int beginIndex, int count, AccessResultListener listener) {
        new CloudMessageListTask(this, deviceId, beginIndex, count, listener).start();
    }

    public void getCloudStorageState(String deviceId, AccessResultListener listener) {
        new CloudStorageStateQuery(this, deviceId, listener).start();
    }

    /**
     * The plaintext is the device clock in whole seconds as a decimal string, so calls within the
     * same second encrypt the same input.
     */
    public String getKey() throws GetResultFromAPIFailedException, GetResultFromAPIErrorException {
        long time = System.currentTimeMillis() / 1000;
        return AppEncryptor.encrypt("" + time);
    }

    /**
     * Same blocking pattern; null means the worker stored no list.
     */
    public JsonObject getSharedClientsList(final String deviceId) {
        jsonSharedClientList = null;
        SharedClientListTask task = new SharedClientListTask(this, deviceId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return jsonSharedClientList;
        }
    }

    public void getWechatSharedList(String deviceId, AccessResultListener listener) {
        new WechatSharedListTask(this, deviceId, listener).start();
    }

    /**
     * Loads AppConfig first so the client id and manage server address are current, then queries
     * the broker endpoint; deviceId is URL-encoded, while clientId and key are appended as they
     * are.
     */
    public JsonObject getWorkServer(final String deviceId) throws GetResultFromAPIErrorException,
            GetResultFromAPIFailedException, JsonException {
        AppConfig.getAppConfig(mContext);
        String uuid = AppConfig.getClientId();
        String key = getKey();
        String url = StringHelper.newBuilder("http://").append(AppConfig.config_defaultManageServerURI)
                .append("/telraria-server-rest/api/app/broker?").append("devId=").append(Uri.encode(deviceId))
                .append("&clientId=").append(uuid).append("&key=").append(key).toString();
        JsonObject json = getResultFromRestAPI(url);
        int errorCode = json.getInt("error_code");
        Log.d(TAG, StringHelper.newBuilder("[MQTT]get work server, json returned:")
                .append(json.toString()).toString());
        // An error_code of 0 returns the whole JSON; any other code becomes
        // GetResultFromAPIErrorException carrying error_message.
        if (errorCode == 0) {
            return json;
        } else {
            String errorMessage = json.get("error_message").toString();
            throw new GetResultFromAPIErrorException(errorMessage);
        }
    }

    public void setCloudStorageState(String deviceId, int state, AccessResultListener listener) {
        (new CloudStorageStateSetter(this, deviceId, state, listener)).start();
    }

    /**
     * Returns false unless the worker set setMasterOk to true.
     */
    public boolean setMasterClient(final String deviceId) {
        setMasterOk = false;
        SetMasterClientThread task = new SetMasterClientThread(this, deviceId);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return setMasterOk;
        }
    }

    /**
     * Same blocking pattern; both byte counts go to the worker with the ids, and -1 means no
     * result.
     */
    public int uploadDeviceDataTraffic(String deviceId, String terminalId, int xmppBytes, int normalBytes) {
        Log.d(TAG, "deviceId:" + deviceId);
        uploadDeviceDataTraffic = -1;
        DataTrafficUploader task = new DataTrafficUploader(this, deviceId, terminalId, xmppBytes, normalBytes);
        task.start();
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (deviceId) {
            return uploadDeviceDataTraffic;
        }
    }

    /**
     * Same as the single-argument GET except that the read timeout is the caller's value in
     * milliseconds and the connection is disconnected in the finally block.
     */
    public final JsonObject getResultFromRestAPI(String address, int timeout) throws GetResultFromAPIFailedException {
        URL rest_api_url;
        String data = null;

        HttpURLConnection conn = null;
        try {
            rest_api_url = new URL(address);
            conn = (HttpURLConnection) rest_api_url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                byte[] bs = Utils.readStream(inStream);
                data = new String(bs);
                return new JsonObject(data);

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
        if (!(AppContext.isNetworkAvailable())) {
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }

    public String getKey(int type) {
        long time = System.currentTimeMillis() / 1000;
        return AppEncryptor.encrypt("" + time);
    }

}
