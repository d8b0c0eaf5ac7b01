/*
 * Shows the rating_row layout alone as the whole screen, with no other behavior.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.os.Bundle;

public class Test extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rating_row);
	}

}
