/*
 * Throwable that carries an API error message. The message constructor also writes that message to
 * the debug log under TAG; the no-argument one logs nothing. It extends Throwable directly, so
 * catch (Exception) blocks do not catch it.
 */
package com.telraria.smarthome.exception;

import com.telraria.smarthome.common.Log;

public class GetResultFromAPIErrorException extends Throwable
{
	public static final String TAG = "GetResultFromAPIErrorException";
	
	public static final long serialVersionUID = 1L;

	public GetResultFromAPIErrorException()
	{
	}

	/**
	 * Adds nothing to Throwable's behaviour and simply returns the message stored by the
	 * constructor, or null for the no-argument form.
	 */
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}

	public GetResultFromAPIErrorException(String detailMessage)
	{
		super(detailMessage);
		Log.d(TAG, detailMessage);
	}

}
