/*
 * Adapter for a two-row list. Position 1 is a text row showing the body of commentObj, or a prompt
 * to comment when there is none. Every other position shows a rating bar set to the public rating
 * field. Each getView call inflates a new row and stores the newest RatingBar and TextView in
 * fields, where other code can reach them.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

public class MyReviewAdapter extends ArrayAdapter {
	RatingBar ratingBar;
	Activity context;
	LayoutInflater inflater;
	TextView comment;
	public float rating = 0.0f;
	TextView commentRow;
	Comment commentObj;

	public MyReviewAdapter(Activity context) {
		// The two empty strings only set the row count to two; their text is never shown.
		super(context, R.layout.rating_row, new String[] {"", ""} );
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 1) {
			View row = inflater.inflate(R.layout.regular_list_row, null);
			RegularListRowViewWrapper wrapper = new RegularListRowViewWrapper(row);
			row.setTag(wrapper);
			commentRow = wrapper.getRowText();
			commentRow.setText(commentObj != null ? commentObj.body : "Tap to comment");
			return row;
		}
		View row = inflater.inflate(R.layout.rating_row, null);
		RatingBarViewWrapper wrapper = new RatingBarViewWrapper(row);
		row.setTag(wrapper);
		this.ratingBar = wrapper.getRatingBar();
		this.ratingBar.setRating(rating);
		return row;
	}
}
