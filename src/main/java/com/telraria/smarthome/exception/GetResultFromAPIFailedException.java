/*
 * Throwable for a failed API result. The message constructor logs its text under TAG, and the
 * empty constructor logs nothing. Because it extends Throwable rather than Exception, catch
 * (Exception) blocks skip it.
 */
package com.telraria.smarthome.exception;

import com.telraria.smarthome.common.Log;

public class GetResultFromAPIFailedException extends Throwable
{
	public static final String TAG = "GetResultFromAPIFailedException";
	
	public static final long serialVersionUID = 1L;

	public GetResultFromAPIFailedException()
	{
	}

	public GetResultFromAPIFailedException(String detailMessage)
	{
		super(detailMessage);
		Log.d(TAG, detailMessage);
	}

}
