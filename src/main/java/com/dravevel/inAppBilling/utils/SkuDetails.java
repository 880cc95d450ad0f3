package com.dravevel.inAppBilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store gives them: productId, type, price, title, description.
 */
public class SkuDetails 
{
	private JSONObject _json;
	
	public SkuDetails( String $json ) throws JSONException 
	{
		_json = new JSONObject( $json );
	}
	
	public JSONObject toJsonObj() 
	{
		return _json;
	}
	
	@Override
	public String toString() 
	{
		return "SkuDetails:" + _json;
	}
}
