package com.dravevel.inAppBilling.utils;

/**
 * The outcome of a billing operation: the store's response code (0 for success, negative for the
 * helper's own errors) and a message.
 */
public class IabResult 
{
	private int _response;
	private String _message;
	
	public IabResult( int $response, String $message ) 
	{
		_response = $response;
		_message = $message;
	}
	
	public String getMessage() 
	{
		return _message;
	}
	
	public boolean isSuccess() 
	{
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure() 
	{
		return !isSuccess();
	}
}
