/*
 * Draws the five home rows from Home.rows, each with a title and an icon chosen by position. Every
 * row is built fresh from home_row, and HomeRowViewWrapper looks up its two child views.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeRowAdapter extends ArrayAdapter{
	
	LayoutInflater inflater;
	Activity context;
	ImageView rowIcon;
	TextView rowTitle;
	
	public HomeRowAdapter(Activity context){
		super(context, R.layout.home_row, Home.rows);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		// convertView is not reused, so each call inflates a new row; the wrapper tag is set but
		// not read back here.
		View row = inflater.inflate(R.layout.home_row, null);
		HomeRowViewWrapper wrapper = new HomeRowViewWrapper(row);
		row.setTag(wrapper);
		
		
		rowTitle = wrapper.getRowTitle();
		rowTitle.setText(Home.rows[position]);
		
		rowIcon = wrapper.getRowIcon();
		// Positions beyond 4 get no icon background.
		switch(position){
			case 0:
				rowIcon.setBackgroundResource(R.drawable.white_featured);
				break;
			case 1:
				rowIcon.setBackgroundResource(R.drawable.white_category);
				break;
			case 2:
				rowIcon.setBackgroundResource(R.drawable.white_search);
				break;
			case 3:
				rowIcon.setBackgroundResource(R.drawable.white_download);
				break;
			case 4:
				rowIcon.setBackgroundResource(R.drawable.white_upload);
				break;
		}
		
		return row;
	}
}
