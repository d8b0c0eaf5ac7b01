package obsatra.ringtones;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class RingtoneRowViewWrapper {
	
	View base;

	TextView title;
	TextView artist;
	ImageView icon;
	RatingBar ratingBar;
    
    RingtoneRowViewWrapper(View base) {
        this.base=base;
    }
    
    TextView getTitle() {
        if (title==null) {
        	title=(TextView)base.findViewById(R.id.title);
        }

        return(title);
    }

    TextView getArtist(){
        if(artist == null)
        	artist = (TextView)base.findViewById(R.id.artist);
        
        return (artist);
    }
    
    ImageView getIcon(){
        if(icon == null)
        	icon = (ImageView)base.findViewById(R.id.icon);
        
        return (icon);
    }
    
    RatingBar getRatingBar(){
        if(ratingBar == null)
        	ratingBar = (RatingBar)base.findViewById(R.id.small_ratingbar);
        
        return (ratingBar);
    }
}
