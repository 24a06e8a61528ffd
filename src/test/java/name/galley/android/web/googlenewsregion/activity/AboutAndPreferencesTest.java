/*
 * Checks the about screen and the preferences screen as they are reached from the main screen's
 * menu. The about test follows the menu click to the about screen, reads its version and release
 * notes, and taps the contact field to get a mail chooser. The stats test taps the checkbox off
 * and then on, restarting the main screen after each tap, and watches what reaches the tracker's
 * dispatched page views. The tracker is a process-wide singleton, so its dispatched list is
 * cleared before each test.
 */
package name.galley.android.web.googlenewsregion.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import name.galley.android.web.googlenewsregion.Preferences;
import name.galley.android.web.googlenewsregion.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutAndPreferencesTest {

	@Before
	public void setUp() {
		// The tracker singleton outlives a single test, so page views dispatched by earlier tests
		// would otherwise still be in the list.
		AppTestSupport.dispatchedPageViews().clear();
	}

	@Test
	public void aboutShowsVersionAndReleaseNotesAndMailsTheContactAddress() {
		MainActivity main = AppTestSupport.launchMain().get();
		// Robolectric only records the intent that the menu item with id 2 starts, so the test
		// builds the about activity from that intent itself.
		shadowOf(main).clickMenuItem(2);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// The expected "1.0" is the package versionName that Robolectric reports for the app.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_name_value_id)).getText().toString());
		WebView notes = (WebView) about.findViewById(R.id.about_release_notes_content_wv_id);
		// The release notes are passed in as HTML data with a base URL, not as a loaded URL, so
		// the check reads the last loadDataWithBaseURL call.
		assertEquals(about.getString(R.string.about_release_notes_content),
				shadowOf(notes).getLastLoadDataWithBaseURL().data);

		TextView email = (TextView) about.findViewById(R.id.about_contact_email_id);
		assertEquals("feedback@example.com", email.getText().toString());
		email.performClick();
		// The click does not send anything; it starts a chooser that wraps the actual send intent,
		// which is read back from EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"feedback@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject prefix carries the same version, "v1.0", as the version field checked above.
		assertEquals("[Android] [Google news region] [v1.0] - " + about.getString(R.string.feedback_email_subject),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.getString(R.string.feedback_email_message), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("message/rfc822", send.getType());
	}

	@Test
	public void statsCheckboxStopsAndRestartsTheTracker() {
		// The controller is kept, not just the activity, so the test can replay the main screen's
		// stop and restart around the preferences screen.
		ActivityController<MainActivity> main = AppTestSupport.launchMain();

		PreferencesFromXml prefs = openPreferences(main);
		CheckBoxPreference stats = (CheckBoxPreference) prefs.findPreference("checkbox_enableStats");
		assertTrue(stats.isChecked());
		// Tapping the list row, instead of calling setChecked, goes through the preference's own
		// click handling, which writes the new value to the shared preferences.
		tapStatsCheckbox(prefs);
		assertFalse(new Preferences(prefs).isAnonymousStatsEnabled());
		// The main screen is restarted the way it is when the user comes back from the preferences
		// screen, so that it picks up the changed setting.
		main.restart().start().resume();
		// Views dispatched during the restart are dropped, so only the effect of the menu click
		// below is measured.
		AppTestSupport.dispatchedPageViews().clear();
		shadowOf(main.get()).clickMenuItem(1);
		assertTrue(AppTestSupport.dispatchedPageViews().isEmpty());

		tapStatsCheckbox(openPreferences(main));
		main.restart().start().resume();
		shadowOf(main.get()).clickMenuItem(1);
		// contains is used rather than an exact list because the restart may also dispatch other
		// page views.
		assertTrue(AppTestSupport.dispatchedPageViews().contains("/menu/autoRegion"));
	}

	private PreferencesFromXml openPreferences(ActivityController<MainActivity> main) {
		// The menu item with id 3 starts the preferences screen; its intent is used to build that
		// screen directly.
		shadowOf(main.get()).clickMenuItem(3);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused and stopped as it would be when covered by the preferences
		// screen, so the later restart follows a stopped state.
		main.pause().stop();
		return Robolectric.buildActivity(PreferencesFromXml.class, intent).setup().get();
	}

	private void tapStatsCheckbox(PreferencesFromXml prefs) {
		ListView list = prefs.getListView();
		int position = 0;
		// Rows are scanned by preference key until the stats checkbox is found; the row's item id
		// is then passed along as performItemClick expects.
		while (!"checkbox_enableStats".equals(((Preference) list.getItemAtPosition(position)).getKey()))
			position++;
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}
}
