/*
 * Runs billing commands through AirHostExample against a store stub and checks the events they
 * dispatch, in order. PaidStore replaces the default stub: it signs purchases with its own key
 * pair, so init can be given the matching public key and signature checks pass or fail on purpose.
 * Purchase results are fed to the launched activity by hand, and settle waits for the billing
 * threads and runs the listeners they post.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.adobe.fre.FREContext;
import com.android.vending.billing.PlayStore;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class BillingTest
{
	private AirHostExample host = new AirHostExample();
	/**
	 * The list the host clears in start, so each test sees only its own events; index 0 is the
	 * first init's.
	 */
	private List<String> events = FREContext.EVENTS;

	@Before
	public void start()
	{
		host.start();
	}

	@Test
	public void initReportsTheCatalogueProductsOrWhyNot() throws Exception
	{
		host.call( "billing command init KEY [gold_coins,vip_monthly,unknown_sku] false" );
		host.call( "billing command dispose" );
		host.call( "billing command init OTHERKEY [unknown_sku] false" );
		host.call( "billing command dispose" );
		// With the Play Store package gone, the last init fails before reaching the store.
		host.call( "host remove-store" );
		host.call( "billing command init KEY [gold_coins] false" );
		// Of the three requested SKUs two come back, so unknown_sku is not in the stub's
		// catalogue.
		JSONArray products = new JSONArray( events.get( 0 ).replace( "onInitSuccess ", "" ) );
		assertEquals( 2, products.length() );
		assertEquals( "vip_monthly", products.getJSONObject( 1 ).getString( "productId" ) );
		assertEquals( Arrays.asList( "onInitFail No product match found on server!", "onInitFail Google Play App is not found!" ), events.subList( 1, 3 ) );
	}

	@Test
	public void unpaidStoreHasNothingToListOrConsume() throws Exception
	{
		host.call( "billing command init KEY [gold_coins] false" );
		host.call( "billing command getPurchases" );
		host.call( "billing command consume gold_coins" );
		// Index 0 is init's success; the stub owns nothing, so the list is empty and consuming
		// reports purchaseNotFound.
		assertEquals( Arrays.asList( "onPurchaseQuerySuccess []", "onRareErrorOccured purchaseNotFound" ), events.subList( 1, 3 ) );
	}

	@Test
	public void paymentWaitsForTheDemoDialogThenFailsUnpaid() throws Exception
	{
		host.call( "billing command init KEY [gold_coins] false" );
		host.call( "billing command isTestVersion" );
		// False while the dialog is up; after host ok presses its OK button, the second call
		// returns true and starts the purchase activity.
		assertEquals( "false", host.call( "billing command doPayment 0 gold_coins payload" ).toString() );
		host.call( "host ok" );
		assertEquals( "true", host.call( "billing command doPayment 0 gold_coins payload" ).toString() );
		// The default stub refuses the buy intent with response 1, which launchPurchaseFlow
		// reports synchronously and MyPurchase dispatches.
		assertEquals( "onPurchaseFailed Unable to buy item, response: 1", events.get( 1 ) );
		// The listener finishes the activity after a failure too.
		assertTrue( host.launched.isFinishing() );
	}

	@Test
	public void paidGetPurchasesListsTheVerifiedOnesWithTheirBillingType() throws Exception
	{
		PaidStore store = new PaidStore();
		store.own( "inapp", "gold_coins", true );
		store.own( "subs", "vip_monthly", true );
		// Signed over other data, so verification drops remove_ads from the list.
		store.own( "inapp", "remove_ads", false );
		host.call( "billing command init " + store.publicKey() + " [gold_coins] false" );
		host.call( "billing command getPurchases" );
		String listed = events.get( 1 );
		// In the listed JSON, billingType is 0 for the inapp purchase and 2 for the subscription,
		// next to Purchase's type flag.
		assertTrue( listed, listed.contains( "\"gold_coins\",\"purchaseToken\":\"token-gold_coins\",\"type\":true,\"billingType\":0}" ) );
		assertTrue( listed, listed.contains( "\"vip_monthly\",\"purchaseToken\":\"token-vip_monthly\",\"type\":false,\"billingType\":2}" ) );
		assertFalse( listed.contains( "remove_ads" ) );
	}

	@Test
	public void paidPurchaseOfTypeOneIsConsumedThenReported() throws Exception
	{
		PaidStore store = new PaidStore();
		host.call( "billing command init " + store.publicKey() + " [gold_coins] false" );
		assertEquals( "true", host.call( "billing command doPayment 1 gold_coins payload" ).toString() );
		// Owned only after the flow started, so the purchase exists when the result arrives.
		String[] bought = store.own( "inapp", "gold_coins", true );
		// 10001 must equal the request code MyPurchase gave the helper, or handleActivityResult
		// ignores the result.
		shadowOf( host.launched ).callOnActivityResult( 10001, Activity.RESULT_OK, new Intent().putExtra( "INAPP_PURCHASE_DATA", bought[ 1 ] ).putExtra( "INAPP_DATA_SIGNATURE", bought[ 2 ] ) );
		// Waits for the consume thread and runs the listeners it posts.
		host.settle();
		// Empty because consumePurchase removed the purchase by its token.
		assertTrue( store.owned.isEmpty() );
		assertEquals( 1, new JSONObject( events.get( 1 ).replace( "onPurchaseSuccess ", "" ) ).getInt( "billingType" ) );
	}

	/** A paid store, for the tests alone: it owns the purchases it is given, signed with its key pair. */
	private class PaidStore extends PlayStore
	{
		/**
		 * A new RSA key pair per store; init is given its public half.
		 */
		private KeyPair keys = KeyPairGenerator.getInstance( "RSA" ).generateKeyPair();
		private List<String[]> owned = new ArrayList<String[]>();

		PaidStore() throws Exception
		{
			// Binding in the constructor makes this store the one the test's later init connects
			// to.
			host.bindStore( this );
		}

		String publicKey()
		{
			return Base64.encodeToString( keys.getPublic().getEncoded(), Base64.NO_WRAP );
		}

		/** Owns $sku as { type, purchase data, signature }; a bad signature signs other data. */
		String[] own( String $type, String $sku, boolean $goodSignature ) throws Exception
		{
			// The data holds only productId and purchaseToken, which is all Purchase parses.
			String data = new JSONObject().put( "productId", $sku ).put( "purchaseToken", "token-" + $sku ).toString();
			Signature signer = Signature.getInstance( "SHA1withRSA" );
			signer.initSign( keys.getPrivate() );
			signer.update( ( $goodSignature ? data : "other" ).getBytes( "UTF-8" ) );
			String[] purchase = { $type, data, Base64.encodeToString( signer.sign(), Base64.NO_WRAP ) };
			owned.add( purchase );
			return purchase;
		}

		@Override
		public Bundle getPurchases( int $apiVersion, String $packageName, String $type, String $continuationToken )
		{
			// Returns every owned purchase of the asked type in one page with no continuation
			// token, so queryPurchases reads it once.
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for ( String[] purchase : owned )
			{
				if ( purchase[ 0 ].equals( $type ) )
				{
					data.add( purchase[ 1 ] );
					signatures.add( purchase[ 2 ] );
				}
			}
			Bundle answer = answer( RESULT_OK );
			answer.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", data );
			answer.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", signatures );
			return answer;
		}

		@Override
		public Bundle getBuyIntent( int $apiVersion, String $packageName, String $sku, String $type, String $developerPayload )
		{
			Bundle answer = answer( RESULT_OK );
			// An immutable PendingIntent to an empty intent; the test then delivers the purchase
			// result by hand.
			answer.putParcelable( "BUY_INTENT", PendingIntent.getActivity( RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE ) );
			return answer;
		}

		@Override
		public int consumePurchase( int $apiVersion, String $packageName, String $purchaseToken )
		{
			// Matches the token inside the stored data string; nothing matched gives
			// RESULT_ITEM_NOT_OWNED.
			return owned.removeIf( purchase -> purchase[ 1 ].contains( $purchaseToken ) ) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}
}
