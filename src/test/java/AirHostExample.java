import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;
import com.dravevel.inAppBilling.AirCommand;
import com.dravevel.inAppBilling.MyExtension;
import com.elsarix.extension.googleanalytics.GoogleAnalyticsExtension;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: does the AIR runtime's part for both extensions on Robolectric's device, then runs
 * the calls file that -Dcalls names. The tests use it as their host too.
 */
@RunWith( RobolectricTestRunner.class )
public class AirHostExample
{
	public Activity activity;
	/** The activity that the last call started, once launched. */
	public Activity launched;
	private Map<String, FREContext> _contexts = new HashMap<String, FREContext>();
	private Map<String, Map<String, FREFunction>> _functions = new HashMap<String, Map<String, FREFunction>>();

	@Before
	public void start()
	{
		ShadowLog.stream = System.out;
		// A new process for each test: no events, no billing helper.
		FREContext.EVENTS.clear();
		ReflectionHelpers.setStaticField( AirCommand.class, "_billing", null );
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		shadowOf( activity.getPackageManager() ).installPackage( playStore );
		bindStore( new PlayStore() );
		load( "billing", new MyExtension() );
		load( "analytics", new GoogleAnalyticsExtension() );
	}

	/** Makes $store the billing service that the Play Store app binds. */
	public void bindStore( IBinder $store )
	{
		Intent bind = new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" );
		shadowOf( activity.getApplication() ).setComponentNameAndServiceForBindServiceForIntent( bind, new ComponentName( "com.android.vending", "PlayStore" ), $store );
	}

	private void load( String $name, FREExtension $extension )
	{
		$extension.initialize();
		FREContext context = $extension.createContext( null );
		context.setActivity( activity );
		_contexts.put( $name, context );
		_functions.put( $name, context.getFunctions() );
	}

	@Test
	public void run() throws Exception
	{
		for ( String line : Files.readAllLines( Paths.get( System.getProperty( "calls" ) ) ) )
		{
			if ( line.isBlank() ) continue;
			System.out.println( "> " + line );
			System.out.println( "returned " + call( line ) );
		}
	}

	/**
	 * Runs one line: `EXTENSION FUNCTION ARGS...`, or a host line: `host ok` presses OK on the
	 * dialog shown, `host referrer R` sends the INSTALL_REFERRER broadcast, `host remove-store`
	 * takes the Play Store app off the device. Returns what the function returned.
	 */
	public FREObject call( String $line ) throws Exception
	{
		String[] words = $line.trim().split( " +" );
		FREObject result = null;
		if ( words[0].equals( "host" ) )
		{
			if ( words[1].equals( "ok" ) ) ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
			if ( words[1].equals( "referrer" ) ) activity.sendBroadcast( new Intent( "com.android.vending.INSTALL_REFERRER" ).putExtra( "referrer", words[2] ) );
			if ( words[1].equals( "remove-store" ) ) shadowOf( activity.getPackageManager() ).removePackage( "com.android.vending" );
		}
		else
		{
			FREObject[] args = new FREObject[ words.length - 2 ];
			for ( int i = 0; i < args.length; i++ ) args[ i ] = argument( words[ i + 2 ] );
			result = _functions.get( words[0] ).get( words[1] ).call( _contexts.get( words[0] ), args );
		}
		Intent started = shadowOf( activity.getApplication() ).getNextStartedActivity();
		if ( started != null )
		{
			launched = Robolectric.buildActivity( Class.forName( started.getComponent().getClassName() ).asSubclass( Activity.class ), started ).setup().get();
		}
		settle();
		return result;
	}

	/** true/false become Booleans, whole numbers ints, [a,b] a string array, the rest strings. */
	private FREObject argument( String $word ) throws Exception
	{
		if ( $word.equals( "true" ) || $word.equals( "false" ) ) return FREObject.newObject( Boolean.valueOf( $word ) );
		if ( $word.matches( "-?\\d+" ) ) return FREObject.newObject( Integer.valueOf( $word ) );
		if ( !$word.startsWith( "[" ) ) return FREObject.newObject( $word );
		String[] items = $word.substring( 1, $word.length() - 1 ).split( ",", -1 );
		FREArray array = FREArray.newArray( $word.equals( "[]" ) ? 0 : items.length );
		for ( int i = 0; i < array.getLength(); i++ ) array.setObjectAt( i, FREObject.newObject( items[ i ] ) );
		return array;
	}

	/** Runs the main thread's work until the billing threads are done and nothing is queued, at most 10 s. */
	public void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		do
		{
			shadowOf( Looper.getMainLooper() ).idle();
			Thread.sleep( 10 );
		}
		// Threads first: one that has ended has already posted its result, so the looper then shows it.
		while ( System.currentTimeMillis() < end && ( Thread.getAllStackTraces().keySet().stream().anyMatch( t -> t.getName().equals( "IabHelper" ) ) || !shadowOf( Looper.getMainLooper() ).isIdle() ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
