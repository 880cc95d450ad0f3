/*
 * Each createContext builds a new MyContext and keeps it in static AS3_CONTEXT, which billing code
 * uses to send status events; dispose releases and clears it.
 */
package com.dravevel.inAppBilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension 
{
	public static FREContext AS3_CONTEXT;
	
	@Override
	public void initialize() 
	{
	}

	@Override
	public FREContext createContext( String $contextType ) 
	{
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose() 
	{
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}

}
