/*
 * Maps each function name to a lambda that forwards to call, which switches on the name, reads
 * arguments by position and wraps any value returned as an FREObject. The functions read the
 * controller field on every call, so they always reach the controller made by the latest
 * getFunctions. Exceptions, including missing or mistyped arguments, are logged and answered with
 * null.
 */
package com.elsarix.extension.googleanalytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.googleanalytics.controller.GoogleAnalyticsController;
import com.elsarix.extension.googleanalytics.util.FREUtils;
import com.elsarix.extension.googleanalytics.util.IEventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the controller over the context's activity and registers a function for each of its
 * jobs, under the job's name.
 */
public class GoogleAnalyticsContext extends FREContext implements IEventDispatcher
{
	public final static String TAG = GoogleAnalyticsContext.class.getSimpleName();
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The controller is built here from the context's activity; each call to getFunctions
		// replaces it.
		_controller = new GoogleAnalyticsController( getActivity(), this );
		
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		for (String name : new String[] { "getTracker", "dispatchLocalHits", "setLocalDispatchPeriod", "isDryRunEnabled",
				"setDryRun", "getAppOptOut", "setAppOptOut", "getInstallReferrer" })
		{
			// The lambda captures the loop's name, so this one call method serves all eight
			// functions.
			functions.put( name, ( context, args ) -> call( name, args ) );
		}
		return functions;
	}
	
	
	@Override
	public void dispose()
	{
	}
	
	
	/**
	 * Converts the arguments, runs the controller's job and converts its result; null for none.
	 */
	private FREObject call( String name, FREObject[] args )
	{
		try
		{
			switch (name)
			{
				// Only the tracking ID string goes back to ActionScript, not the tracker.
				case "getTracker": return FREObject.newObject( _controller.getTracker( args[0].getAsString() ).trackingID );
				case "dispatchLocalHits": _controller.dispatchLocalHits(); break;
				case "setLocalDispatchPeriod": _controller.setLocalDispatchPeriod( args[0].getAsInt() ); break;
				case "isDryRunEnabled": return FREObject.newObject( _controller.isDryRunEnabled() );
				case "setDryRun": _controller.setDryRun( args[0].getAsBool() ); break;
				case "getAppOptOut": return FREObject.newObject( _controller.getAppOptOut() );
				case "setAppOptOut": _controller.setAppOptOut( args[0].getAsBool() ); break;
				case "getInstallReferrer": return FREObject.newObject( _controller.getInstallReferrer() );
			}
		}
		catch (Exception e)
		{
			// Logged as "name: exception"; the function then returns null, as the setters do on
			// success.
			FREUtils.log( TAG, "%s: %s", name, e );
		}
		return null;
	}
	
	
	// PRIVATE /////////////////////////////////////////////////////////////
	
	private GoogleAnalyticsController	_controller;
	
}
