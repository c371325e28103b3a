/*
 * Failure raised when an API cannot be reached or returns a non-200 status. It extends Throwable,
 * so catch (Exception) blocks let it pass.
 */
package com.telraria.smarthome.accessApi;

import com.telraria.smarthome.common.Log;

public class GetResultFromAPIFailedException extends Throwable {
    public static final long serialVersionUID = 1L;

    public static final String TAG = "GetResultFromAPIFailedException";

    public GetResultFromAPIFailedException(){}

    /**
     * Logs at debug level on every construction.
     */
    public GetResultFromAPIFailedException(String message){
        super(message);
        Log.d(TAG,message);
    }
}
