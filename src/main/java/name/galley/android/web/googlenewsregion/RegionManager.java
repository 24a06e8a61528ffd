/*
 * Picks the news region to show and lists all available regions. One shared instance lazily loads
 * region codes and labels from an XML properties asset on first use, keeping a lookup table by
 * code and a list sorted by label. autoSelectRegion returns the saved region, or derives one from
 * the device language and a country found through location providers and the geocoder.
 * getRegionFromLocale maps that locale to a known code through a chain of fallbacks ending at
 * "us".
 */
package name.galley.android.web.googlenewsregion;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class RegionManager {
	
	private static final String DEFAULT_COUNTRY = "us";
	private static final String LOG_TAG = "RegionManager";  
	/**
	 * Filled once by init and kept sorted by label, so a position passed to getRegionCode or
	 * getRegionLabel matches the index in the array from getRegionNames.
	 */
	private List<Region> mRegionList = new ArrayList<Region>();
	/**
	 * Maps each region code to its label as loaded from the asset, for direct lookups by code.
	 */
	private Properties mProps;
	private boolean mInitialized = false;

    private static final String GOOGLE_REGION_CODES_PROPERTIES_XML = "googleRegionCodes.xml";
    
    private final static RegionManager instance = new RegionManager();

    private RegionManager(){}

	public static RegionManager getInstance() {
		return instance;
	}

	/**
	 * pos must be a valid index into the sorted list, or List.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getRegionCode(Context ctx, int pos) {
		init(ctx);
		
		return mRegionList.get(pos).getCode();
	}

	public String getRegionLabel(Context ctx, int pos) {
		init(ctx);
		
		return mRegionList.get(pos).getLabel();
	}

	public String[] getRegionNames(Context ctx) {
		init(ctx);

		int nbRegions = mRegionList.size();
		String result[] = new String[nbRegions];
		for (int i = 0; i < nbRegions; i++) {
			result[i] = mRegionList.get(i).getLabel();
		}
		return result;
	}

	public Region getRegionFromLocale(Context ctx, Locale effectiveLocale) {
		init(ctx);
		
		// Locale.getLanguage returns an empty string rather than null when no language is set, so
		// in practice the separator is always "_".
		String separator = "";
		String language = effectiveLocale.getLanguage();
		if (language != null) {
			language = language.toLowerCase();
			separator = "_";
		} else
			language = "";

		String country =  effectiveLocale.getCountry();
		if (country != null) 
			country =  country.toLowerCase();

		// Candidates are tried from most to least specific; for a fr_CA locale the keys checked
		// are "fr_ca", then "ca", then "fr", then "us".
		String edtionCode = language + separator + country;
		String editionLabel = mProps.getProperty(edtionCode);
		Region edition;
		if (editionLabel != null) {
			edition = new Region(edtionCode, editionLabel);
		} else {
			// fall back to country code
			editionLabel = mProps.getProperty(country);
			if (editionLabel != null) {
				edition = new Region(country, editionLabel);
			} else {
				// fallback to language code
				editionLabel = mProps.getProperty(language);
				if (editionLabel != null) {
					edition = new Region(language, editionLabel);
				} else {
					// fallback to default country
					editionLabel = mProps.getProperty(DEFAULT_COUNTRY);
					edition = new Region(DEFAULT_COUNTRY, editionLabel);
				}
			}
		}
		return edition;
	}

	/**
	 * With useSavedRegion true and a region saved, that region is returned without loading the
	 * table. Otherwise the region is recomputed even if one is saved.
	 */
	public Region autoSelectRegion(Context ctx, boolean useSavedRegion) {
		
		Preferences pref = new Preferences(ctx);
		
		Region region = pref.getRegion();
		if ((region == null)||(!useSavedRegion)){
			init(ctx);
			Locale curLocale = Locale.getDefault();

			String countryCode = getCountryFromProvider(ctx);
			
			Locale effectiveLocale;
			// The device language is kept and only the country is replaced by the one found from
			// location; for example, language "en" with country "FR" gives an en_FR locale.
			if (countryCode != null) {
				effectiveLocale = new Locale(curLocale.getLanguage(), countryCode);
			} else {
				effectiveLocale = curLocale; 
			}
			region = getRegionFromLocale(ctx, effectiveLocale);
		}
		return region;

	}

	
	public String getBestEditionLabel(Region edition) {
		return edition.getLabel();
	}

	/**
	 * Asks the geocoder for at most one address at the position and returns its country code.
	 * Returns null when no address comes back or the lookup throws IOException.
	 */
	public String extractCountryFromLocation(Context ctx, Location lastKnownLocation) {
		String currentCountryCode = null;
		double latitute = lastKnownLocation.getLatitude();
		double longitude = lastKnownLocation.getLongitude();

		List<Address> adressesList = null;
		Geocoder geocoder = new Geocoder(ctx);
		try {
			adressesList = geocoder.getFromLocation(latitute, longitude, 1);
			if ((adressesList != null) && (adressesList.size() != 0)) {
				Address addr = adressesList.get(0);
				currentCountryCode = addr.getCountryCode();
			}
		} catch (IOException e) {
			// We failed to retrieve the adress of the current position
			Log.e(LOG_TAG, "Exception while using the geocoder for lat=" + latitute + " long=" + longitude + " e:" + e);
		}
		return currentCountryCode;
	}

	public void forceInit(Context ctx){
		init(ctx);
	}

	/**
	 * Make a location request on all provider every hour for a 1km minimal distance variation
	 * @param ctx
	 * @param locationListener
	 */
	public void requestLocationUpdate(Context ctx,LocationListener locationListener) {
		Log.i(LOG_TAG, "requestrLocationUpdate called");
		LocationManager locationManager  = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getAllProviders();
		for (int i = 0; i < providers.size(); i++){
			String providerName = providers.get(i);
			try {
				// 3600000 ms is one hour and 1000 m is one kilometre. A provider that throws is
				// logged and skipped, so the remaining providers still get registered.
				locationManager.requestLocationUpdates(providerName, 3600000l, 1000, locationListener);
			} catch (RuntimeException re) {
				Log.e(LOG_TAG, "requestrLocationUpdate - error while requesting position update to provider : " + providerName  + " e=" + re);
			}
		}
	}	

	/**
	 * Uses the last known location of the best coarse provider, enabled or not, without waiting
	 * for a fresh fix. A country found this way is saved. When the location or geocoder gives
	 * nothing, the last saved country is returned instead. With no provider at all it returns
	 * null.
	 */
	private String getCountryFromProvider(Context ctx) {
		Log.i(LOG_TAG, "getCountryFromProvider - called");
		String currentCountryCode = null;
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // Set the criteria since we don't need fine accuracy

		String bestLocationProvider = locationManager.getBestProvider(criteria, false);

		if (bestLocationProvider != null) {
			Location  lastKnownLocation = locationManager.getLastKnownLocation(bestLocationProvider);
			if (lastKnownLocation != null) {

				currentCountryCode = extractCountryFromLocation(ctx, lastKnownLocation);

				Preferences pref = new Preferences(ctx);
				if (currentCountryCode != null) {
					// store the latest country code
					pref.storeLastKnownLocationCountry(currentCountryCode);
				} else { 
					// fall back to last saved country
					currentCountryCode = pref.getLastKnownLocationCountry();
				}
			} else {
				Preferences pref = new Preferences(ctx);
				currentCountryCode = pref.getLastKnownLocationCountry();
			}
		}
		return currentCountryCode;
	}

	/**
	 * Synchronized so that concurrent first calls load the asset only once. If reading fails, the
	 * table and list stay empty but the flag is still set, so later calls do not retry.
	 */
	private synchronized void init(Context ctx) {
		if (!mInitialized) {
			Log.i(LOG_TAG, "init - Initialization performed");
			mProps = new Properties();
			InputStream in = null;
			try {
				in = readPropertyXMLFile(ctx, mProps, GOOGLE_REGION_CODES_PROPERTIES_XML);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "getEditionNameFromLocale - File not found: " + GOOGLE_REGION_CODES_PROPERTIES_XML + " : " + e);
			}catch (IOException e) {
				Log.e(LOG_TAG, "getEditionNameFromLocale - Error while reading  " + GOOGLE_REGION_CODES_PROPERTIES_XML + " : " + e);
			} finally  {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "getEditionNameFromLocale - Error while closing  " + GOOGLE_REGION_CODES_PROPERTIES_XML + " : " + e);
					}
				}
			}
			Iterator<Object> iterRegionCode = mProps.keySet().iterator();
			while(iterRegionCode.hasNext()) {
				String regionCode = (String) iterRegionCode.next();
				String regionName = mProps.getProperty(regionCode);
				Region region = new Region(regionCode, regionName);
				mRegionList.add(region);
			}
			// French collation orders accented labels with their base letters, so a label starting
			// with "É" sorts among the "E" labels rather than after "Z".
			Comparator<Region> comparator = new RegionComparator(new Locale("fr", ""));
			Collections.sort(mRegionList, comparator);
			
			mInitialized = true;
		}
	}
	
	private static class RegionComparator implements Comparator<Region> {
		private Collator collator;
		
		public RegionComparator(Locale locale) {
			collator = Collator.getInstance(locale);
		}

		@Override
		public int compare(Region reg1, Region reg2) {
			return collator.compare(reg1.getLabel(), reg2.getLabel());
		}
		
	}
	
	/**
	 * Loads the named asset into props and returns the open stream, leaving the caller to close
	 * it. A missing asset surfaces as an IOException from AssetManager.open.
	 */
	private InputStream readPropertyXMLFile(Context ctx, Properties props, String fileName) throws IOException {

		AssetManager assetManager = ctx.getAssets();
		InputStream in = assetManager.open(fileName);
		if (in != null) {
			props.loadFromXML(in);
		} else
			Log.e(LOG_TAG, "getEditionNameFromLocale - InputStream is null for " + fileName);
		return in;
	}



}
