// Stand-in of Google Analytics, which no registry here serves: one instance per application,
// holding what is set. It has no hits to send: nothing here tracks.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics _instance;

	private Context _application;
	private int _localDispatchPeriod;
	private boolean _dryRun;
	private boolean _appOptOut;

	public static synchronized GoogleAnalytics getInstance( Context $context )
	{
		Context application = $context.getApplicationContext();
		if ( _instance == null || _instance._application != application )
		{
			_instance = new GoogleAnalytics();
			_instance._application = application;
		}
		return _instance;
	}

	public Tracker newTracker( String $trackingId )
	{
		return new Tracker( $trackingId );
	}

	public void dispatchLocalHits()
	{
	}

	public void setLocalDispatchPeriod( int $seconds )
	{
		_localDispatchPeriod = $seconds;
	}

	public boolean isDryRunEnabled()
	{
		return _dryRun;
	}

	public void setDryRun( boolean $dryRun )
	{
		_dryRun = $dryRun;
	}

	public boolean getAppOptOut()
	{
		return _appOptOut;
	}

	public void setAppOptOut( boolean $optOut )
	{
		_appOptOut = $optOut;
	}
}
