/*
 * Gives the activity tests three shared steps: start the main screen through its full start-up
 * lifecycle, reach the WebView it shows, and read the tracker singleton's list of dispatched page
 * views.
 */
package name.galley.android.web.googlenewsregion.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the main screen as the launcher does and reads what it shows. */
final class AppTestSupport {

	static ActivityController<MainActivity> launchMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static WebView webview(Activity activity) {
		// The WebView is taken to be the first child of the content frame.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static List<String> dispatchedPageViews() {
		return GoogleAnalyticsTracker.getInstance().getDispatchedPageViews();
	}
}
