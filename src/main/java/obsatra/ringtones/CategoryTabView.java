/*
 * Builds a three-tab screen for one category name taken from the "value" extra. Each tab hosts a
 * MoreRingtoneView started with that same value and its own "sort" extra, "downloads", "rating" or
 * "date". The tabs are added in that order, so "By views" comes first.
 */
package obsatra.ringtones;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

public class CategoryTabView extends TabActivity {

	private TabHost tabs;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_tab_view);
        
        Bundle passedData = getIntent().getExtras();
        String value = passedData.getString("value");
        
        tabs = getTabHost();
    	// Tab tags are kept distinct within the TabHost; "bd" already names this tab, so the date
    	// tab below uses "bd2".
    	TabHost.TabSpec viewstab = tabs.newTabSpec("bd");
		Intent byViews = new Intent(this, MoreRingtoneView.class);
		// The tab is labelled by views, but the sort key it sends is "downloads".
		byViews.putExtra("sort", "downloads");
		byViews.putExtra("value", value);
		viewstab.setContent(byViews);
		viewstab.setIndicator("By views", getResources().getDrawable(R.drawable.ic_menu_view));
		tabs.addTab(viewstab);
		
		TabHost.TabSpec ratingtab = tabs.newTabSpec("br");
		Intent byRating = new Intent(this, MoreRingtoneView.class);
		byRating.putExtra("sort", "rating");
		byRating.putExtra("value", value);
		ratingtab.setContent(byRating);
		ratingtab.setIndicator("By rating", getResources().getDrawable(R.drawable.ic_menu_star));
		tabs.addTab(ratingtab);
		
		Intent byDate = new Intent(this, MoreRingtoneView.class);
    	byDate.putExtra("sort", "date");
    	byDate.putExtra("value", value);
    	TabHost.TabSpec datetab = tabs.newTabSpec("bd2");
		datetab.setContent(byDate);
		datetab.setIndicator("By date", getResources().getDrawable(R.drawable.ic_menu_week));
		tabs.addTab(datetab);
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
