/*
 * Stand-in for the analytics library's tracker. The real library is served by no package registry
 * and reports to a remote usage-stats service; this one sends nothing anywhere. After start it keeps
 * the page views it is given, dispatch hands the kept ones on to the list of dispatched page views
 * and to the log, and stop ends the session.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String LOG_TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private String mAccountId;
	private final List<String> mPendingPageViews = new ArrayList<String>();
	private final List<String> mDispatchedPageViews = new ArrayList<String>();

	private GoogleAnalyticsTracker() {}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, Context ctx) {
		mAccountId = accountId;
		Log.i(LOG_TAG, "start - session started for " + accountId);
	}

	/**
	 * Page views are kept only while a session is started.
	 */
	public void trackPageView(String page) {
		if (mAccountId != null)
			mPendingPageViews.add(page);
	}

	public void dispatch() {
		for (String page : mPendingPageViews) {
			Log.i(LOG_TAG, "dispatch - " + mAccountId + " " + page);
		}
		mDispatchedPageViews.addAll(mPendingPageViews);
		mPendingPageViews.clear();
	}

	public void stop() {
		mAccountId = null;
		mPendingPageViews.clear();
		Log.i(LOG_TAG, "stop - session ended");
	}

	/**
	 * The page views that dispatch has handed on, oldest first.
	 */
	public List<String> getDispatchedPageViews() {
		return mDispatchedPageViews;
	}
}
