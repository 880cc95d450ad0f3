package com.elsarix.extension.googleanalytics.controller;

import com.google.android.gms.analytics.Tracker;

/**
 * A tracker and the tracking ID it was created for.
 */
public class TrackerController
{
	public String trackingID;
	public Tracker tracker;
}
