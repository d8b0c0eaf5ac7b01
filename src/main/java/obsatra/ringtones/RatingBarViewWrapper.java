/*
 * Caches the RatingBar of a row, looking it up only on the first call.
 */
package obsatra.ringtones;

import android.view.View;
import android.widget.RatingBar;

public class RatingBarViewWrapper {
	RatingBar bar;
	View base;

	RatingBarViewWrapper(View base) {
		this.base = base;
	}

	RatingBar getRatingBar() {
		if (bar == null) {
			bar = (RatingBar) base.findViewById(R.id.ratingbar);
		}
		return (bar);
	}
}
