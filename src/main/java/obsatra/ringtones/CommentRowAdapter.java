/*
 * Adapter for a short comment preview: row 0 shows the one given comment, or "No comment" when it
 * is null, and the other row shows a "Read all comments" link. Each call inflates a new row and
 * stores its view wrapper as the row tag. The row text comes from commentObj and fixed strings,
 * not from the adapter's backing array.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CommentRowAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    Activity context;
    Comment commentObj;
    
    TextView rowText;
    TextView username;
    TextView date;
    TextView comment;
    
    public CommentRowAdapter(Activity context, Comment comment) {
        // The two empty strings only make getCount return 2; their text is never shown.
        super(context, R.layout.comment_row, new String[] {"", ""});
        inflater = LayoutInflater.from(context);
        this.context = context;
        commentObj = comment;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        
        // Position 0 is the only row that depends on commentObj.
        if (position == 0) {
	        if (commentObj == null) {
	        	row = inflater.inflate(R.layout.regular_list_row, null);
	            RegularListRowViewWrapper wrapper = new RegularListRowViewWrapper(row);
	            row.setTag(wrapper);
	            rowText = wrapper.getRowText();
	            rowText.setText("No comment");
	        }
	        else {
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
        }
        else {
        	row = inflater.inflate(R.layout.regular_list_row, null);
            RegularListRowViewWrapper wrapper = new RegularListRowViewWrapper(row);
            row.setTag(wrapper);
            rowText = wrapper.getRowText();
            rowText.setText("Read all comments");
        }
    
        return row;
    }
}
