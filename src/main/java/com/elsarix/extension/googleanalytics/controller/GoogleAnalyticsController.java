package com.elsarix.extension.googleanalytics.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elsarix.extension.googleanalytics.util.FREUtils;
import com.elsarix.extension.googleanalytics.util.IEventDispatcher;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

/**
 * Keeps one TrackerController per tracking ID. Each tracker is created from the GoogleAnalytics
 * instance bound to the activity passed in here.
 */
public class GoogleAnalyticsController
{
	public final static String TAG = GoogleAnalyticsController.class.getSimpleName();
	
	
	/**
	 * Only the activity is kept. The tracker list starts empty and grows through getTracker.
	 */
	public GoogleAnalyticsController( Activity activity, IEventDispatcher dispatcher  )
	{
		_activity = activity;
		_trackers = new ArrayList<TrackerController>();
	}
	
	
	/**
	 * Returns the tracker for the given tracking ID, creating it if needed
	 */
	public TrackerController getTracker( String trackingID )
	{
		FREUtils.log( TAG, "getTracker( %s )", trackingID );
		
		TrackerController tracker = null;
		// Matching uses String.equals, so it is exact and case-sensitive. The loop does not stop
		// at the first match, so the last matching entry wins.
		for (TrackerController t : _trackers)
		{
			FREUtils.log( TAG, "getTracker(): t.trackingID=%s", t.trackingID );
			if (t.trackingID.equals( trackingID ))
			{
				tracker = t;
			}
		}
		
		if (tracker == null)
		{
			FREUtils.log( TAG, "getTracker(): -- No tracker found creating new tracker" );
			tracker = new TrackerController();
			tracker.trackingID = trackingID;
			// The new tracker is added to the list, so later calls with the same ID reuse it
			// instead of creating another.
			tracker.tracker = GoogleAnalytics.getInstance( _activity ).newTracker( trackingID );
			
			_trackers.add( tracker );
		}
		
		return tracker;
	}
	
	
	/**
	 * Dispatch any queued hits as soon as possible.
	 */
	public void dispatchLocalHits()
	{
		FREUtils.log( TAG, "dispatchLocalHits()" );
		
		GoogleAnalytics.getInstance( _activity ).dispatchLocalHits();
	}
	
	
	/**
	 * Set the interval for hit dispatching.
	 */
	public void setLocalDispatchPeriod( int seconds )
	{
		FREUtils.log( TAG, "setLocalDispatchPeriod( %d )", seconds );
		GoogleAnalytics.getInstance( _activity ).setLocalDispatchPeriod( seconds );
	}
	
	
	/**
	 * Checks if dry run is enabled
	 */
	public boolean isDryRunEnabled()
	{
		FREUtils.log( TAG, "isDryRunEnabled()" );
		return GoogleAnalytics.getInstance( _activity ).isDryRunEnabled();
	}
	
	
	/**
	 * Set whether the installation is in dry run (prototype) mode. 
	 * In dry run mode, Google Analytics will operate normally except 
	 * that it will not send hits to Google Analytics.
	 */
	public void setDryRun( boolean dryRun )
	{
		FREUtils.log( TAG, "setDryRun( %b )", dryRun );
		GoogleAnalytics.getInstance( _activity ).setDryRun( dryRun );
	}
	
	
	/**
	 * Determines whether the application has opted out of tracking.
	 */
	public boolean getAppOptOut()
	{
		boolean optOut = GoogleAnalytics.getInstance( _activity ).getAppOptOut();
		FREUtils.log( TAG, "getAppOptOut()=%b", optOut );
		return optOut;
	}
	

	/**
	 * Enables or disables tracking for this application.
	 */
	public void setAppOptOut( boolean optOut )
	{
		FREUtils.log( TAG, "setAppOptOut( %b )", optOut );
		GoogleAnalytics.getInstance( _activity ).setAppOptOut( optOut );
	}
	
	
	
	/**
	 * Reads the install referrer stored in our shared preferences object,
	 * or an empty string if none is present.
	 */
	public String getInstallReferrer()
	{
		// The empty-string default is returned both when the key is absent and when reading
		// throws.
		String referrer = "";
		try
		{
			// Reads the private "dtga" preferences under the key "dtga_referrer". A referrer is
			// only found if it was written under this same file and key.
			SharedPreferences settings = _activity.getSharedPreferences( "dtga", Context.MODE_PRIVATE );
			referrer = settings.getString( "dtga_referrer", "" );
			
			FREUtils.log( TAG, "getInstallReferrer()=%s", referrer );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return referrer;
	}
	
	
	// PRIVATE /////////////////////////////////////////////////////////////
	
	private Activity						_activity;
	private ArrayList<TrackerController>	_trackers;
	
}
