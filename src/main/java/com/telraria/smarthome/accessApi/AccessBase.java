/*
 * Static helpers that call a REST endpoint with GET or POST, read the body and parse it into a
 * JsonObject. A non-200 status throws GetResultFromAPIFailedException straight to the caller.
 * Other errors are logged and then turned into the same exception, with the message "no network"
 * or "access api error" depending on AppContext.isNetworkAvailable(). getKey encrypts the current
 * time in seconds. getTime starts a TimeFetchThread, joins it, and then reads the shared static
 * field time under the lock object it handed to that thread.
 */
package com.telraria.smarthome.accessApi;

import android.content.Context;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.AppEncryptor;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.JsonObject;
import unnamed.TimeFetchThread;

public class AccessBase {

    /**
     * Copied once when the class is loaded, so later changes to AppContext.mAppContext do not show
     * up here.
     */
    public static Context mContext = AppContext.mAppContext;
    public static final String TAG = "AccessBase";



    /**
     * Timeouts are in milliseconds. GetResultFromAPIFailedException extends Throwable rather than
     * Exception, so the non-200 exception thrown below skips every catch block and reaches the
     * caller unchanged, after finally disconnects.
     */
    public static JsonObject getResultFromRestAPI(String apiURILinked,int connectTimeout, int readTimeout) throws GetResultFromAPIFailedException{
        URL apiURL;
        HttpURLConnection conn = null;
        try {
            apiURL = new URL(apiURILinked);
            conn = (HttpURLConnection) apiURL.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("GET");
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // a failure.
            if(conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                byte[] bytes = Utils.readStream(inputStream);
                // Decodes the bytes with the platform default charset.
                String result = new String(bytes);
                JsonObject resultObject = new JsonObject(result);
                return resultObject;
            } else {
                throw new GetResultFromAPIFailedException("response is not 200, response:"+conn.getResponseCode());
            }
        }
        catch (MalformedURLException e) {
            Log.e(TAG,"MalformedURLException: "+e.toString());
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.e(TAG,"IOException: "+e.toString());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG,"other Exception: "+e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the successful return, which happens after the body
            // has been fully read.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after a caught exception; the message tells an offline device apart from
        // any other failure.
        if(!AppContext.isNetworkAvailable()){
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }
    public static JsonObject getResultFromRestAPI(String apiURILinked) throws GetResultFromAPIFailedException{
        // Default of 3000 ms for both the connect and the read timeout.
        return getResultFromRestAPI(apiURILinked,3000,3000);
    }

    public static String getKey() throws GetResultFromAPIFailedException, GetResultFromAPIErrorException {
        // Whole seconds since the epoch as a decimal string; for example, 1234567 ms becomes
        // "1234" before encryption.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        String key = AppEncryptor.encrypt(time);
        return key;
    }

    /**
     * Shared result slot for getTime, where 0 means no time was obtained.
     */
    public static long time;
    public static long getTime(String serverURI) throws GetResultFromAPIErrorException, GetResultFromAPIFailedException {
        // Cleared first so that a value from an earlier call cannot be returned.
        time = 0;
        final Object lock = new Object();
        String url = "http://"+serverURI+"/telraria-server-rest/api/time";
        TimeFetchThread task = new TimeFetchThread(lock,url);
        task.start();
        // wait for the fetch thread to store the server time
        try {
            task.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Locks the same object that was passed to the fetch thread.
        synchronized (lock){
            if(time==0){
                throw new GetResultFromAPIErrorException("the time get from server is 0");
            } else {
                return time;
            }
        }
    }
    public static long getTime() throws GetResultFromAPIErrorException, GetResultFromAPIFailedException {
        return getTime(AppConfig.config_defaultManageServerURI);
    }

    /**
     * A null data string throws NullPointerException here, before any connection is made.
     */
    public static JsonObject postJsonResultFromRestAPI(String apiURILinked,String data) throws GetResultFromAPIFailedException{
        byte[] bytes = null;
        try {
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postResultFromRestAPI(apiURILinked,bytes,"application/json","UTF-8");
    }

    /**
     * The connect timeout is fixed at 3000 ms and only the read timeout is a parameter. Error
     * handling matches the GET method: a non-200 status escapes the catch blocks, and other errors
     * become "no network" or "access api error".
     */
    public static JsonObject postResultFromRestAPI(String apiURILinked,int readTimeout,byte[] data,String contentType,String charset) throws GetResultFromAPIFailedException{
        URL apiURL;
        HttpURLConnection conn = null;
        try {
            apiURL = new URL(apiURILinked);
            conn = (HttpURLConnection) apiURL.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Produces, for example, "application/json; charset=UTF-8".
            conn.setRequestProperty("Content-Type", contentType+"; charset="+charset);
            // Length in bytes, not in characters; a null array throws here, which the generic
            // catch turns into a network-based error.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            // The body has to be written and closed before getResponseCode, because asking for the
            // status sends the request.
            OutputStream outStream = conn.getOutputStream();
            outStream.write(data);
            outStream.flush();
            outStream.close();
            if(conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                String result = new String(Utils.readStream(inputStream));
                JsonObject resultObject = new JsonObject(result);
                return resultObject;
            } else {
                throw new GetResultFromAPIFailedException("response is not 200, response:"+conn.getResponseCode());
            }
        }
        catch (MalformedURLException e) {
            Log.e(TAG,"MalformedURLException: "+e.toString());
            e.printStackTrace();
        }
        catch (IOException e) {
            Log.e(TAG,"IOException: "+e.toString());
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e(TAG,"other Exception: "+e.toString());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if(!AppContext.isNetworkAvailable()){
            throw new GetResultFromAPIFailedException("no network");
        } else {
            throw new GetResultFromAPIFailedException("access api error");
        }
    }
    public static JsonObject postResultFromRestAPI(String apiURILinked,byte[] data,String contentType,String charset) throws GetResultFromAPIFailedException{
        // Default read timeout of 3000 ms.
        return postResultFromRestAPI(apiURILinked,3000,data,contentType,charset);
    }
}
