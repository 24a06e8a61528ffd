package name.galley.android.web.googlenewsregion.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

import name.galley.android.web.googlenewsregion.RegionManager;

/**
 * Lists region names and returns the chosen code and label to the caller as result extras.
 */
public class RegionList extends ListActivity {

	/**
	 * MainActivity reads the result extras under these keys.
	 */
	public static final String  REGION_CODE_RESULT="REGION_CODE";
	public static final String  REGION_LABEL_RESULT="REGION_LABEL";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] regions = RegionManager.getInstance().getRegionNames(this);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, regions));
	
		 ListView lv = getListView();
		  lv.setTextFilterEnabled(true);
		 
	}

	 @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//Creating a new intent to respond to this action.
		  // Under a text filter, position and id count rows of the filtered list, so the tapped label
		  // is looked up in the full list.
		  int index = Arrays.asList(RegionManager.getInstance().getRegionNames(this)).indexOf(l.getItemAtPosition(position));
		  String regionCode = RegionManager.getInstance().getRegionCode(this,index);
		  String regionLabel = RegionManager.getInstance().getRegionLabel(this,index);
		
		  //Creating a bundle object to pass currently selected items
		  Bundle b = new Bundle();
		  b.putString(REGION_CODE_RESULT, regionCode);
		  b.putString(REGION_LABEL_RESULT, regionLabel);
		 
		  Intent i = new Intent();
		  i.putExtras(b);
		  // Only a click sets RESULT_OK. Leaving the list by Back returns no extras.
		  setResult(RESULT_OK, i);
		  finish();
	}

	
	
	
}
