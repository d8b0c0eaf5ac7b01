/*
 * Wraps one ringtone info row and lazily finds its download, uploader and category text views,
 * looking each up once by id and then returning the stored reference. Each getter works on its
 * own, so calling only one leaves the others unresolved.
 */
package obsatra.ringtones;

import android.view.View;
import android.widget.TextView;

public class InfoRowViewWrapper {
	
	View base;

	TextView downloadText;
	TextView addedText;
	TextView categoryText;
    
    InfoRowViewWrapper(View base) {
        this.base=base;
    }
    
    TextView getDownloadText() {
        if (downloadText==null) {
        	downloadText=(TextView)base.findViewById(R.id.downloadText);
        }

        return(downloadText);
    }

    TextView getAddedText(){
        if(addedText == null)
        	addedText = (TextView)base.findViewById(R.id.addedText);
        
        return (addedText);
    }
    
    TextView getCategoryText(){
        if(categoryText == null)
        	categoryText = (TextView)base.findViewById(R.id.categoryText);
        
        return (categoryText);
    }
}
