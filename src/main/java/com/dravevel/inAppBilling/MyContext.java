package com.dravevel.inAppBilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context that MyExtension creates. ActionScript reaches AirCommand through it as
 * context.call("command", name, ...).
 */
public class MyContext extends FREContext 
{
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put( "command", new AirCommand() );
		return functions;
	}

	@Override
	public void dispose() 
	{
	}
}
