package obsatra.ringtones;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Endless comment list. When scrolling stops at the end, a "^_loading_^" placeholder row is
 * appended and the next page is fetched from curPos.
 */
public class AllComments extends ListActivity implements AbsListView.OnScrollListener {
	private Handler handler = new Handler();
	
	private int id;
	
	private int curPos = 0;
	private ArrayList<Comment> comments;
	private ArrayList<Comment> allComments = new ArrayList<Comment>();
	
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
    	Thread thread = new Thread() {
    		public void run() {
    			// Runs on the worker thread. curPos is the number of real comments already held,
    			// used as the next offset.
    			comments = Utils.getMoreComments(id, curPos);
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
                	updateList();
                }
    		}
    	};
    	thread.start();
    }
    
    private void updateList() {
        // The adapter must be set on the UI thread, so the fetch thread posts here.
        handler.post(new Runnable() {
            public void run() {
	            setListAdapter(new CommentRowAdapter2(AllComments.this, allComments));
            }
        });
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE, so this only fires once the list comes to rest.
		if (scrollState == 0) {
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// The last visible row has reached the end of the list.
			if (first+count >= allComments.size()) {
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
