// Stand-in of Google Analytics' tracker, which no registry here serves: it holds its tracking ID.
package com.google.android.gms.analytics;

public class Tracker
{
	private final String _trackingId;

	Tracker( String $trackingId )
	{
		_trackingId = $trackingId;
	}
}
