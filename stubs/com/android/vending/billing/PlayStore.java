// Stand-in of the Google Play store's billing service, which can't be had here. It answers unpaid:
// it supports in-app products and subscriptions, gives the details of the catalogue's products
// (stubs/store-catalog.json), owns no purchases, refuses to consume, and every buy is cancelled.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public int isBillingSupported( int $apiVersion, String $packageName, String $type )
	{
		return RESULT_OK;
	}

	public Bundle getSkuDetails( int $apiVersion, String $packageName, String $type, Bundle $skusBundle ) throws RemoteException
	{
		ArrayList<String> asked = $skusBundle.getStringArrayList( "ITEM_ID_LIST" );
		ArrayList<String> details = new ArrayList<String>();
		try
		{
			// Details come from a local JSON file read relative to the working directory rather
			// than from the store, and a missing or malformed file surfaces as RemoteException.
			JSONArray catalog = new JSONArray( new String( Files.readAllBytes( Paths.get( "stubs/store-catalog.json" ) ), "UTF-8" ) );
			for ( int i = 0; i < catalog.length(); i++ )
			{
				JSONObject product = catalog.getJSONObject( i );
				if ( $type.equals( product.getString( "type" ) ) && asked.contains( product.getString( "productId" ) ) ) details.add( product.toString() );
			}
		}
		catch ( Exception e )
		{
			throw new RemoteException( "store catalogue unreadable: " + e );
		}
		Bundle answer = answer( RESULT_OK );
		answer.putStringArrayList( "DETAILS_LIST", details );
		return answer;
	}

	public Bundle getBuyIntent( int $apiVersion, String $packageName, String $sku, String $type, String $developerPayload ) throws RemoteException
	{
		return answer( RESULT_USER_CANCELED );
	}

	public Bundle getPurchases( int $apiVersion, String $packageName, String $type, String $continuationToken ) throws RemoteException
	{
		Bundle answer = answer( RESULT_OK );
		answer.putStringArrayList( "INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>() );
		answer.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", new ArrayList<String>() );
		answer.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>() );
		return answer;
	}

	public int consumePurchase( int $apiVersion, String $packageName, String $purchaseToken ) throws RemoteException
	{
		return RESULT_ITEM_NOT_OWNED;
	}

	protected static Bundle answer( int $responseCode )
	{
		Bundle answer = new Bundle();
		answer.putInt( "RESPONSE_CODE", $responseCode );
		return answer;
	}
}
