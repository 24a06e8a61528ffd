/*
 * Checks RegionManager's lookup rules and the three ways the main screen picks a region: from the
 * region list, filtered or not; from the auto-region menu item, which tries a location fix, then
 * the stored country, then the locale; and from location updates. The Geocoder is shadowed by
 * CountryGeocoder, so the country comes from one static field. setUp resets that field to null, so
 * geocoding fails unless a test sets a country. Location fixes are fed in through the shadow
 * LocationManager.
 */
package name.galley.android.web.googlenewsregion.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import name.galley.android.web.googlenewsregion.Preferences;
import name.galley.android.web.googlenewsregion.Region;
import name.galley.android.web.googlenewsregion.RegionManager;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionChoiceTest.CountryGeocoder.class)
public class RegionChoiceTest {

	private static final String PAGE_URL = "http://news.google.com/news/i?ned=";

	/** Geocoder that finds sCountryCode at any position, or fails when it is null. */
	@Implements(Geocoder.class)
	public static class CountryGeocoder {
		/**
		 * Static so that tests can set it without reaching the Geocoder the activity creates; it
		 * carries over between tests, which is why setUp clears it.
		 */
		static String sCountryCode;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
				throws IOException {
			// A null country is reported as an IOException, which is the failure path the location
			// tests rely on.
			if (sCountryCode == null)
				throw new IOException("no geocoder service");
			// Only the country code matters, so the address uses Locale.ROOT and a single result
			// is returned whatever maxResults asks for.
			Address address = new Address(Locale.ROOT);
			address.setCountryCode(sCountryCode);
			return Collections.singletonList(address);
		}
	}

	private Context mContext;
	private Preferences mPref;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mPref = new Preferences(mContext);
		CountryGeocoder.sCountryCode = null;
	}

	@Test
	public void regionManagerLookupRulesAndSortedNames() {
		RegionManager manager = RegionManager.getInstance();
		// The lookup rules as shown by these cases: the exact pair fr/BE gives fr_be; the unlisted
		// pair de/IT falls back to the country, giving "it"; an unknown country with language de
		// falls back to the language, giving "de"; and when nothing matches the result is "us".
		assertEquals("fr_be", manager.getRegionFromLocale(mContext, new Locale("fr", "BE")).getCode());
		assertEquals("Belgique", manager.getRegionFromLocale(mContext, new Locale("fr", "BE")).getLabel());
		assertEquals("it", manager.getRegionFromLocale(mContext, new Locale("de", "IT")).getCode());
		assertEquals("de", manager.getRegionFromLocale(mContext, new Locale("de", "XX")).getCode());
		assertEquals("us", manager.getRegionFromLocale(mContext, new Locale("xx", "YY")).getCode());

		String[] names = manager.getRegionNames(mContext);
		String[] sorted = names.clone();
		// The names must be in French collation order. A collator ignores the accent at primary
		// strength, so "Österreich" sorts right after "Norge", whereas plain String order would
		// put "Ö" after every ASCII letter.
		Arrays.sort(sorted, Collator.getInstance(Locale.FRENCH));
		assertArrayEquals(sorted, names);
		List<String> nameList = Arrays.asList(names);
		assertEquals(nameList.indexOf("Norge") + 1, nameList.indexOf("Österreich"));
		int index = nameList.indexOf("Sénégal");
		// A position in the names array is also the index for the label and code lookups; for
		// example, the index of "Sénégal" gives the code "fr_sn".
		assertEquals("Sénégal", manager.getRegionLabel(mContext, index));
		assertEquals("fr_sn", manager.getRegionCode(mContext, index));
	}

	@Test
	public void selectRegionOpensTheTappedRegionAndBackChangesNothing() {
		MainActivity main = AppTestSupport.launchMain().get();

		Intent chosen = pickFromRegionList(main, null, "Belgique");
		// The list's result is handed to the main screen as if the list had finished; the intent
		// passed here only stands for the request that was made.
		shadowOf(main).receiveResult(new Intent(main, RegionList.class), Activity.RESULT_OK, chosen);
		assertEquals(PAGE_URL + "fr_be", shadowOf(AppTestSupport.webview(main)).getLastLoadedUrl());
		assertEquals("News Region : Belgique", main.getTitle().toString());
		assertEquals("fr_be", mPref.getRegion().getCode());

		shadowOf(main).clickMenuItem(0);
		RegionList list = Robolectric.buildActivity(RegionList.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Back is pressed without tapping a row, and whatever result code and intent the list then
		// holds are forwarded unchanged; the saved region and the title must stay at Belgique.
		list.onBackPressed();
		ShadowActivity shadowList = shadowOf(list);
		shadowOf(main).receiveResult(new Intent(main, RegionList.class), shadowList.getResultCode(),
				shadowList.getResultIntent());
		assertEquals("fr_be", mPref.getRegion().getCode());
		assertEquals("News Region : Belgique", main.getTitle().toString());
	}

	@Test
	public void filteredListReturnsTheTappedRegion() {
		MainActivity main = AppTestSupport.launchMain().get();

		Intent chosen = pickFromRegionList(main, "Bel", "Belgique");
		// The picked row's code and label come back as extras under the list's result keys.
		assertEquals("fr_be", chosen.getStringExtra(RegionList.REGION_CODE_RESULT));
		assertEquals("Belgique", chosen.getStringExtra(RegionList.REGION_LABEL_RESULT));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void autoRegionUsesLocationThenStoredCountryThenLocale() {
		// A stored region of "us" is set so the test can show that the auto-region path ignores it
		// in favour of location.
		mPref.storeRegion(new Region("us", "U.S."));
		MainActivity main = AppTestSupport.launchMain().get();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			// Every provider gets a fix, so the activity finds one whichever provider it asks. The
			// geocoder then returns "BE", and with the French locale this gives fr_be.
			shadowOf(lm).setLastKnownLocation(provider, fix(provider, 50.85, 1));
		}
		CountryGeocoder.sCountryCode = "BE";
		shadowOf(main).clickMenuItem(1);
		assertEquals(PAGE_URL + "fr_be", shadowOf(AppTestSupport.webview(main)).getLastLoadedUrl());

		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(provider, null);
		}
		// With no fix at all, the stored country "CH" combined with the French locale gives fr_ch.
		mPref.storeLastKnownLocationCountry("CH");
		shadowOf(main).clickMenuItem(1);
		assertEquals(PAGE_URL + "fr_ch", shadowOf(AppTestSupport.webview(main)).getLastLoadedUrl());

		mPref.storeLastKnownLocationCountry(null);
		shadowOf(main).clickMenuItem(1);
		// With no fix and no stored country, the device locale fr-FR alone decides, giving "fr".
		assertEquals(PAGE_URL + "fr", shadowOf(AppTestSupport.webview(main)).getLastLoadedUrl());
	}

	@Test
	public void locationUpdatesStoreTheCountryAndGeocoderFailureKeepsIt() {
		MainActivity main = AppTestSupport.launchMain().get();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLm = shadowOf(lm);
		for (String provider : lm.getAllProviders()) {
			// During start-up the activity must register its locationListener with each provider;
			// the provider name is used as the failure message.
			assertTrue(provider, shadowLm.getLocationUpdateListeners(provider).contains(main.locationListener));
		}

		CountryGeocoder.sCountryCode = "DE";
		shadowLm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.5, 1));
		// The simulated fix reaches the listener, and the work it posts runs once the looper is
		// idled; the geocoded "DE" is then stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DE", mPref.getLastKnownLocationCountry());

		CountryGeocoder.sCountryCode = null;
		// A later fix, taken at 3 hours instead of 1, arrives while geocoding fails; the country
		// stored earlier must be kept.
		shadowLm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.2, 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DE", mPref.getLastKnownLocationCountry());
	}

	/** Opens the region list from the main menu, types the filter if any and taps the label. */
	private Intent pickFromRegionList(MainActivity main, String filter, String label) {
		// The menu item with id 0 starts the region list for a result.
		shadowOf(main).clickMenuItem(0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		RegionList list = Robolectric.buildActivity(RegionList.class, started.intent).setup().get();
		ListView lv = list.getListView();
		if (filter != null) {
			lv.setFilterText(filter);
			// Filtering is not applied at once. The loop runs queued main-looper work, at most 200
			// rounds, and stops as soon as the list's count and its adapter's count differ.
			for (int i = 0; (i < 200) && (lv.getCount() == lv.getAdapter().getCount()); i++) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		int position = 0;
		// The rows are the label strings themselves, so they are matched directly against label.
		while (!label.equals(lv.getItemAtPosition(position)))
			position++;
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		// Tapping a row must set RESULT_OK before the result intent is returned.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	/** A fix at the given latitude, taken the given number of hours after boot. */
	private static Location fix(String provider, double latitude, long hours) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		// The longitude is fixed; only the latitude and the time vary between fixes.
		location.setLongitude(4.35);
		// The fix time is given as elapsed realtime in nanoseconds; for example, 1 hour becomes
		// 3,600,000,000,000 ns.
		location.setElapsedRealtimeNanos(TimeUnit.HOURS.toNanos(hours));
		return location;
	}
}
