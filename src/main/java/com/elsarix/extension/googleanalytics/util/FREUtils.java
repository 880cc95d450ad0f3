package com.elsarix.extension.googleanalytics.util;

import android.util.Log;

public class FREUtils
{
	/**
	 * Formats the message with String.format and logs it under the tag.
	 */
	public static void log( String tag, String format, Object... args )
	{
		Log.d( tag, String.format( format, args ) );
	}
}
