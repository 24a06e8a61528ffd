/*
 * Reads and writes the app's saved settings in the default shared preferences: the chosen region
 * as a code and name pair, the last country found from location, and whether anonymous stats are
 * enabled. Each store method commits its change synchronously before returning.
 */
package name.galley.android.web.googlenewsregion;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	private final String PREFS_NAME = "GoogleNewsRegionPref";	
	private final String PREF_REGION_CODE = "regionCode";
	private final String PREF_REGION_NAME = "regionName";
	private final String PREF_ENABLE_STATS = "checkbox_enableStats";
	private final String PREF_LAST_KNOWN_LOCATION_COUNTRY = "lastKnownLocationCountry";
	private SharedPreferences mSettings;

	public Preferences(Context ctx) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	/**
	 * Returns null when no region code is stored. The name is read only when a code exists, and it
	 * may itself be null.
	 */
	public Region getRegion() {
		Region region = null;
        String regionCode = mSettings.getString(PREF_REGION_CODE, null);
        if (regionCode != null) {
        	String regionName = mSettings.getString(PREF_REGION_NAME, null);
        	region = new Region(regionCode, regionName); 
        }			
		return region;
	}
	
	public void storeRegion(Region region) {
    	String regionCode = region.getCode();
    	String regionName = region.getLabel();
		SharedPreferences.Editor editor = mSettings.edit();
	    editor.putString(PREF_REGION_CODE, regionCode);
	    editor.putString(PREF_REGION_NAME, regionName);
	    editor.commit();	
	}
	
	public String getLastKnownLocationCountry() {
        return mSettings.getString(PREF_LAST_KNOWN_LOCATION_COUNTRY, null);
	}
	
	public void storeLastKnownLocationCountry(String country) {
		SharedPreferences.Editor editor = mSettings.edit();
	    editor.putString(PREF_LAST_KNOWN_LOCATION_COUNTRY, country);
	    editor.commit();	
	}
	
	public boolean isAnonymousStatsEnabled() {
		// Defaults to true, so stats count as enabled until the user turns them off.
		return mSettings.getBoolean(PREF_ENABLE_STATS, true);
	}
	
	public void storeEnableAnonymousStats(boolean enable) {
		SharedPreferences.Editor editor = mSettings.edit();
	    editor.putBoolean(PREF_ENABLE_STATS, enable);
	    editor.commit();	
	}
	
}
