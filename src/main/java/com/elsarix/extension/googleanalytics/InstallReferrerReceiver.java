package com.elsarix.extension.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the Play Store's install referrer where GoogleAnalyticsController.getInstallReferrer
 * reads it: the "dtga" preferences, under "dtga_referrer".
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		context.getSharedPreferences( "dtga", Context.MODE_PRIVATE ).edit().putString( "dtga_referrer", intent.getStringExtra( "referrer" ) ).commit();
	}
}
