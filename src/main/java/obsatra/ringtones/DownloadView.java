/*
 * Runs a timed countdown, then downloads one ringtone, records it in the local downloads provider
 * and returns it to the caller. onCreate reads the Parcelable "ringtone" extra, starts
 * countdownRunnable on the handler and shows an ad; the runnable advances the progress bar every
 * 1.5 seconds and then calls download. download first looks the ringtone's id up in the provider:
 * if a row exists it returns at once, otherwise a background thread fetches the file, asks the
 * media scanner to index it, inserts a provider row and returns the ringtone with RESULT_OK.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import obsatra.ringtones.db.Downloads;

public class DownloadView extends Activity {
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private ProgressBar progressHorizontal;
	/**
	 * Countdown step; the bar shows countdown times 10 percent.
	 */
	private int countdown = 0;
	
	/**
	 * Read from the intent extra; it is both the download target and the result sent back.
	 */
	private Ringtone ringtone; 
	
	/**
	 * Kept in a field so the scanner callbacks can call scanFile and disconnect on the same
	 * connection.
	 */
	private MediaScannerConnection mScanner;
	
	// for ads
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
	private static final String COMPANY_NAME = "Example Studio";
	private static final String APP_NAME = "Ringtones";
	private static final String KEYWORDS = "ringtones, music, movies, games, entertainment, android + games, android + devices";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.download_view);
        
        Bundle passedData = getIntent().getExtras();
        ringtone = passedData.getParcelable("ringtone");
        
        progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
        progressHorizontal.setMax(100);
        handler.post(countdownRunnable); // start the countdown
        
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
	}
	
	/**
	 * Trace: the first run is posted at once, and runs with countdown 0 to 10 set the bar to 0,
	 * 10, ..., 100 at 1500 ms steps; the run at about 16.5 seconds sees countdown 11 and calls
	 * download.
	 */
	private Runnable countdownRunnable = new Runnable() {
		public void run() {
			if (countdown <= 10) {
	            progressHorizontal.setProgress(countdown++ * 10);
	            handler.postDelayed(this, 1500);
	        }
			else {
				download();
			}
		}
	};
	
	private void download() {
    	// The row URI is the downloads URI with the ringtone id appended; the same URI serves the
    	// lookup here and the insert below.
    	Uri url = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, ringtone.getId() + "");
    	Cursor cursor = managedQuery(url, Downloads.DOWNLOADS_PROJECTION, null, null, null);
    	// only download when the ringtone is not stored yet
    	if (cursor == null || cursor.getCount() <= 0) {
	    	progressDialog = ProgressDialog.show(DownloadView.this,
					"Please be patient...",
					"Downloading ringtone to your account... Navigate to homepage and press \"My Downloads\". This window will close after download is complete.", true);
			Thread thread = new Thread() {
				public void run() {
	    			// Spaces in the file name become %20 so they survive in the query string, and
	    			// Main.phone is sent as pn. Only a true return from IOUtils.download leads to
	    			// the scan and the provider insert.
	    			if (IOUtils.download("http://203.0.113.10/~appuser/android/dl.php?id=" 
	        						+ ringtone.getId() + "&file=" 
	        						+ ringtone.getRingtone().replaceAll(" ", "%20") + "&code=" 
	        						+ "YOUR_APP_CODE" 
	        						+ "&action=download&pn=" 
	        						+ Main.phone, ringtone.getRingtone())) {
	    				
	    				// scan new downloaded file
	    				try {
	    					// The scanner connects asynchronously, so scanFile is called from
	    					// onMediaScannerConnected, and the connection is closed in
	    					// onScanCompleted only when the finished path is the file just
	    					// scanned.
	    					mScanner = new MediaScannerConnection(DownloadView.this, new MediaScannerConnection.MediaScannerConnectionClient() {
	    						public void onMediaScannerConnected() {
	    							mScanner.scanFile("/sdcard/com/obsatra/ringtones/" + ringtone.getRingtone(), null);
	    						}
	
	    						public void onScanCompleted(String path, Uri uri) {
	    							if (path.equals("/sdcard/com/obsatra/ringtones/" + ringtone.getRingtone())) {
	    								mScanner.disconnect();
	    							}
	    						}
	    					} );
	    					mScanner.connect();
	    				}
	    				catch (Exception e) {
	    					// Any error while setting up the scan is logged and passed over, so
	    					// the provider row is still written.
	    					Log.e(getClass().getName(), e.getMessage());
	    				}
	    				
	    				// Keys are the downloads provider's column names; id, rating and total
	    				// votes are turned into strings before storing.
	    				ContentValues values = new ContentValues();
	    	    		values.put("ringtone_id", ringtone.getId() + "");
	    	    		values.put("title", ringtone.getTitle());
	    	    		values.put("artist", ringtone.getArtist());
	    	    		values.put("ringtone", ringtone.getRingtone());
	    	    		values.put("icon", ringtone.getThumbnail());
	    	    		values.put("download_count", ringtone.getDownloadCount());
	    	    		values.put("rating", ringtone.getAvgRating() + "");
	    	    		values.put("total_votes", ringtone.getTotalVotes() + "");
	    	    		values.put("username", ringtone.getUsername());
	    	    		values.put("category_name", ringtone.getCategoryName());
	    	    		getContentResolver().insert(url, values);
	    				
	        			// The dialog is dismissed before passBackRingtone finishes the activity.
	        			progressDialog.dismiss();
	    				passBackRingtone();
	    			}
	    			else {
	    				// the download failed: close with no result, so the ringtone stays not downloaded
	    				progressDialog.dismiss();
	    				finish();
	    			}
				}
			};
			thread.start();
    	}
    	else {
    		// already stored: nothing to fetch, hand it back as it is
    		passBackRingtone();
    	}
	}
	
	/**
	 * Hands the ringtone back in the "ringtone" extra with RESULT_OK and closes; used both after a
	 * new download and when the ringtone was already stored.
	 */
	private void passBackRingtone() {
    	Intent data = new Intent();
    	data.putExtra("ringtone", ringtone);
    	setResult(RESULT_OK, data);
    	finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// leaving during the countdown cancels the download
		handler.removeCallbacks(countdownRunnable);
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
