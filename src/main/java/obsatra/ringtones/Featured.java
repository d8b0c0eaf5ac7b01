/*
 * Shows a list of featured ringtones fetched off the main thread and opens RingtoneView for a
 * tapped row. The worker thread fills the ringtones field, then posts the adapter change through
 * handler, which was created on the UI thread. The click listener reads the same field by
 * position, so it relies on the list shown matching what the field holds.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Featured extends Activity{
	
	private ListView myList;
	private ArrayList<Ringtone> ringtones;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	
	
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.featured);
		
		myList = (ListView) findViewById(R.id.featuredList);
		
		// A fresh instance has no ringtones yet, so each onCreate starts a new fetch.
		if(ringtones == null)
			getFeaturedRingtones();
		
		setListener();
	}
	
	private void getFeaturedRingtones(){
		
		progressDialog = ProgressDialog.show(Featured.this, "Please wait...", "Getting featured ringtones...", true);
		
		new Thread(){
			@Override
            public void run() {
				ringtones = Utils.getFeatured();
				
				// When the fetch returns null the list gets no adapter and only the progress
				// dialog is closed.
				if(ringtones != null)
					updateList();
				
				progressDialog.dismiss();			
			}
		}.start();
	}
	
	private void updateList(){
		handler.post(new Runnable(){
            public void run() {
            	myList.setAdapter(new RingtoneRowAdapter(Featured.this, ringtones));
            }
        });
  
	}
	
	private void setListener(){
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	
				Intent i = new Intent(Featured.this, RingtoneView.class);
		 		i.putExtra("ringtone", ringtones.get(position));
		 		startActivity(i);
		 		
			}
		});
	}
	
	@Override
	public void onStart() {   
       super.onStart();
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {   
      super.onStop();
      FlurryAgent.onEndSession(this);
	}
}
