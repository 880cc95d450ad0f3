// Stand-in of the Adobe AIR runtime's Java API: the host gives the activity and reads the events.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class FREContext
{
	/** Every status event dispatched, as "code level", for the host to read. */
	public static final List<String> EVENTS = new Vector<String>();

	private Activity _activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	public void setActivity( Activity $activity )
	{
		_activity = $activity;
	}

	public void dispatchStatusEventAsync( String $code, String $level )
	{
		System.out.println( "event " + $code + " " + $level );
		EVENTS.add( $code + " " + $level );
	}
}
