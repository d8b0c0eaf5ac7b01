/*
 * Shows the category names fetched from the server and opens a tabbed ringtone view for the tapped
 * one. getCategories fetches on a background thread, fills the shared categories list and a
 * parallel categoryNames array, then posts the adapter to the UI thread through handler. The click
 * listener reads categories by the same position, so list row n always maps to categories entry n.
 * A progress dialog covers the fetch and is dismissed whether or not any categories came back.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Categories extends Activity {
	private ListView myList;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	
	private ArrayList<Category> categories; 
	private String[] categoryNames;
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.categories);
        
        myList = (ListView) findViewById(R.id.categoriesList);
        
        // categories starts as null on each new instance, so every onCreate starts a fetch.
        if (categories == null) {
        	getCategories();
        }
        setListener();
	}
	
	
	private void setListener() {
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            	Intent i = new Intent(Categories.this, CategoryTabView.class);
            	// The tapped category's name travels as the "value" extra, which CategoryTabView
            	// reads and hands on to each of its tabs.
            	i.putExtra("value", categories.get(position).getName());
            	startActivity(i);
            }
        });
	}

	private void getCategories() {		
		progressDialog = ProgressDialog.show(Categories.this, "Please wait...", "Getting categories...", true);
		Thread thread = new Thread() {
    		public void run() {
    			categories = Utils.getCategories();
    			// On a null result no adapter is set and the list stays empty, but the dialog
    			// below is still dismissed.
    			if (categories != null) {
    				categoryNames = new String[categories.size()];
    				int count = 0;
    				for (Category category: categories) {
    					categoryNames[count++] = category.getName();
    				}
    				
    				handler.post(new Runnable() {
                        public void run() {
                        	myList.setAdapter(new ArrayAdapter(Categories.this, android.R.layout.simple_list_item_1, categoryNames));
                        }
                    });
                }
    			progressDialog.dismiss();
    		}
    	};
    	thread.start();
    }
	
	@Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
}
