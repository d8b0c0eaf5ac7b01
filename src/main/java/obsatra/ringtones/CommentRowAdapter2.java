/*
 * Adapter for the full comment list that AllComments grows page by page. It reads the same
 * ArrayList it was given, so items the caller adds or removes show once notifyDataSetChanged runs.
 * An item whose username is the "^_loading_^" marker is drawn as a loading row; every other item
 * gets a comment row with its username, date and body.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CommentRowAdapter2 extends ArrayAdapter {

    LayoutInflater inflater;
    Activity context;
    ArrayList<Comment> comments;
    
    TextView rowText;
    TextView username;
    TextView date;
    TextView comment;
    
    public CommentRowAdapter2(Activity context, ArrayList<Comment> comments) {
        super(context, R.layout.comment_row, comments);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.comments = comments;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {        
        Comment commentObj = comments.get(position);
        
        View row;
        
        // The marker must match the exact string AllComments uses for its placeholder; loading
        // rows get no wrapper tag.
        if (!commentObj.username.equals("^_loading_^")) {
	        row = inflater.inflate(R.layout.comment_row, null);
	        CommentRowViewWrapper wrapper = new CommentRowViewWrapper(row);
	        row.setTag(wrapper);
	        
	        username = wrapper.getUsername();
	        username.setText(commentObj.username);
	        date = wrapper.getDate();
	        date.setText(commentObj.date);
	        comment = wrapper.getComment();
	        comment.setText(commentObj.body); 
        }
        else {
        	row = inflater.inflate(R.layout.loading_row, null);
        }
    
        return row;
    }
}
