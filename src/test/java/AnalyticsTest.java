/*
 * Runs analytics calls through AirHostExample's call lines on a fresh host for each test. The
 * tests check what the functions return, read as strings, and count exact log messages under the
 * controller's tag. The referrer test sends the install-referrer broadcast through a host line.
 */
import static org.junit.Assert.*;

import com.elsarix.extension.googleanalytics.controller.GoogleAnalyticsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class AnalyticsTest
{
	private AirHostExample host = new AirHostExample();

	@Before
	public void start()
	{
		host.start();
	}

	/**
	 * Counts log entries under the controller's tag whose message equals $text exactly.
	 */
	private long logged( String $text )
	{
		return ShadowLog.getLogsForTag( GoogleAnalyticsController.TAG ).stream().filter( log -> log.msg.equals( $text ) ).count();
	}

	@Test
	public void getTrackerMakesOneTrackerPerID() throws Exception
	{
		assertEquals( "UA-1", host.call( "analytics getTracker UA-1" ).toString() );
		host.call( "analytics getTracker UA-1" );
		assertEquals( "UA-2", host.call( "analytics getTracker UA-2" ).toString() );
		// Three calls but two creations: the second UA-1 call reuses its tracker.
		assertEquals( 2, logged( "getTracker(): -- No tracker found creating new tracker" ) );
	}

	@Test
	public void dryRunAndOptOutAreKept() throws Exception
	{
		assertEquals( "false", host.call( "analytics isDryRunEnabled" ).toString() );
		host.call( "analytics setDryRun true" );
		assertEquals( "true", host.call( "analytics isDryRunEnabled" ).toString() );
		host.call( "analytics setAppOptOut true" );
		assertEquals( "true", host.call( "analytics getAppOptOut" ).toString() );
	}

	@Test
	public void dispatchCallsReachTheController() throws Exception
	{
		host.call( "analytics setLocalDispatchPeriod 30" );
		host.call( "analytics dispatchLocalHits" );
		assertEquals( 2, logged( "setLocalDispatchPeriod( 30 )" ) + logged( "dispatchLocalHits()" ) );
	}

	@Test
	public void installReferrerIsEmptyUntilThePlayStoreSendsIt() throws Exception
	{
		// Before any broadcast the referrer reads as an empty string.
		assertEquals( "", host.call( "analytics getInstallReferrer" ).toString() );
		host.call( "host referrer utm_source=test" );
		// The broadcast's referrer is stored by the receiver and read back here.
		assertEquals( "utm_source=test", host.call( "analytics getInstallReferrer" ).toString() );
	}
}
