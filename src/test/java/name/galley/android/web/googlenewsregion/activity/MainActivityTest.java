/*
 * Drives the main screen through launch, a missing network, link clicks and page errors, the exit
 * menu item and usage stats. Each test sets the stored preferences or the network state before
 * calling launchMain, because the activity reads them while it starts. The network is switched
 * through the shadow connectivity manager. Dialogs, toasts, started intents and WebView calls are
 * read back from Robolectric's shadows.
 */
package name.galley.android.web.googlenewsregion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import name.galley.android.web.googlenewsregion.Preferences;
import name.galley.android.web.googlenewsregion.R;
import name.galley.android.web.googlenewsregion.Region;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The region code is appended to this prefix; for example, region "fr" gives PAGE_URL + "fr".
	 */
	private static final String PAGE_URL = "http://news.google.com/news/i?ned=";

	private Context mContext;
	private Preferences mPref;
	/**
	 * Holds the first active network seen, so that setConnected(true) can restore it after it has
	 * been set to null.
	 */
	private NetworkInfo mConnectedNetwork;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mPref = new Preferences(mContext);
		AppTestSupport.dispatchedPageViews().clear();
	}

	@Test
	public void launchWithSavedRegionLoadsItsPage() {
		// The region is stored before launch because the activity chooses what to load during
		// start-up.
		mPref.storeRegion(new Region("fr", "France"));
		MainActivity activity = AppTestSupport.launchMain().get();

		WebView webview = AppTestSupport.webview(activity);
		assertEquals(PAGE_URL + "fr", shadowOf(webview).getLastLoadedUrl());
		// The title is built from the region's label, here "France", not from its code.
		assertEquals("News Region : France", activity.getTitle().toString());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// Robolectric's WebView does not load pages, so the test calls onPageFinished itself; that
		// call must dismiss the progress dialog shown during the load.
		shadowOf(webview).getWebViewClient().onPageFinished(webview, PAGE_URL + "fr");
		assertFalse(progress.isShowing());
	}

	@Test
	@Config(qualifiers = "fr-rBE")
	public void launchWithNothingSavedUsesTheDeviceLocaleAndStoresIt() {
		MainActivity activity = AppTestSupport.launchMain().get();

		assertEquals(PAGE_URL + "fr_be", shadowOf(AppTestSupport.webview(activity)).getLastLoadedUrl());
		assertEquals("fr_be", mPref.getRegion().getCode());
	}

	@Test
	public void noNetworkWarningNoEndsTheActivity() {
		// The network is cut before launch so that the connectivity check made during start-up
		// fails.
		setConnected(false);
		MainActivity activity = AppTestSupport.launchMain().get();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.warning_no_connectivity),
				shadowOf(warning).getMessage().toString());
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Work posted by the dialog's button handler only runs once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkWarningYesOpensWirelessSettingsThenRetriesTheSavedRegion() {
		mPref.storeRegion(new Region("de", "Deutschland"));
		setConnected(false);
		MainActivity activity = AppTestSupport.launchMain().get();
		WebView webview = AppTestSupport.webview(activity);
		// A null last URL shows that nothing was loaded while the device was offline.
		assertNull(shadowOf(webview).getLastLoadedUrl());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// The positive button starts the wireless settings screen for a result.
		assertEquals("com.android.settings.WirelessSettings", settings.intent.getComponent().getClassName());

		setConnected(true);
		// The network is restored before the result arrives, and even a RESULT_CANCELED result
		// makes the activity retry the saved region "de".
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(PAGE_URL + "de", shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void noNetworkWarningYesWithoutWirelessSettingsKeepsTheAppRunning() {
		setConnected(false);
		// With checkActivities on, starting an activity that nothing resolves throws, as it would
		// on a device without a wireless settings screen; the activity must still not finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = AppTestSupport.launchMain().get();

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void linkOpensInAnotherAppAndPageErrorShowsToast() {
		MainActivity activity = AppTestSupport.launchMain().get();
		WebView webview = AppTestSupport.webview(activity);
		WebViewClient client = shadowOf(webview).getWebViewClient();

		// true means the WebView does not follow the link itself; the link goes out as an
		// ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(webview, "http://example.com/story"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/story", view.getDataString());

		// A host-lookup error while loading a page is reported to the user as a toast.
		client.onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://example.com/");
		assertEquals(mContext.getString(R.string.warning_page_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuExitEndsTheActivityAndDestroyKillsTheProcess() {
		ActivityController<MainActivity> controller = AppTestSupport.launchMain();

		// The menu item with id 4 only finishes the activity; the process is killed later, when
		// the activity is destroyed.
		shadowOf(controller.get()).clickMenuItem(4);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void usageStatsReachTheTrackerOnlyWhenEnabled() {
		mPref.storeRegion(new Region("it", "Italia"));
		shadowOf(AppTestSupport.launchMain().get()).clickMenuItem(2);
		// These four page views all reach the dispatched list, which shows that the tracker was
		// dispatched during start-up and again after the about menu item.
		assertTrue(AppTestSupport.dispatchedPageViews().contains("/start"));
		assertTrue(AppTestSupport.dispatchedPageViews().contains("/selectedRegion/auto//it"));
		assertTrue(AppTestSupport.dispatchedPageViews().contains("/displayNews//it"));
		assertTrue(AppTestSupport.dispatchedPageViews().contains("/menu/about"));

		AppTestSupport.dispatchedPageViews().clear();
		// Stats are turned off before the second launch, so neither its start-up nor the menu
		// click may dispatch anything.
		mPref.storeEnableAnonymousStats(false);
		shadowOf(AppTestSupport.launchMain().get()).clickMenuItem(2);
		assertTrue(AppTestSupport.dispatchedPageViews().isEmpty());
	}

	private void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectedNetwork == null)
			mConnectedNetwork = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(connected ? mConnectedNetwork : null);
	}
}
