/*
 * Holds one home row view and finds its title and icon children on first request, returning the
 * stored reference on later calls for the same row.
 */
package obsatra.ringtones;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeRowViewWrapper {
	
	View base;

	TextView rowTitle;
    ImageView rowIcon;
    
    HomeRowViewWrapper(View base) {
        this.base=base;
    }
    
    TextView getRowTitle() {
        if (rowTitle==null) {
            rowTitle=(TextView)base.findViewById(R.id.rowTitle);
        }

        return(rowTitle);
    }

    ImageView getRowIcon(){
        if(rowIcon == null)
            rowIcon = (ImageView)base.findViewById(R.id.rowIcon);
        
        return (rowIcon);
    }
}
