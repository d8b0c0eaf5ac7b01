/*
 * Caches the row_text TextView of a list row, searching the row only once.
 */
package obsatra.ringtones;

import android.view.View;
import android.widget.TextView;

public class RegularListRowViewWrapper {
	TextView rowText;
	View base;
	
	RegularListRowViewWrapper(View base) {
		this.base = base;
	}
	
	TextView getRowText() {
		if (rowText == null)
			rowText = (TextView) base.findViewById(R.id.row_text);
		
		return (rowText);
	}
}
