package obsatra.ringtones;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Endless comment list. When scrolling stops at the end, a "^_loading_^" placeholder row is
 * appended and the next page is fetched from curPos, one fetch at a time.
 */
public class AllComments extends ListActivity implements AbsListView.OnScrollListener {
	private Handler handler = new Handler();
	
	private int id;
	
	private int curPos = 0;
	private ArrayList<Comment> comments;
	private ArrayList<Comment> allComments = new ArrayList<Comment>();
	private boolean loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle passedData = getIntent().getExtras();
        id = passedData.getInt("id");
        
        getListView().setOnScrollListener(this);
        getListView().getHeight();
        getMoreComments();
	}
    
    private void getMoreComments() {
    	loading = true;
    	Thread thread = new Thread() {
    		public void run() {
    			// Runs on the worker thread. curPos is the number of real comments already held,
    			// used as the next offset.
    			comments = Utils.getMoreComments(id, curPos);
    			// The list that the adapter reads is changed on the UI thread only.
    			handler.post(new Runnable() {
    				public void run() {
    					if (allComments != null && allComments.size() > 0) {
    						// check if the last one is "Loading"
    						Comment lastComment = allComments.get(allComments.size() - 1);
    						// Drop the placeholder that onScrollStateChanged appended, so it never ends up
    						// between two pages.
    						if (lastComment.username.equals("^_loading_^")) {
    							allComments.remove(allComments.size() - 1);
    						}
    					}
    					if (comments != null && comments.size() > 0) {
    						allComments.addAll(comments);
    						// For example, 10 held plus 10 fetched gives offset 20 for the next request.
    						// It only advances when a non-empty page arrives.
    						curPos = allComments.size();
    					}
    					loading = false;
    					updateList();
    				}
    			});
    		}
    	};
    	thread.start();
    }
    
    private void updateList() {
        // The adapter is set on the UI thread, once; after that it is told of each change, so the
        // list keeps its place.
        handler.post(new Runnable() {
            public void run() {
            	if (getListAdapter() == null)
            		setListAdapter(new CommentRowAdapter2(AllComments.this, allComments));
            	else
            		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This only fires once the list comes to rest.
		if (scrollState == SCROLL_STATE_IDLE) {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// The last visible row has reached the end of the list.
			if (!loading && first+count >= allComments.size()) {
				// get more 
				allComments.add(new Comment("^_loading_^", "", "")); // add a dummy object so that total count will be updated
				updateList();
				getListView().getHeight();
				getMoreComments();
			}
		}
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
