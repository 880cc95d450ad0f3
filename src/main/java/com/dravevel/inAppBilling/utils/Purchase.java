package com.dravevel.inAppBilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase. Its JSON is the store's purchase data with "type" added: true for an in-app
 * product, false for a subscription.
 */
public class Purchase 
{
	String _sku;
	String _token;
	private String _originalJson;
	
	public Purchase( String $itemType, String $purchaseData ) throws JSONException 
	{
		JSONObject obj = new JSONObject( $purchaseData );
		_sku = obj.getString( "productId" );
		_token = obj.getString( "purchaseToken" );
		obj.put( "type", IabHelper.ITEM_TYPE_INAPP.equals( $itemType ) );
		_originalJson = obj.toString();
	}
	
	public String getOriginalJson() 
	{
		return _originalJson;
	}
}
