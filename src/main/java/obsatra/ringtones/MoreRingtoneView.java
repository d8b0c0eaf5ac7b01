/*
 * Shows a paged list of ringtones chosen by the "opt", "value" and "sort" extras of the launching
 * intent, with an AdSense banner above it. The prev and next buttons move curPage, derive the
 * start offset from it and call getMoreRingtones. That method fetches the page on a worker thread
 * through Utils.getMoreRingtones. On success it replaces ringtones and posts updateList to the UI
 * thread through handler; on failure it rolls curPage and start back to the page still shown.
 * Tapping a row opens RingtoneView with that Ringtone, and a Flurry session spans onStart to
 * onStop.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.ArrayList;

public class MoreRingtoneView extends Activity {
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced whole on each successful fetch, so row positions in the adapter always index the
	 * same list the click listener reads.
	 */
	private ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
	private ListView ringtoneList;
	/**
	 * Read once from the intent and passed unchanged to every fetch.
	 */
	private String opt, value, sort;
	//ad client id
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	//ad channel
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String APP_NAME = "Ringtones";
	private static final String COMPANY_NAME = "Example Tones";
	private static final String KEYWORDS = "ringtones, music, movies, games, entertainment, android + games, android + devices";
	//start at the beginning (the most popular ringtones)
	private int start = 0;
	//show up to 10 ringtones on the page
	private int num = 10;
	/**
	 * One-based page counter; start is always derived as num * (curPage - 1), so page 3 starts at
	 * offset 20.
	 */
	private int curPage = 1;
	// the page that the list shows, which curPage goes back to when a fetch fails
	private int shownPage = 1;
	private TextView pageNum;
	private Button prev, next;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // query parameters passed by the caller
        Bundle extras = getIntent().getExtras();
        // The caller must supply extras; when the intent carries none, getExtras returns null and
        // these reads throw.
        opt = extras.getString("opt");
        value = extras.getString("value");
        sort = extras.getString("sort");
        
        setContentView(R.layout.more_ringtones);
        
        GoogleAdView googleAdView = (GoogleAdView) this.findViewById(R.id.adview);
		AdSenseSpec adSenseSpec = new AdSenseSpec(MoreRingtoneView.CLIENT_ID)
				.setCompanyName(MoreRingtoneView.COMPANY_NAME)
				.setAppName(MoreRingtoneView.APP_NAME)
				.setKeywords(MoreRingtoneView.KEYWORDS)
				.setChannel(MoreRingtoneView.CHANNEL_ID)
				.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
				.setAdTestEnabled(false);

		// Test mode is off, so the banner requests live ads.
		googleAdView.showAds(adSenseSpec);
		
		// prepare the list
        ringtoneList = (ListView)findViewById(R.id.ringtone_list);
        
        ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> av, View view, int position,
        		  long id) {
        			Intent i = new Intent(MoreRingtoneView.this, RingtoneView.class);
        			// position indexes ringtones, which matches the adapter because updateList
        			// builds the adapter from that same list.
        			i.putExtra("ringtone", ringtones.get(position));
        			startActivity(i);
        	} 
        });
        
        prev = (Button)findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the page at 1 or above; on page 1 the button does nothing and nothing is
				// fetched.
				if (curPage > 1) {
					--curPage;
					start = num * ( curPage - 1 );
					getMoreRingtones();
				}
			}
        	
        });
        
        // only page forward when the current page is full
        next = (Button)findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A page with fewer than num rows is taken as the last one, so with 7 rows shown
				// next does nothing.
				if (ringtones.size() == num) {
					++curPage;
					start = num * ( curPage - 1 );
					getMoreRingtones();
				}
			}
        	
        });
        
        pageNum = (TextView)findViewById(R.id.page_num);
        
        // load the first page
        getMoreRingtones();
    }
    
    // fetches the current page of ringtones in the background
    private void getMoreRingtones() {
    	// Shown before the worker starts and dismissed by the worker after either outcome.
    	progressDialog = ProgressDialog.show(MoreRingtoneView.this, 
				"Please wait...", "Getting ringtones...", true);
		
    	new Thread() {
    		public void run() {
    			// Reads start and num as they are when the thread runs, after the button handler
    			// has already updated them.
    			ArrayList<Ringtone> found = Utils.getMoreRingtones(start, num, value, opt, sort);
	   		 	// only refresh the list when the fetch succeeded; else stay on the page shown
	   		 	if (found != null) {
	   		 		ringtones = found;
	   		 		shownPage = curPage;
	   		 		updateList();
	   		 	} else {
	   		 		// Undoes the page change that triggered this fetch: on page 2, pressing next
	   		 		// sets curPage to 3, and a failed fetch puts it back to 2 and start back to
	   		 		// 10.
	   		 		curPage = shownPage;
	   		 		start = num * ( curPage - 1 );
	   		 	}
	   		 	progressDialog.dismiss();
    		}
    	}.start();
    }
    
    private void updateList() {
    	// handler is created with the activity on the UI thread, so this runnable runs there and
    	// can touch the views.
    	handler.post(new Runnable() {
    		public void run() {
    			ringtoneList.setAdapter(new RingtoneRowAdapter(MoreRingtoneView.this, ringtones));
    			// Shows the page that was loaded, which is also the page stored in shownPage.
    			pageNum.setText(""+curPage);
    		}
    	});
    }
    

    
    @Override
    public void onStart()
    {
            super.onStart();
            // Starts the analytics session that onStop ends.
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
            super.onStop();
            FlurryAgent.onEndSession(this);
    }
}
