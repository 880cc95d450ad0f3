/*
 * Binds the store's billing service and wraps its calls. startSetup connects, checks in-app and
 * subscription support, and stores the service that the other calls need, so it must have
 * connected first. Inventory queries page through owned purchases per item type, keep those whose
 * signature verifies against the key given at construction, and can add product details into one
 * Inventory. The purchase flow stores its request code, item type and listener in fields, so the
 * later handleActivityResult call can match the result, verify it and report it.
 */
package com.dravevel.inAppBilling.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import nativeTestInAppBilling.ExConsts;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, API version 3. Queries and consumes run on a
 * thread named "IabHelper"; every listener is called on the main thread.
 */
public class IabHelper 
{
	/**
	 * Store response code for success; IabResult.isSuccess compares against it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Code for failures found in this class rather than answered by the store: unavailable
	 * service, remote exceptions, failed verification or parsing.
	 */
	public static final int IABHELPER_ERROR = -1000;
	/**
	 * Item types sent to the store; Purchase turns ITEM_TYPE_INAPP into its JSON "type" true.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	
	
	/////////////////////////////////////////////////////////////////////
	// listeners
	
	public interface OnIabSetupFinishedListener 
	{
		void onIabSetupFinished( IabResult result );
	}
	
	public interface QueryInventoryFinishedListener 
	{
		void onQueryInventoryFinished( IabResult result, Inventory inventory );
	}
	
	public interface QueryInventoryFinishedListener2 
	{
		/**
		 * Like the first listener, but also given the SKU that was passed to the query, so the
		 * caller can tell which request finished.
		 */
		void onQueryInventoryFinished2( IabResult result, Inventory inventory, String sku );
	}
	
	public interface OnConsumeFinishedListener 
	{
		void onConsumeFinished( Purchase purchase, IabResult result );
	}
	
	public interface OnIabPurchaseFinishedListener 
	{
		void onIabPurchaseFinished( IabResult result, Purchase purchase );
	}
	
	
	/////////////////////////////////////////////////////////////////////
	// private
	
	private static final int API_VERSION = 3;
	
	/**
	 * The application context of the one passed in; binding and the package name of every store
	 * call go through it.
	 */
	private Context						_context;
	/**
	 * Base64 X.509 public key, decoded again by verified() on each check.
	 */
	private String						_base64Key;
	/**
	 * Null until the service connects, and again after a disconnect or dispose.
	 */
	private IInAppBillingService		_service;
	private ServiceConnection			_connection;
	/**
	 * Set only in setup; queryInventory reads subscriptions as well as in-app items when it is
	 * true.
	 */
	private boolean						_subscriptionsSupported;
	private boolean						_debugLog;
	private String						_debugTag;
	/**
	 * Posts listener calls from the worker threads onto the main looper.
	 */
	private Handler						_mainHandler = new Handler( Looper.getMainLooper() );
	/**
	 * These three are set by launchPurchaseFlow and read by handleActivityResult; starting a
	 * second flow before the first returns overwrites them.
	 */
	private int							_requestCode;
	private String						_purchaseType;
	private OnIabPurchaseFinishedListener	_purchaseListener;
	
	
	public IabHelper( Context $context, String $base64Key ) 
	{
		_context = $context.getApplicationContext();
		_base64Key = $base64Key;
	}
	
	
	public void enableDebugLogging( boolean $enable, String $tag ) 
	{
		_debugLog = $enable;
		_debugTag = $tag;
	}
	
	
	public void startSetup( final OnIabSetupFinishedListener $listener ) 
	{
		// On connect, in-app support is checked first and subscriptions only after that succeeds;
		// setup then reports the in-app check's code.
		_connection = new ServiceConnection() 
		{
			public void onServiceConnected( ComponentName $name, IBinder $binder ) 
			{
				_service = IInAppBillingService.Stub.asInterface( $binder );
				String packageName = _context.getPackageName();
				
				try 
				{
					int response = _service.isBillingSupported( API_VERSION, packageName, ITEM_TYPE_INAPP );
					// The && short-circuits, so with a failed in-app check the subscription check
					// is skipped and the flag is set false.
					_subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK && _service.isBillingSupported( API_VERSION, packageName, ITEM_TYPE_SUBS ) == BILLING_RESPONSE_RESULT_OK;
					// The result carries only the in-app code, so a failed subscription check
					// still reports "Setup successful." with subscriptions off.
					$listener.onIabSetupFinished( new IabResult( response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported." ) );
				}
				catch ( RemoteException e ) 
				{
					$listener.onIabSetupFinished( new IabResult( IABHELPER_ERROR, "RemoteException while setting up in-app billing." ) );
				}
			}
			
			public void onServiceDisconnected( ComponentName $name ) 
			{
				_service = null;
			}
		};
		
		Intent intent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// Limits the bind to the Play Store package, so only its service answers the action.
		intent.setPackage( "com.android.vending" );
		
		// A failed bind calls the listener at once, synchronously; a successful one calls it later
		// from onServiceConnected.
		if ( !_context.bindService( intent, _connection, Context.BIND_AUTO_CREATE ) ) 
		{
			$listener.onIabSetupFinished( new IabResult( IABHELPER_ERROR, "Billing service unavailable on device." ) );
		}
	}
	
	
	public boolean subscriptionsSupported() 
	{
		return _subscriptionsSupported;
	}
	
	
	public void dispose() 
	{
		// Unbinds only if setup ran; clearing the connection makes a second dispose do nothing.
		if ( _connection != null ) _context.unbindService( _connection );
		_connection = null;
		_service = null;
	}
	
	
	public void queryInventoryAsync( boolean $querySkuDetails, QueryInventoryFinishedListener $listener ) 
	{
		queryInventoryAsync( $querySkuDetails, null, $listener );
	}
	
	
	public void queryInventoryAsync( boolean $querySkuDetails, QueryInventoryFinishedListener2 $listener, String $sku ) 
	{
		// Adapts the two-argument callback: the lambda captures $sku and hands it back with the
		// result.
		queryInventoryAsync( $querySkuDetails, null, ( result, inventory ) -> $listener.onQueryInventoryFinished2( result, inventory, $sku ) );
	}
	
	
	/**
	 * Reads the owned purchases, in-app and, where supported, subscriptions; with $querySkuDetails
	 * also the details of the owned SKUs and of $moreSkus.
	 */
	public void queryInventoryAsync( boolean $querySkuDetails, List<String> $moreSkus, QueryInventoryFinishedListener $listener ) 
	{
		// Each call starts its own thread; the inventory is filled there and reaches the listener
		// only through the main handler.
		new Thread( () -> 
		{
			Inventory inventory = new Inventory();
			IabResult result = queryInventory( $querySkuDetails, $moreSkus, inventory );
			_mainHandler.post( () -> $listener.onQueryInventoryFinished( result, inventory ) );
		}, "IabHelper" ).start();
	}
	
	
	public void consumeAsync( Purchase $purchase, OnConsumeFinishedListener $listener ) 
	{
		new Thread( () -> 
		{
			IabResult result = consume( $purchase );
			_mainHandler.post( () -> $listener.onConsumeFinished( $purchase, result ) );
		}, "IabHelper" ).start();
	}
	
	
	/**
	 * Asks the store for a buy intent and starts it for a result, which $activity hands to
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow( Activity $activity, String $sku, String $itemType, int $requestCode, OnIabPurchaseFinishedListener $listener, String $payload ) 
	{
		// Stored before the store call, so handleActivityResult can match the result of the
		// activity started below.
		_requestCode = $requestCode;
		_purchaseType = $itemType;
		_purchaseListener = $listener;
		
		try 
		{
			Bundle buy = _service.getBuyIntent( API_VERSION, _context.getPackageName(), $sku, $itemType, $payload );
			int response = buy.getInt( "RESPONSE_CODE" );
			
			// A refused buy intent is reported here, synchronously, with the store's code, and no
			// activity is started.
			if ( response != BILLING_RESPONSE_RESULT_OK ) 
			{
				$listener.onIabPurchaseFinished( new IabResult( response, "Unable to buy item, response: " + response ), null );
				return;
			}
			
			PendingIntent buyIntent = buy.getParcelable( "BUY_INTENT" );
			// Opens the store's purchase screen; its result comes back to $activity's
			// onActivityResult with $requestCode.
			$activity.startIntentSenderForResult( buyIntent.getIntentSender(), $requestCode, new Intent(), 0, 0, 0 );
		}
		catch ( Exception e ) 
		{
			// Any exception, for example from a service not yet connected or a missing BUY_INTENT,
			// is reported as IABHELPER_ERROR with no purchase.
			$listener.onIabPurchaseFinished( new IabResult( IABHELPER_ERROR, "Unable to launch the purchase flow: " + e ), null );
		}
	}
	
	
	/**
	 * Reads the purchase data and signature of the purchase flow's result, verifies them as the
	 * inventory query does, and calls the purchase listener. False when the request is not the
	 * purchase flow's.
	 */
	public boolean handleActivityResult( int $requestCode, int $resultCode, Intent $data ) 
	{
		// Results with other request codes are left to the caller.
		if ( $requestCode != _requestCode ) return false;
		
		// No data at all counts as a failure; data without RESPONSE_CODE counts as OK.
		int response = $data == null ? IABHELPER_ERROR : $data.getIntExtra( "RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK );
		Purchase purchase = null;
		// Kept unless both codes are OK; e.g. RESULT_CANCELED (0) with data lacking RESPONSE_CODE
		// gives "Purchase failed, result code: 0, response: 0".
		IabResult result = new IabResult( IABHELPER_ERROR, "Purchase failed, result code: " + $resultCode + ", response: " + response );
		
		if ( $resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK ) 
		{
			try 
			{
				// Uses the item type saved by launchPurchaseFlow for the purchase's type flag.
				purchase = verified( _purchaseType, $data.getStringExtra( "INAPP_PURCHASE_DATA" ), $data.getStringExtra( "INAPP_DATA_SIGNATURE" ) );
				if ( purchase == null ) result = new IabResult( IABHELPER_ERROR, "Signature verification failed." );
				else result = new IabResult( BILLING_RESPONSE_RESULT_OK, "Success" );
			}
			catch ( Exception e ) 
			{
				// Reached for a JSONException from Purchase, e.g. data lacking productId or
				// purchaseToken.
				result = new IabResult( IABHELPER_ERROR, "Failed to parse purchase data." );
			}
		}
		
		// The stored listener is called directly, on the thread that delivered the activity
		// result.
		_purchaseListener.onIabPurchaseFinished( result, purchase );
		return true;
	}
	
	
	
	/////////////////////////////////////////////////////////////////////
	// private functions
	
	private IabResult queryInventory( boolean $querySkuDetails, List<String> $moreSkus, Inventory $inventory ) 
	{
		// The type list follows setup's subscription check; before setup only in-app items are
		// read.
		String[] types = _subscriptionsSupported ? new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS } : new String[] { ITEM_TYPE_INAPP };
		
		try 
		{
			for ( String type : types ) 
			{
				ArrayList<String> skus = new ArrayList<String>();
				int response = queryPurchases( type, $inventory, skus );
				
				// Details are fetched per type, for the owned SKUs of that type plus the extra
				// SKUs; the first non-OK response stops the loop, so later types are not read.
				if ( response == BILLING_RESPONSE_RESULT_OK && $querySkuDetails ) 
				{
					// The extra SKUs are added for every type, so with subscriptions on they are
					// asked for both as inapp and as subs.
					if ( $moreSkus != null ) skus.addAll( $moreSkus );
					response = querySkuDetails( type, skus, $inventory );
				}
				
				if ( response != BILLING_RESPONSE_RESULT_OK ) return new IabResult( response, "Error refreshing inventory, response: " + response );
			}
			
			return new IabResult( BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful." );
		}
		catch ( Exception e ) 
		{
			return new IabResult( IABHELPER_ERROR, "Error refreshing inventory: " + e );
		}
	}
	
	
	/**
	 * Puts the owned purchases of $type that verify into $inventory and their SKUs into $skus.
	 */
	private int queryPurchases( String $type, Inventory $inventory, List<String> $skus ) throws RemoteException, JSONException 
	{
		// Null asks for the first page; the store returns a token while more pages remain.
		String continuationToken = null;
		
		do 
		{
			Bundle owned = _service.getPurchases( API_VERSION, _context.getPackageName(), $type, continuationToken );
			int response = owned.getInt( "RESPONSE_CODE" );
			// A failing page returns at once; purchases from earlier pages stay in the inventory.
			if ( response != BILLING_RESPONSE_RESULT_OK ) return response;
			
			ArrayList<String> purchaseData = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
			ArrayList<String> signatures = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
			
			// Data and signature lists are paired by index, so they must match in length and
			// order.
			for ( int i = 0; i < purchaseData.size(); i++ ) 
			{
				Purchase purchase = verified( $type, purchaseData.get( i ), signatures.get( i ) );
				if ( purchase != null ) 
				{
					// A SKU found twice keeps the last purchase in the map but appears twice in
					// $skus.
					$inventory._purchaseMap.put( purchase._sku, purchase );
					$skus.add( purchase._sku );
				}
			}
			
			continuationToken = owned.getString( "INAPP_CONTINUATION_TOKEN" );
		}
		while ( continuationToken != null );
		
		return BILLING_RESPONSE_RESULT_OK;
	}
	
	
	private int querySkuDetails( String $type, ArrayList<String> $skus, Inventory $inventory ) throws RemoteException, JSONException 
	{
		// Nothing owned of this type and no extra SKUs: the store is not asked.
		if ( $skus.isEmpty() ) return BILLING_RESPONSE_RESULT_OK;
		
		Bundle query = new Bundle();
		query.putStringArrayList( "ITEM_ID_LIST", $skus );
		Bundle details = _service.getSkuDetails( API_VERSION, _context.getPackageName(), $type, query );
		int response = details.getInt( "RESPONSE_CODE" );
		if ( response != BILLING_RESPONSE_RESULT_OK ) return response;
		
		for ( String json : details.getStringArrayList( "DETAILS_LIST" ) ) 
		{
			SkuDetails skuDetails = new SkuDetails( json );
			// Details are keyed by the productId in their own JSON.
			$inventory._skuMap.put( skuDetails.toJsonObj().getString( "productId" ), skuDetails );
		}
		
		return BILLING_RESPONSE_RESULT_OK;
	}
	
	
	private IabResult consume( Purchase $purchase ) 
	{
		try 
		{
			// The store consumes by token; the SKU only goes into the message.
			int response = _service.consumePurchase( API_VERSION, _context.getPackageName(), $purchase._token );
			return new IabResult( response, ( response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku " ) + $purchase._sku );
		}
		catch ( RemoteException e ) 
		{
			return new IabResult( IABHELPER_ERROR, "RemoteException while consuming sku " + $purchase._sku );
		}
	}
	
	
	/**
	 * The purchase, when its signature verifies against the key given to init (SHA1withRSA) or
	 * ExConsts.IGNORE_SECURITY is set; else null.
	 */
	private Purchase verified( String $type, String $purchaseData, String $signature ) throws JSONException 
	{
		// Starts from the flag, and the |= below can only add to it, so with IGNORE_SECURITY set
		// every purchase passes whatever its signature.
		boolean verified = ExConsts.IGNORE_SECURITY;
		
		// Any exception while decoding, parsing the key or verifying, such as a null or malformed
		// signature, is swallowed and leaves verified as it was.
		try 
		{
			Signature check = Signature.getInstance( "SHA1withRSA" );
			check.initVerify( KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( Base64.decode( _base64Key, Base64.DEFAULT ) ) ) );
			check.update( $purchaseData.getBytes( "UTF-8" ) );
			verified |= check.verify( Base64.decode( $signature, Base64.DEFAULT ) );
		}
		catch ( Exception e ) 
		{
		}
		
		if ( !verified ) log( "Purchase signature verification FAILED: " + $purchaseData );
		// Purchase parses the data, so malformed JSON still throws JSONException to the caller
		// after a good signature.
		return verified ? new Purchase( $type, $purchaseData ) : null;
	}
	
	
	private void log( String $message ) 
	{
		// Logs only when enabled with enableDebugLogging.
		if ( _debugLog ) Log.d( _debugTag, $message );
	}
}
