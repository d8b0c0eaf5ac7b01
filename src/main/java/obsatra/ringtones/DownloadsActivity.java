/*
 * Lists the ringtones stored in the local downloads provider, ten per page, with prev and next
 * buttons, a page number and a long-press delete. performLookup runs on a background thread: it
 * queries every row sorted by title, keeps only the rows of the current page in ringtones, and
 * posts a new RingtoneRowAdapter to the UI thread. Paging changes curPage and recomputes start
 * before each lookup, and deleting reruns the same lookup. With no rows it hides the list and
 * shows a dialog whose button closes the activity. Tapping a row opens RingtoneView with that
 * Ringtone.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.ArrayList;

import obsatra.ringtones.db.Downloads;

public class DownloadsActivity extends Activity {
	/**
	 * Zero-based offset of the current page's first row; always num times (curPage - 1).
	 */
	private int start = 0;
	/**
	 * Page size.
	 */
	private int num = 10;
	/**
	 * One-based page number shown in pageNum.
	 */
	private int curPage = 1;
	/**
	 * Row count of the last query; next uses it to tell whether a further page exists.
	 */
	private int totalSize = 0;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	
	private ListView ringtoneList;
	private ArrayList<Ringtone> ringtones;
	private LinearLayout bottomNav;
	private Button prev;
	private Button next;
	private TextView pageNum;
	/**
	 * Position of the row last long-pressed; onContextItemSelected deletes the ringtone at this
	 * position.
	 */
	private int toDeletePos;
	
	// for ads
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	private static final String COMPANY_NAME = "Example Studio";
	private static final String APP_NAME = "Ringtones";
	private static final String KEYWORDS = "ringtones, music, movies, games, entertainment, android + games, android + devices";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	
	/**
	 * Column order must match the Ringtone constructor, which performLookup fills by index 0 to
	 * 11.
	 */
	public static final String[] PROJECTION = new String[] {
		"ringtone_id",
		"title",
		"artist",
		"ringtone",
		"icon",
		"download_count",
		"rating",
		"total_votes",
		"username",
		"category_name",
		"my_rating",
	"my_comment"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.downloads);
        
        // show ad
		GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);
		AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
	        .setCompanyName(COMPANY_NAME)
	        .setAppName(APP_NAME)
	        .setKeywords(KEYWORDS)
	        .setChannel(CHANNEL_ID)
	        .setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
	        .setAdTestEnabled(false); // false for production
		adView.showAds(adSenseSpec);
		
		// initialize UI
		ringtoneList = (ListView) findViewById(R.id.ringtone_list);
		ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            	Intent i = new Intent(DownloadsActivity.this, RingtoneView.class);
            	i.putExtra("ringtone", ringtones.get(position));
                startActivity(i);
            }
        });
		ringtoneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
            	// Returning false lets the long press go on to open the registered context menu,
            	// after the position is saved.
            	toDeletePos = position;
            	return false;
            }
        });
		registerForContextMenu(ringtoneList);
		
		bottomNav = (LinearLayout) findViewById(R.id.bottonNav);
		
		prev = (Button) findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Prev does nothing on page 1; from page 3, curPage becomes 2 and start becomes
				// 10.
				if (curPage > 1) {
					curPage--;
					start = num*(curPage-1);
					performLookup();
				}
			}
		});
		
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trace: with 25 rows, page 2 checks 25 > 20 and moves to page 3 (start 20, five
				// rows); page 3 checks 25 > 30, which fails, so next does nothing.
				if (totalSize > num*(curPage)) {
					curPage++;
					start = num*(curPage-1);
					performLookup();
				}
			}
		});
		
		pageNum = (TextView) findViewById(R.id.page_num);
		
        performLookup();
	}
	
	private void performLookup() {		
		progressDialog = ProgressDialog.show(DownloadsActivity.this, "Please wait...", "Looking up ringtones...", true);
		Thread thread = new Thread() {
    		public void run() {
    			Uri uri = Downloads.Download.ALL_DOWNLOADS_URI;
    			
    			// The whole table is read on each lookup; paging is done by walking the cursor.
    			Cursor c = managedQuery(uri, PROJECTION, null, null, "title ASC");
    			totalSize = c.getCount();
    			
    			if (c.getCount() > 0) {
    				c.moveToFirst();
    				ringtones = new ArrayList<Ringtone>();
    				int count = 0;
    		   		// The loop stops at start+num, so rows past the page are never visited and
    		   		// rows before start are stepped over; with start 10 it reads rows 0 to 19 and
    		   		// keeps 10 to 19.
    		   		while (!c.isAfterLast() && count < start+num) {
    		   			if (count >= start && count < start+num)
    		   				ringtones.add(new Ringtone(c.getString(0), c.getString(1),
    		   						c.getString(2), c.getString(3), c.getString(4),
    		   						c.getString(5), c.getString(6), c.getString(7),
    		   						c.getString(8), c.getString(9), c.getString(10),
    		   						c.getString(11)));
    		   			
    		   			count++;
    			   		c.moveToNext();
    	    		}
    		   		
    		   		// updateList posts to the UI thread, since views may only be changed there.
    		   		updateList();
    			} 
    			else {
    				handler.post(new Runnable() {
                        public void run() {
                            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                        		public void onClick(DialogInterface dialog, int which) {
                        			finish();
                        		}
                        	};
                        	new AlertDialog.Builder(DownloadsActivity.this)
                        						.setTitle("Info")
                        						.setMessage("No downloads found!")
                        						.setPositiveButton("Okay", ocl)
                        						.show();
                        	
                        	ringtoneList.setVisibility(View.INVISIBLE);
                        	bottomNav.setVisibility(View.INVISIBLE);
                        }
                    });
    			}
	    		// Reached on both branches, so the dialog closes whether or not rows were found.
	    		progressDialog.dismiss();
    		}
    	};
    	thread.start();
    }
	
	private void updateList() {
        handler.post(new Runnable() {
            public void run() {
            	ringtoneList.setVisibility(View.VISIBLE);
            	bottomNav.setVisibility(View.VISIBLE);
	            // A new adapter is set on each lookup, so the list shows just this page's
	            // ringtones.
	            ringtoneList.setAdapter(new RingtoneRowAdapter(DownloadsActivity.this, ringtones));
	            pageNum.setText(curPage + "");
            }
        });
    }
	
	/**
	 * Every long-pressed row gets the same single menu item with id 0, so onContextItemSelected
	 * does not check which item was picked.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Delete");
        menu.add(0, 0, 0, "Delete this Ringtone");

	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// The provider row URI is built from the ringtone id, the same form DownloadView uses when
		// it inserts the row.
		Uri uri = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, ringtones.get(toDeletePos).getId() + "");
		getContentResolver().delete(uri, null, null);
		// deleting the last row of a later page goes back a page
		if (ringtones.size() == 1 && curPage > 1) {
			curPage--;
			start = num*(curPage-1);
		}
		performLookup();
        return true;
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
