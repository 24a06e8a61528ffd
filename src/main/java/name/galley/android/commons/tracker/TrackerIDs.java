/*
 * Declares two tracker ID strings as constants shared through an interface.
 */
package name.galley.android.commons.tracker;

public interface TrackerIDs {
	
	public final static String GOOGLE_NEWS_REGION_ID = "YOUR_GOOGLE_NEWS_REGION_TRACKER_ID";
	
	public final static String ROUGEFM_PLAYER_ID = "YOUR_ROUGEFM_PLAYER_TRACKER_ID"; 

	
}
