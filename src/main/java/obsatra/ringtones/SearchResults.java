/*
 * Shows one page of ringtone search results for a search string passed in the launching intent,
 * with an ad banner above the list and prev/next paging below it. Each page request runs
 * Utils.search on a background thread under a progress dialog, then posts the list update or a "no
 * result" alert back to the UI thread through the Handler. The button listeners and the search
 * thread share the paging fields start, num, curPage and shownPage. Tapping a row opens
 * RingtoneView with that ringtone.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class SearchResults extends Activity {
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String COMPANY_NAME = "Example Studio";
	private static final String APP_NAME = "Ringtones";
	private static final String KEYWORDS = "ringtones, music, movies, games, entertainment, android + games, android + devices";
	
	/**
	 * Offset of the first requested result, kept equal to num * (curPage - 1); for example, page 3
	 * with num 10 gives 20.
	 */
	private int start = 0;
	private int num = 10;
	private int curPage = 1;
	// the page that the list shows, which curPage goes back to when a page comes back empty
	private int shownPage = 1;
	private String searchString;
	private ListView ringtoneList;
	private ArrayList<Ringtone> ringtones;
	private TextView pageNum;

	// controls in bottom naviation
	private LinearLayout bottomNav;
	private Button prev;
	private Button next;

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			searchString = extras.getString("search_string");
		}

		setContentView(R.layout.search_results);
		
		// add ad
		GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);
		AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
				.setCompanyName(COMPANY_NAME)
				.setAppName(APP_NAME)
				.setKeywords(KEYWORDS)
				.setChannel(CHANNEL_ID)
				.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
				.setAdTestEnabled(false);
		adView.showAds(adSenseSpec);

		// controls to show list of found ringtones
		ringtoneList = (ListView) findViewById(R.id.ringtone_list);
		ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, final int index,
					long id) {
				Intent intent = new Intent(SearchResults.this,
						RingtoneView.class);
				intent.putExtra("ringtone", ringtones.get(index));
				startActivity(intent);
			}
		});

		bottomNav = (LinearLayout) findViewById(R.id.bottonNav);
		prev = (Button) findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Paging back stops at page 1, so start never goes below 0.
				if (curPage > 1) {
					curPage--;
					start = num * (curPage - 1);
					performSearch();
				}
			}
		});

		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a full page (size equal to num) suggests that more results may follow, so a
				// shorter page ends forward paging.
				if (ringtones.size() == num) {
					// curPage moves ahead before the search returns; if the new page comes back
					// empty, the search thread resets it to shownPage.
					curPage++;
					start = num * (curPage - 1);
					performSearch();
				}
			}
		});

		pageNum = (TextView) findViewById(R.id.page_num);
		
		performSearch();
	}

	private void performSearch() {
		// Every search starts with a new modal, indeterminate dialog, which the worker thread
		// dismisses on both the success and the empty path.
		progressDialog = ProgressDialog.show(SearchResults.this,
				"Please wait...", "Searching ringtones...", true);
		Thread th = new Thread() {
			public void run() {
				ArrayList<Ringtone> found = Utils.search(start, num, searchString);

				// Null and empty results both show a message. With no page shown yet, they hide
				// the list and navigation; else the page shown stays, and so does its number.
				if ((found != null) && (found.size() > 0)) {
					// The fields are written on the worker thread, and updateList then posts the
					// UI changes to the main thread's Handler.
					ringtones = found;
					shownPage = curPage;
					updateList();
				} else {
					// Example: on page 2, next sets curPage to 3 and start to 20; an empty result
					// here restores curPage to 2 and start to 10, so the buttons work from the
					// page on screen.
					curPage = shownPage;
					start = num * (curPage - 1);
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(SearchResults.this)
									.setTitle("Info")
									.setMessage(
											"No result found! Try again by searching for song title or artist separately!")
									.setPositiveButton("Okay", null).show();
							// ringtones is still null only if no search has ever returned results.
							if (ringtones == null) {
								ringtoneList.setVisibility(View.INVISIBLE);
								bottomNav.setVisibility(View.INVISIBLE);
							}
						}
					});
				}					

				progressDialog.dismiss();
			}
		};
		th.start();
	}

	private void updateList() {
		handler.post(new Runnable() {
			public void run() {
				ringtoneList.setVisibility(View.VISIBLE);
				bottomNav.setVisibility(View.VISIBLE);
				ringtoneList.setAdapter(new RingtoneRowAdapter(
						SearchResults.this, ringtones));
				pageNum.setText(curPage + "");
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
