/*
 * Registers itself as AirCommand.PURCHASE_ACTIVITY and starts the helper's purchase flow with the
 * SKU, type, request code and payload from its intent. The store's answer comes back to
 * onActivityResult, which passes it to the helper. The helper then calls the listener here, which
 * fetches the purchase info or dispatches onPurchaseFailed and finishes in both cases.
 */
package com.dravevel.inAppBilling.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravevel.inAppBilling.AirCommand;
import com.dravevel.inAppBilling.MyExtension;

/**
 * Started by AirCommand's doPayment: runs one purchase through the store's purchase flow, reports
 * its outcome and finishes.
 */
public class MyPurchase extends Activity 
{
	@Override
	protected void onCreate( Bundle $savedInstanceState ) 
	{
		super.onCreate( $savedInstanceState );
		AirCommand.PURCHASE_ACTIVITY = this;
		
		Intent intent = getIntent();
		final String sku = intent.getStringExtra( "SKU" );
		// TYPE true is an in-app product, false a subscription.
		String itemType = intent.getBooleanExtra( "TYPE", true ) ? IabHelper.ITEM_TYPE_INAPP : IabHelper.ITEM_TYPE_SUBS;
		
		// The request code defaults to 0; the helper accepts only a result with the same code.
		AirCommand.billing().launchPurchaseFlow( this, sku, itemType, intent.getIntExtra( "REQUEST_CODE", 0 ), new IabHelper.OnIabPurchaseFinishedListener() 
		{
			public void onIabPurchaseFinished( IabResult $result, Purchase $purchase ) 
			{
				if ( $result.isSuccess() ) 
				{
					AirCommand.getPurchaseInfo( sku );
				}
				else 
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync( "onPurchaseFailed", $result.getMessage() );
				}
				finish();
			}
		}, intent.getStringExtra( "PAYLOAD" ));
	}
	
	
	@Override
	protected void onActivityResult( int $requestCode, int $resultCode, Intent $data ) 
	{
		// The returned boolean is dropped, so a result for another request code is ignored.
		AirCommand.billing().handleActivityResult( $requestCode, $resultCode, $data );
	}
}
