/*
 * Error raised for unusable API results. It extends Throwable rather than Exception, so catch
 * (Exception) does not catch it, and it must be caught by its own type or declared.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.common.Log;

public class GetResultFromAPIErrorException extends Throwable {
    public static final long serialVersionUID = 1L;

    public static final String TAG = "GetResultFromAPIErrorException";

    @Override
    public String getMessage(){
        return super.getMessage();
    }

    public GetResultFromAPIErrorException(){}

    /**
     * Logs the message each time one is created, even if the caller later handles it.
     */
    public GetResultFromAPIErrorException(String message){
        super(message);
        Log.d(TAG,message);
    }
}
