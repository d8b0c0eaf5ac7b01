/*
 * Screen for rating the ringtone whose id comes in the intent, starting from the "my_rating" float
 * extra cut to a whole number. Each bar change updates the label text and the rating field. Rate
 * stores the value in the Downloads provider and sends it to the server on a worker thread, then
 * returns it as a float "rating" result and finishes. Cancel finishes without setting a result, so
 * the caller gets RESULT_CANCELED.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import obsatra.ringtones.db.Downloads;

public class Rating extends Activity implements RatingBar.OnRatingBarChangeListener {
	private RatingBar ratingBar;
	private TextView ratingText;
	private int rating;
	private int id;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.rating);
        
        id = getIntent().getExtras().getInt("id");
        
        ratingText = (TextView)findViewById(R.id.ratingText);
        ratingBar = (RatingBar)findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(this);
        // A step of one keeps the bar on whole stars, so the int cast in onRatingChanged drops
        // nothing.
        ratingBar.setStepSize(1.0f);
        rating = (int) getIntent().getExtras().getFloat("my_rating");
        ratingBar.setRating(rating);
        
        Button rateBtn = (Button)findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reflect our updated info
				ContentValues values = new ContentValues();
				// Stored as text; it updates every download row whose ringtone_id equals id.
				values.put("my_rating", ""+rating);
				
				// store the rating locally
				Rating.this.getContentResolver().update(Downloads.Download.ALL_DOWNLOADS_URI, values, "ringtone_id=" + id, null);
				
				// send the rating to the server, off the UI thread
				new Thread() {
					public void run() {
						// Sends id, rating and Main.phone as query parameters; the response is
						// ignored and the activity finishes without waiting for it.
						Utils.getUrlResponse("http://www.tonesite.example/android/rate.php?id=" + id + "&rating=" + rating + "&ip=" + Main.phone);
					}
				}.start();
				
				Intent data = new Intent();
	            // Adding 0.0f makes the extra a float, so the caller must read "rating" as a
	            // float.
	            data.putExtra("rating", rating + 0.0f);
	            setResult(RESULT_OK, data);
				finish();
			}
        });
        
        Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		Log.d("rating", "rating: " + rating);
		
		// Each label covers the range above the next threshold: 4.0 gives "Above Average", 5.0
		// gives "Excellent", and both 1.0 and 0.0 give "Poor".
		if (rating > 4)
			ratingText.setText("Excellent");
		else if (rating > 3)
			ratingText.setText("Above Average");
		else if (rating > 2)
			ratingText.setText("Average");
		else if (rating > 1)
			ratingText.setText("Below Average");
		else
			ratingText.setText("Poor");
		
		// Kept so the rate button sends the latest value the bar reported.
		this.rating = (int) rating;
	}
	
	@Override
    public void onStart()
    {
            super.onStart();
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
            super.onStop();
            FlurryAgent.onEndSession(this);
    }
}
