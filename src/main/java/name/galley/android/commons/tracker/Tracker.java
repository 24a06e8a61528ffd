/*
 * Wraps a Google Analytics tracker so the app can record page views under one tracker ID, but only
 * while anonymous tracking is on. trackStartWithDeviceInfos starts the session through
 * startTracking and records the start pages. The trackActivity methods and dispatch then add page
 * views and send them. Every call that touches the underlying tracker catches RuntimeException and
 * logs it, so tracking failures never reach the caller.
 */
package name.galley.android.commons.tracker;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import name.galley.android.commons.info.InfoHelper;

public class Tracker {
	
	private boolean mAnonymousTrackingEnabled;
	private String mTrackerId;
	private GoogleAnalyticsTracker mTracker;
	private static final String LOG_TAG = "Tracker";
	
	/**
	 * The instance is only fetched here, not started; startTracking passes the tracker ID to it
	 * when reached through trackStartWithDeviceInfos or by turning tracking on.
	 */
	public Tracker(String trackerID, boolean  anonymousTrackingEnabled) {
		mTrackerId = trackerID;
		mAnonymousTrackingEnabled = anonymousTrackingEnabled;
		if (mAnonymousTrackingEnabled) {
			mTracker = GoogleAnalyticsTracker.getInstance();
		}
	}
	
	public void trackActivity(String page) {
		trackActivity(page, true);
	}
	
	/**
	 * Returns without effect when tracking is off or no tracker has been fetched. With
	 * forceDispatch false, the page view stays queued until a later dispatch call.
	 */
	public void trackActivity(String page, boolean forceDispatch) {
		if ((mTracker == null)||(!mAnonymousTrackingEnabled))
			return;
		
		try {
			mTracker.trackPageView(page);
			if (forceDispatch)
				mTracker.dispatch();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "trackActivity - Exception:" + re);
		}		

	}
	
	public void trackActivityWithDetail(String basePage, String detailedInfo) {
		trackActivityWithDetail(basePage, detailedInfo, true);
	}
	
	/**
	 * Records two page views, the base page and then base plus detail; for example "/news" and
	 * "fr" give "/news" and "/news/fr".
	 */
	public void trackActivityWithDetail(String basePage, String detailedInfo, boolean forceDispatch) {
		if ((mTracker == null)||(!mAnonymousTrackingEnabled))
			return;
		
		try {
			String detailedPageToTrack = basePage + "/" + detailedInfo;
			mTracker.trackPageView(basePage);
			mTracker.trackPageView(detailedPageToTrack);
			if (forceDispatch) 
				mTracker.dispatch();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "trackActivityWithgDetails - Exception:" + re);
		}		

	}

	public void dispatch() {
		if ((mTracker == null)||(!mAnonymousTrackingEnabled))
			return;
		
		try {
			mTracker.dispatch();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "dispatch - Exception:" + re);
		}
	}

	
	public void trackStartWithDeviceInfos(Context ctx) {
		trackStartWithDeviceInfos(ctx, true);
	}
	
	/**
	 * Only the flag is checked here, because startTracking fetches the tracker itself when it is
	 * null. Four pages follow: "/start", then the device model, OS release and app version under
	 * "/start/infos/".
	 */
	public void trackStartWithDeviceInfos(Context ctx, boolean forceDispatch) {
		if (!mAnonymousTrackingEnabled)
			return;

		try {
			String versionName = InfoHelper.getVersionName(ctx);
			startTracking(ctx);

			mTracker.trackPageView("/start");
			mTracker.trackPageView("/start/infos/device/" + Build.MODEL);
			mTracker.trackPageView("/start/infos/os/" + Build.VERSION.RELEASE);
			mTracker.trackPageView("/start/infos/version/" + versionName);
			
			if (forceDispatch)
				mTracker.dispatch();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "trackStartWithDeviceInfos - Exception:" + re);
		}	
	}
	
	/**
	 * Acts only on a change of state: turning off stops the session and drops the tracker, and
	 * turning on starts it with ctx. Passing the current value just reassigns the flag.
	 */
	public void setAnonymousTrackingEnabled(boolean anonymousTrackingEnabled, Context ctx) {
		if ((mAnonymousTrackingEnabled)&&(!anonymousTrackingEnabled)) {
			// disabling stats
			stopTracking();
			if (mTracker != null) 
				mTracker = null;
			Log.i(LOG_TAG, "Tracking disabled");
		} else if ((!mAnonymousTrackingEnabled)&&(anonymousTrackingEnabled)) {
			startTracking(ctx);
			Log.i(LOG_TAG, "Tracking enabled");
		}
		mAnonymousTrackingEnabled = anonymousTrackingEnabled;
	}
	
	public void stopTracking() {
		try {
			if (mTracker != null)
				mTracker.stop();
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "stopTracking - Exception:" + re);
		}					
	}
	
	public boolean isAnonymousTrackingEnabled() {
		return mAnonymousTrackingEnabled;
	}
	
	private void startTracking(Context ctx) {
		try {
			if (mTracker == null)
				mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.start(mTrackerId, ctx);
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "startTracking - Exception:" + re);
		}			
	}

}
