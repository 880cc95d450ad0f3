/*
 * Bridges ActionScript calls to Google Play in-app billing. call() reads a command name and either
 * starts an asynchronous IabHelper query or launches the MyPurchase activity, returning null or a
 * Boolean. The listener fields receive the results and report them as status events on
 * MyExtension.AS3_CONTEXT. A successful init stores the shared static IabHelper, which
 * getPurchases, consume and getPurchaseInfo need. doPayment records the billing type; the purchase
 * lookup reads it, and _currProductInfo tells the consume listeners whether they finish a purchase
 * or a standalone consume.
 */
package com.dravevel.inAppBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.inAppBilling.utils.IabHelper;
import com.dravevel.inAppBilling.utils.IabResult;
import com.dravevel.inAppBilling.utils.Inventory;
import com.dravevel.inAppBilling.utils.MyPurchase;
import com.dravevel.inAppBilling.utils.Purchase;
import com.dravevel.inAppBilling.utils.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import nativeTestInAppBilling.ExConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCommand implements FREFunction 
{
	/////////////////////////////////////////////////////////////////////
	// private
	
	private Activity					_flashActivity;
	/**
	 * Set once the notice dialog is shown; together with isDialogClicked it makes doPayment refuse
	 * until OK is pressed.
	 */
	private boolean 					isDialogCalled = false;
	private boolean 					isDialogClicked = false;
	/**
	 * Built once and reused for every payment, so each request clears the previous extras first.
	 */
	private Intent 						_purchaseIntent;
	/**
	 * Static so getPurchaseInfo and billing() can reach it; null until setup succeeds with Play
	 * present, and again after toDispose.
	 */
	private static IabHelper 			_billing;
	/**
	 * Refreshed on every call() so the static getPurchaseInfo can reach this instance's listeners;
	 * null until call() has run once.
	 */
	private static AirCommand			_thisReference;
	/**
	 * Type sent with the latest doPayment; toGetPurchasesInfo consumes right after purchase only
	 * when it is 1.
	 */
	private int							_currBillingType;
	/**
	 * Purchase JSON held while a post-purchase consume runs; non-null tells the consume listeners
	 * to report purchase events rather than consume events.
	 */
	private JSONObject 					_currProductInfo;
	private String 						_currProductID;
	public static Activity 				PURCHASE_ACTIVITY;
	
	// product IDs sent by ActionScript; used to look up each product's
	// details in the inventory returned from Google Play
	private ArrayList<String>			_productIDs;
	
	
	
	/**
	 * Non-cancelable, so only the OK button sets isDialogClicked and releases doPayment.
	 */
	private void showTestVersionDialog()
	{
		// initializing alert builder
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( _flashActivity );
		
		dialogBuilder.setTitle("ANE DEMO VERSION");
		dialogBuilder.setMessage("You are using a demo version of this extension! www.extension-vendor.example");
		dialogBuilder.setCancelable(false);
		
		// OK Button
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				isDialogClicked = true;
			}
		});
		
		AlertDialog myAlert = dialogBuilder.create();
		myAlert.show();
		
		isDialogCalled = true;
	}
	
	
	
	
	// call
	public FREObject call ( FREContext $context, FREObject[] $params )
	{
		_thisReference = this;
		
		// Argument 0 is always the command name; the meaning of the later arguments depends on the
		// command.
		String command = Conversions.AS3toJavaString( $params[0] );
		FREObject result = null;
		
		_flashActivity = $context.getActivity();
		
		if (_purchaseIntent == null)
		{
			_purchaseIntent = new Intent( _flashActivity.getApplicationContext(), MyPurchase.class );
		}
		
		
		// Enum.valueOf throws IllegalArgumentException for any name outside commands, so
		// ActionScript must send one of those exact names.
		switch( commands.valueOf( command ) )
		{
			case isTestVersion:
				showTestVersionDialog();
				break;
				
				
			case init:
				// Arguments for init: 1 is the key handed to IabHelper, 2 the product ID array, 3
				// the debug flag.
				ExConsts.IGNORE_SECURITY = false;
				ExConsts.DEBUGGING = Conversions.AS3toJavaBoolean( $params[3] );
				_productIDs = Conversions.AS3toJavaArray_type_String( $params[2] );
				
				toInit( _flashActivity, Conversions.AS3toJavaString( $params[1] ) );
				break;
				
			case dispose:
				toDispose();
				break;
				
			case getPurchases:
				// Needs a successful init, since _billing is null before it; the result arrives in
				// toGetPurchases.
				_billing.queryInventoryAsync( true, toGetPurchases );
				break;
				
			case doPayment:
				// Returns false while the dialog still waits for OK, otherwise true once the
				// activity has been started.
				if ( isDialogCalled == true && isDialogClicked == false )
				{
					result = Conversions.JavatoAS3Boolean( false );
				}
				else
				{
					_purchaseIntent.replaceExtras(( Bundle )null );
					
					int billingType = Conversions.AS3toJavaInteger( $params[1] );
					
					// Types 0 and 1 send the same extras; a value outside 0 to 2 adds neither TYPE
					// nor REQUEST_CODE, only SKU and PAYLOAD.
					switch( billingType )
					{
						case 0:
						case 1:
							_purchaseIntent.putExtra("TYPE", true);
							_purchaseIntent.putExtra("REQUEST_CODE", 10001);
							break;
						
						case 2:
							_purchaseIntent.putExtra("TYPE", false);
							_purchaseIntent.putExtra("REQUEST_CODE", 10002);
							break;
					}
					
					_purchaseIntent.putExtra("SKU", Conversions.AS3toJavaString( $params[2] ));
					_purchaseIntent.putExtra("PAYLOAD", Conversions.AS3toJavaString( $params[3] ));
					
					_currProductID = Conversions.AS3toJavaString( $params[2] );
					// Read later by toGetPurchasesInfo to choose between reporting success and
					// consuming first.
					_currBillingType = billingType;
					
					_flashActivity.startActivity( _purchaseIntent );
					
					result = Conversions.JavatoAS3Boolean( true );
				}
				
				break;
				
				
			case consume:
				// Argument 1 is the SKU; with no purchase in flight _currProductInfo is null, so
				// the outcome goes out as onConsumeSuccess or onConsumeFailed.
				_billing.queryInventoryAsync( true, toGetPurchasesThenConsumeOne, Conversions.AS3toJavaString( $params[1] ));
				break;
		}
		
		return result;
	}
	

	
	/**
	 * Looks up the purchase for $sku and hands it to toGetPurchasesInfo; needs call() to have run
	 * and init to have succeeded.
	 */
	public static void getPurchaseInfo( String $sku )
	{
		_billing.queryInventoryAsync( true, _thisReference.toGetPurchasesInfo, $sku );
	}
	
	
	
	// private commands
	private enum commands
	{
		isTestVersion,
		init,
		dispose,
		getPurchases,
		doPayment,
		consume
	}
	
	
	
	// private functions
	private void toInit( Activity $activity, String $key )
	{
		// A helper that is already set makes init a no-op, so repeated init calls start no second
		// setup.
		if ( _billing == null ) 
		{
			final IabHelper billing = new IabHelper( $activity, $key );
			
			billing.startSetup( new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished( IabResult result ) 
				{
					if ( result.isSuccess() == true ) 
					{
						if ( isGooglePlayAvailable() == true )
						{
							// Assigned only after setup succeeds and Play is found;
							// isSubscriptionsSupported reads _billing, so this must come before
							// that check.
							_billing = billing;
							_billing.enableDebugLogging( ExConsts.DEBUGGING, "IN_APP_BILLING" );
							
							if ( isSubscriptionsSupported() == true ) 
							{
								// Asks for details of the IDs passed to init; the answer arrives
								// in mGotInventoryListenerForProductDetails.
								_billing.queryInventoryAsync( true, _productIDs, mGotInventoryListenerForProductDetails );
							}
							else
							{
								MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "User is not eligible for subscriptions or maybe she's not logged into the device with her gmail account!");
								toDispose();
							}
						}
						else
						{
							MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "Google Play App is not found!");
							toDispose();
						}
					}
					else
					{
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", result.getMessage());
						toDispose();
					}
				}
			});
		}
	}
	
	
	private void toDispose()
	{
		if ( _billing != null )
		{
			_billing.dispose();
			// Cleared so a later init passes the null check and builds a new helper.
			_billing = null;
		}
	}
	
	
	private boolean isGooglePlayAvailable()
	{
		boolean result = false;
		
		// Scans installed packages for either Play store package name and stops at the first
		// match.
		final PackageManager pkManager = _flashActivity.getPackageManager();
		List<PackageInfo> packages = pkManager.getInstalledPackages( PackageManager.GET_UNINSTALLED_PACKAGES )	;
		
		for ( PackageInfo packageInfo : packages ) 
		{
			if ( packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.android.vending") )
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private boolean isSubscriptionsSupported()
	{
		return ( _billing.subscriptionsSupported() );
	}
	
	
	public static IabHelper billing()
	{
		return _billing;
	}
	
	
	
	/////////////////////////////////////////////////////////////////////
	// listeners
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListenerForProductDetails = new IabHelper.QueryInventoryFinishedListener() 
	{
		// Adds one JSON object per requested ID that has details and skips the rest; for IDs [a,
		// b] with only a known, onInitSuccess carries an array of one, and with none known
		// onInitFail is sent.
		public void onQueryInventoryFinished( IabResult result, Inventory inventory ) 
		{
			if ( result.isFailure() ) 
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", result.getMessage());
			}
			else
			{
				JSONArray jsonArr = new JSONArray();
				
				for ( int i = 0; i < _productIDs.size(); i++ ) 
				{
					SkuDetails productDetails = inventory.getSkuDetails( _productIDs.get( i ));
					
					if ( ExConsts.DEBUGGING == true ) Log.i( "IN_APP_BILLING", "----------------------------");
					
					if ( productDetails != null )
					{
						jsonArr.put( productDetails.toJsonObj() );
						
						if ( ExConsts.DEBUGGING == true ) Log.i( "IN_APP_BILLING", productDetails.toString() );
					}
					else
					{
						if ( ExConsts.DEBUGGING == true ) Log.i( "IN_APP_BILLING", "BAD PRODUCT ID!" );
					}
				}
				
				if ( ExConsts.DEBUGGING == true ) Log.i( "IN_APP_BILLING", "----------------------------");
				
				if ( jsonArr.length() < 1 )
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "No product match found on server!");
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitSuccess", jsonArr.toString() );
				}
			}
		}
	};
	
	
	IabHelper.QueryInventoryFinishedListener toGetPurchases = new IabHelper.QueryInventoryFinishedListener()
	{
		// Derives billingType from the purchase JSON's boolean "type": true gives 0, false gives
		// 2, so 1 never appears here; a purchase whose JSON fails to parse or lacks "type" is
		// logged and left out.
		public void onQueryInventoryFinished( IabResult $result, Inventory $inventory )
		{
			if ( $result.isFailure() )
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseQueryFailed", $result.getMessage());
			}
			else
			{
				List<Purchase> allPurchases = $inventory.getAllPurchases();
				
				JSONArray jsonArr = new JSONArray();
				
				for ( int i = 0; i < allPurchases.size(); i++ )
				{
					Purchase currPurchase = allPurchases.get( i );
					
					try 
					{
						JSONObject obj = new JSONObject( currPurchase.getOriginalJson() );
						if ( obj.getBoolean("type") == true )
						{
							obj.put( "billingType", 0 );
						}
						else
						{
							obj.put( "billingType", 2 );
						}
						jsonArr.put( obj );
					} 
					catch ( JSONException e ) 
					{
						e.printStackTrace();
					}
				}
				
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseQuerySuccess", jsonArr.toString() );
			}
			
		}
	};
	
	
	
	IabHelper.QueryInventoryFinishedListener2 toGetPurchasesInfo = new IabHelper.QueryInventoryFinishedListener2()
	{
		// With billing type 1 the purchase JSON is kept and a consume query follows; any other
		// type sends onPurchaseSuccess at once and clears the stored purchase state.
		public void onQueryInventoryFinished2( IabResult $result, Inventory $inventory, String $sku )
		{
			if ( $result.isFailure() )
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", $result.getMessage());
			}
			else
			{
				Purchase purchase = $inventory.getPurchase( $sku );
				
				if ( purchase != null )
				{
					try 
					{
						_currProductInfo = new JSONObject( purchase.getOriginalJson() );
						_currProductInfo.put( "billingType", _currBillingType );
						
						if ( _currBillingType == 1 )
						{
							_billing.queryInventoryAsync( true, toGetPurchasesThenConsumeOne, $sku );
						}
						else
						{
							MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccess", _currProductInfo.toString());
							_currProductInfo = null;
							_currProductID = null ;
						}
					}
					catch ( JSONException e ) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", "purchaseNotFound");
				}
			}
			
		}
	};
	
	
	
	IabHelper.QueryInventoryFinishedListener2 toGetPurchasesThenConsumeOne = new IabHelper.QueryInventoryFinishedListener2()
	{
		// Re-queries inventory and consumes the purchase for $sku; if the query fails during a
		// purchase flow, the purchase is reported as onPurchaseSuccessPartially instead of a
		// consume failure.
		public void onQueryInventoryFinished2( IabResult $result, Inventory $inventory, String $sku )
		{
			if ( $result.isFailure() )
			{
				if ( _currProductInfo == null )
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeFailed", $result.getMessage());
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccessPartially", _currProductInfo.toString());
					_currProductInfo = null;
					_currProductID = null ;
				}
			}
			else
			{
				Purchase purchase = $inventory.getPurchase( $sku );
				
				if ( purchase != null )
				{
					_billing.consumeAsync( purchase, onConsumeFinished );
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", "purchaseNotFound");
				}
			}
			
		}
	};
	
	
	
	IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener()
	{
		// Null _currProductInfo means a standalone consume (onConsumeSuccess or onConsumeFailed);
		// non-null means a purchase flow (onPurchaseSuccess, or onPurchaseSuccessPartially if
		// consuming failed), after which the purchase state is cleared.
		public void onConsumeFinished( Purchase $purchase, IabResult $result)
		{
			if ( $result.isSuccess() )
			{
				if ( _currProductInfo == null )
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeSuccess", "");
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccess", _currProductInfo.toString());
					_currProductInfo = null;
					_currProductID = null ;
				}
			}
			else
			{
				if ( _currProductInfo == null )
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeFailed", $result.getMessage());
				}
				else
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccessPartially", _currProductInfo.toString());
					_currProductInfo = null;
					_currProductID = null ;
				}
			}
		}
	};
		
}
