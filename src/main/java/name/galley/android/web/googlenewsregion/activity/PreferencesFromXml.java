package name.galley.android.web.googlenewsregion.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import name.galley.android.web.googlenewsregion.R;

/**
 * Preferences screen built from R.xml.preferences. Its values go to the default shared
 * preferences, where Preferences reads them.
 */
public class PreferencesFromXml extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
