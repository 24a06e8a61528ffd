/*
 * Hosts a full-screen WebView that loads the mobile news page for one region code. On create, it
 * registers a location listener that saves the country of each location fix, starts the tracker,
 * loads the saved or detected region, and runs RegionManager.forceInit on a background thread. The
 * only page load happens in openGoogleNewsPage, which either shows the page or offers the wireless
 * settings. Both the region picker and the settings screen report back through onActivityResult,
 * which leads into openGoogleNewsPage again. The dialog callbacks and the WebView clients share
 * myloadingDialog, which is non-null only while a page load is showing progress.
 */
package name.galley.android.web.googlenewsregion.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import name.galley.android.commons.tracker.Tracker;
import name.galley.android.web.googlenewsregion.Preferences;
import name.galley.android.web.googlenewsregion.R;
import name.galley.android.web.googlenewsregion.Region;
import name.galley.android.web.googlenewsregion.RegionManager;

public class MainActivity extends Activity {

	/**
	 * The two request codes tell onActivityResult which started activity has returned.
	 */
	private static final int REQUEST_ACTIVATE_NETWOK = 1;
	private static final int REQUEST_CODE_SELECT_REGION = 0;
	private static final String LOG_TAG = "MainActivity";

	private static final String NEWS_GOOGLE_COM_HOST = "news.google.com";
	private static final String NEWS_GOOGLE_COM_URL = "http://"
			+ NEWS_GOOGLE_COM_HOST + "/news/i?ned=";

	final LocationListener locationListener = new MyLocationListener();

	private static final int MENU_SELECT_REGION = 0;
	private static final int MENU_AUTO_REGION = 1;
	private static final int MENU_ABOUT = 2;
	private static final int MENU_PREFERENCES = 3;
	private static final int MENU_EXIT = 4;

	private WebView webview;

	private static final int ID_DIALOG_PROGRESS = 0;
	ProgressDialog myloadingDialog;
	
	private Tracker mTracker;
	private Preferences mPref;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPref = new Preferences(this);
		// Request location updates
		try {
			// If registration throws, the error is logged and startup goes on without location
			// updates.
			RegionManager.getInstance().requestLocationUpdate(this,
					locationListener);
		} catch (RuntimeException re) {
			Log.e(LOG_TAG,
					"Main Activity - unable to requestLocationUpdate :" + re);
		}

		boolean isAnonymousStatsEnabled = mPref.isAnonymousStatsEnabled();
		// The stats flag is read once here; onStart reads it again so a change made in the
		// preferences screen applies on return.
		mTracker = new Tracker("UA-00000000-0", isAnonymousStatsEnabled);
		Log.e(LOG_TAG,"onCreate isAnonymousStatsEnabled = " + isAnonymousStatsEnabled);
		mTracker.trackStartWithDeviceInfos(this);
		
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);

		// Progress values from the page load feed the horizontal bar; they are dropped when no
		// dialog is being shown.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (myloadingDialog != null) {
					myloadingDialog.setProgress(progress);
				}
			}
		});

		final Activity activity = this;
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String message = getString(R.string.warning_page_not_found);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

			}

			public void onPageFinished(WebView view, String url) {
				Log.i(LOG_TAG, "onPageFinished");
				// The dialog is dismissed after each finished page, and clearing the field stops
				// later progress callbacks from touching it.
				dismissDialog(ID_DIALOG_PROGRESS);
				myloadingDialog = null;
				super.onPageFinished(view, url);

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(LOG_TAG, "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}

			// Returning true stops the WebView from following the link itself, so every tapped
			// link opens in whichever app handles ACTION_VIEW for that URI.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are never opened in the webview: launch another
				// Activity that handles URLs
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});

		setContentView(webview);

		// Read preferred region and open webpage
		autoSelectRegion(true);

		Runnable runForceInit = new Runnable() {

			public void run() {
				RegionManager.getInstance().forceInit(MainActivity.this);
			}

		};
		// forceInit runs off the UI thread so onCreate returns without waiting for it.
		new Thread(runForceInit).start();
		
	}

	@Override
	protected void onStart() {
		boolean isAnonymousStatsEnabled = mPref.isAnonymousStatsEnabled();
		mTracker.setAnonymousTrackingEnabled(isAnonymousStatsEnabled,this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.e(LOG_TAG,"onDestroy");
		mTracker.stopTracking();
		if ((myloadingDialog != null) && (myloadingDialog.isShowing())) {
			myloadingDialog.dismiss();
			myloadingDialog = null;
		}
		super.onDestroy();
		// Killing the app's own process after super.onDestroy also ends the forceInit thread and
		// the location updates registered in onCreate.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void autoSelectRegion(final boolean useSavedRegion) {
		Region region = RegionManager.getInstance().autoSelectRegion(this,
				useSavedRegion);
		// A null region means nothing is tracked and no page is loaded.
		if (region != null) {
			mTracker.trackActivityWithDetail("/selectedRegion/auto/",region.getCode());
			openGoogleNewsPage(region);
		}
	}

	private void openGoogleNewsPage(Region region) {
		String editionlabel = RegionManager
				.getInstance().getBestEditionLabel(region);
		// Check connectivity
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// Only a CONNECTED active network counts; a network that is still connecting, or no
		// network at all, leads to the alert.
		if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
			// Connected
			showDialog(ID_DIALOG_PROGRESS);

			String editionCode = region.getCode();
			// The region is saved only when its page is actually loaded, so a region chosen while
			// offline is not stored.
			mPref.storeRegion(region);
			String appTitle = getResources().getString(R.string.app_name);
			setTitle(appTitle + " : " + editionlabel);
			mTracker.trackActivityWithDetail("/displayNews/", editionCode);
			webview.loadUrl(NEWS_GOOGLE_COM_URL + editionCode);
		} else {
			String warning = getString(R.string.warning_no_connectivity);

			// No connctivity
			Log.e(LOG_TAG, "No connectivity - Creating alert dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must choose: yes opens the wireless
			// settings, and no closes this activity.
			builder.setMessage(warning).setCancelable(false).setPositiveButton(
			android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ComponentName toLaunch = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
						if (toLaunch != null) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setComponent(toLaunch);
							try {
								// The return from the settings screen arrives in onActivityResult
								// with REQUEST_ACTIVATE_NETWOK. If the settings cannot be opened,
								// the error is logged and the dialog is still dismissed.
								MainActivity.this.startActivityForResult(intent,REQUEST_ACTIVATE_NETWOK);
							} catch (ActivityNotFoundException | SecurityException e) {
								Log.e(LOG_TAG, "Wireless settings cannot be opened", e);
							}
							dialog.dismiss();
						}
						}
					}).setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							MainActivity.this.finish();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs are the MENU_ constants that onOptionsItemSelected switches on.
		menu.add(0, MENU_SELECT_REGION, 0, R.string.menuSelectRegion).setIcon(
				android.R.drawable.ic_menu_mapmode);
		menu.add(0, MENU_AUTO_REGION, 0, R.string.menuAutoRegion).setIcon(
				android.R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_PREFERENCES, 0, R.string.menuPreferences).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_EXIT, 0, R.string.menuExit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SELECT_REGION:
			mTracker.trackActivity("/menu/selectRegion");
			// RegionList answers with the region code and label as extras, which onActivityResult
			// reads.
			Intent i = new Intent(this, RegionList.class);
			startActivityForResult(i, REQUEST_CODE_SELECT_REGION);
			break;
		case MENU_AUTO_REGION:
			mTracker.trackActivity("/menu/autoRegion");
			autoSelectRegion(false);
			break;
		case MENU_ABOUT:
			mTracker.trackActivity("/menu/about");
			Intent iAbout = new Intent(this, AboutActivity.class);
			startActivity(iAbout);
			break;
		case MENU_PREFERENCES:
			mTracker.trackActivity("/menu/preference");
			Intent iPref = new Intent(this, PreferencesFromXml.class);
			startActivity(iPref);
			break;
		case MENU_EXIT:
			mTracker.trackActivity("/menu/exit");
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_SELECT_REGION) {
			// Region should be set
			if (resultCode == RESULT_OK) {
				// On RESULT_OK, RegionList always sets an intent carrying both extras.
				Bundle extras = data.getExtras();
				String regionCode = extras
						.getString(RegionList.REGION_CODE_RESULT);
				String regionLabel = extras
						.getString(RegionList.REGION_LABEL_RESULT);

				Region region = new Region(regionCode, regionLabel);
				mTracker.trackActivityWithDetail("/selectedRegion/manual/", regionCode);
				openGoogleNewsPage(region);
			}
		} else if (REQUEST_ACTIVATE_NETWOK == requestCode) {
			Log.e(LOG_TAG, "onActivityResult : resultCode=" + resultCode);
			// resultCode is ignored: connectivity is checked again with the saved region, and if
			// the device is still offline the alert appears again.
			autoSelectRegion(true);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ID_DIALOG_PROGRESS:
			// A determinate horizontal bar shows the 0–100 progress; being cancelable lets Back
			// hide it during a load.
			ProgressDialog loadingDialog = new ProgressDialog(this);

			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(true);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loadingDialog.setProgress(0);
			myloadingDialog = loadingDialog;
			dialog = loadingDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case ID_DIALOG_PROGRESS:
			ProgressDialog loadingDialog = (ProgressDialog) dialog;
			// The same dialog instance is shown again on later loads, so its progress must start
			// from zero.
			loadingDialog.setProgress(0);
			myloadingDialog = loadingDialog;
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location newloc) {
			try {
				Log.i(LOG_TAG, "onLocationChanged " + newloc);
				// A RuntimeException raised while handling a fix is caught and logged rather than
				// thrown out of the listener.
				final String currentCountryCode = RegionManager.getInstance()
						.extractCountryFromLocation(MainActivity.this, newloc);
				// A failed lookup keeps the country stored before.
				if (currentCountryCode != null)
					mPref.storeLastKnownLocationCountry(currentCountryCode);
			} catch (RuntimeException re) {
				Log.e(LOG_TAG,
						"onLocationChanged - Eception while processing new location : "
								+ newloc + " e = " + re);
			}
		}

		/**
		 * Provider and status changes are ignored; only location fixes matter.
		 */
		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}
