package obsatra.ringtones;

import android.view.View;
import android.widget.TextView;

public class CommentRowViewWrapper {
	
	View base;

	TextView username;
	TextView date;
	TextView comment;
    
    CommentRowViewWrapper(View base) {
        this.base=base;
    }
    
    TextView getUsername() {
        if (username==null) {
        	username=(TextView)base.findViewById(R.id.username);
        }

        return(username);
    }

    TextView getDate(){
        if(date == null)
        	date = (TextView)base.findViewById(R.id.date);
        
        return (date);
    }
    
    TextView getComment(){
        if(comment == null)
        	comment = (TextView)base.findViewById(R.id.comment);
        
        return (comment);
    }
}
