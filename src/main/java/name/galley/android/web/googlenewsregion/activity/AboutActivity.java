/*
 * Shows the About screen: it puts the app's version name into a text view and renders
 * release-notes HTML from a string resource in a WebView, and it turns the contact email text into
 * a button that opens a chooser to send a feedback email. populateFields does the filling, and
 * onResume calls it again so both values are set every time the screen comes back to the front.
 */
package name.galley.android.web.googlenewsregion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import name.galley.android.commons.info.InfoHelper;
import name.galley.android.web.googlenewsregion.R;

public class AboutActivity extends Activity {
	
	private TextView mVersionName;
	private TextView mEmail;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		mVersionName = (TextView) findViewById(R.id.about_version_name_value_id);
		
		mEmail = (TextView) findViewById(R.id.about_contact_email_id);
		mEmail.setClickable(true);
		// The recipient is whatever text the view currently shows, so changing the address in the
		// layout also changes where feedback is sent.
		mEmail.setOnClickListener( new View.OnClickListener(){

			public void onClick(View v) {
				TextView tv = (TextView) v;
				launchEmailEditorActivity(AboutActivity.this,tv.getText().toString());
				
			}
			
		});
		
		populateFields();
	}

    public void launchEmailEditorActivity(final Activity src,String address){
    	String versionName = InfoHelper.getVersionName(src);
    	// With version name "1.2", the subject is "[Android] [Google news region] [v1.2] - "
    	// followed by the feedback subject string.
    	String messageTitle ="[Android] [Google news region] [v"+ versionName + "] - " + src.getString(R.string.feedback_email_subject);
        String messageBody= src.getString(R.string.feedback_email_message);
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND); 
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody); 
        sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{address});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,messageTitle);
        // The message/rfc822 MIME type limits the chooser to apps that accept ACTION_SEND for
        // email messages.
        sendIntent.setType("message/rfc822"); 
        src.startActivity(Intent.createChooser(sendIntent, "Title:")); 
    }

	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}

	private void populateFields(){
		String versionName = InfoHelper.getVersionName(this);
		mVersionName.setText(versionName);
		
		WebView wv = (WebView) findViewById(R.id.about_release_notes_content_wv_id);
        String myHtml = getString(R.string.about_release_notes_content);
        // The HTML comes from a resource string, so it loads with no base URL, UTF-8 encoding and
        // about:blank as the history entry.
        wv.loadDataWithBaseURL(null, myHtml, "text/html", "utf-8", "about:blank");
	}
}
