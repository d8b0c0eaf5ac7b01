/*
 * Shows a single info row, since the backing array holds one empty string, with download count,
 * uploader and category taken from three public fields. getView reads those fields on every call,
 * so the caller must set them before the list draws.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class InfoRowAdapter extends ArrayAdapter{

	LayoutInflater inflater;
	Activity context;
	
	TextView addedText;
	TextView categoryText;
	TextView downloadText;
	
	public String downloads;
	public String username;
	public String category;
	
	public InfoRowAdapter(Activity context){
		// home_row here only serves the base class; getView always inflates ringtone_info_row
		// instead.
		super(context, R.layout.home_row, new String[]{""});
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View row = inflater.inflate(R.layout.ringtone_info_row, null);
		InfoRowViewWrapper wrapper = new InfoRowViewWrapper(row);
		row.setTag(wrapper);
		
		downloadText = wrapper.getDownloadText();
		try{
			downloadText.setText(downloads + " downloads");
		}
		catch(Exception e){
			downloadText.setText("no downloads yet");
		}
		
		addedText = wrapper.getAddedText();
		addedText.setText("Added by: " + username);
		
		categoryText = wrapper.getCategoryText();
		categoryText.setText("Category: " + category);

		return row;
	}
}
