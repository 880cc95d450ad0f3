package com.elsarix.extension.googleanalytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The analytics extension's start, which the AIR runtime loads.
 */
public class GoogleAnalyticsExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}
	
	@Override
	public FREContext createContext( String contextType )
	{
		return new GoogleAnalyticsContext();
	}
	
	@Override
	public void dispose()
	{
	}
}
