/*
 * Top menu screen: five fixed rows open the featured, categories, search and downloads screens,
 * and the fifth starts the upload path. Upload is gated first by a flag read from SiteUtils at
 * creation, then by a login dialog whose credentials are checked on a worker thread. Success saves
 * the username, keeps the password only in Main.password, and opens Mp3FileLister. The options
 * menu opens the standalone Login or Register screen instead.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class Home extends Activity{
	
	/**
	 * List positions index this array, HomeRowAdapter picks its icon by the same position, and
	 * onItemClick maps the same positions to screens, so all three must change together.
	 */
	public static final String[] rows = {"Featured", "Categories", "Search", "My Downloads", "Upload"};
	private ListView homeList;
	private SharedPreferences prefs;
	private Button wallpapersBtn;
	/**
	 * Only the value 1 enables uploading; 0 or any other value leads to the maintenance notice.
	 */
	private int uploadFlag = 0;
	private ProgressDialog progressDialog;
	/**
	 * Built while the activity is created on the UI thread, so runnables posted from login's
	 * worker thread run there and can show dialogs.
	 */
	final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.home);
	  
        prefs = getSharedPreferences("com.obsatra.prefs", Context.MODE_PRIVATE);  
        
        wallpapersBtn = (Button)findViewById(R.id.wp);
        wallpapersBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			  	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=obsatra.wallpapers"));
				startActivity(intent);
			}
		});
        
        homeList = (ListView) findViewById(R.id.home_list);
		homeList.setAdapter(new HomeRowAdapter(this));
		
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> listview, View view, int pos, long id) {
				Intent i;

	            	switch(pos){
	            		case 0:
	            			i = new Intent(Home.this, Featured.class);
	   	  			  		startActivity(i);
	            			break;
	            		case 1:
	            			i = new Intent(Home.this, Categories.class);
	   	  			  		startActivity(i);
	            			break;
	            		case 2:
	            			i = new Intent(Home.this, Search.class);
	   	  			  		startActivity(i);
	            			break;
	            		case 3:
	            			i = new Intent(Home.this, DownloadsActivity.class);
	   	  			  		startActivity(i);
	            			break;
	            		case 4:
	            			startUploadingActivity();
	            			break;
	            	}

			}
		});
		
		// Read once per onCreate; a later change is not seen until the activity is recreated.
		uploadFlag = SiteUtils.getUploadFlag();
	}
	
	private void startUploadingActivity(){
		if(uploadFlag == 1)
			showLoginDialog();
		else
			new AlertDialog.Builder(Home.this)
			.setTitle("Warning")
			.setMessage("Upload feature is currently offline due to server maintenance!\nPlease try it again later!")
			.setPositiveButton("  Okay  ", null)
			.show();
	}
	
	private void showLoginDialog(){
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
	      
        final TextView name = (TextView)textEntryView.findViewById(R.id.username_edit);
        final TextView password = (TextView)textEntryView.findViewById(R.id.password_edit);
        
        // Pre-fills the saved username (empty if none) and the in-memory password, so after one
        // successful login in this run the dialog reopens already filled.
        name.setText(prefs.getString("username", ""));
        password.setText(Main.password);
        
	      
	    new AlertDialog.Builder(this)
	     .setIcon(R.drawable.icon)
	     .setTitle("Login")
	     .setView(textEntryView)
	     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	    	  
	    	  // update is true here, so a successful login from this dialog also stores the name.
	    	  login(name.getText().toString(), password.getText().toString(), true);
	      }
	     })
	     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	       /* User clicked cancel */
	      }
	     })
	     .create()
	     .show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Login");
		menu.add(0, 1, 1, "Register");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 opens Login; any other id, which can only be 1 from onCreateOptionsMenu, opens
		// Register.
		startActivity(new Intent(this, item.getItemId() == 0 ? Login.class : Register.class));
		return true;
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
	
	private void login(final String name, final String password, final boolean update){
		
		progressDialog = ProgressDialog.show(Home.this, "Please wait...", "Login in progress...", true);
		
		new Thread(){
			@Override
            public void run() {
				
				// Both values go through Utils.encode before sending, but the raw name is what
				// gets saved on success.
				String response = Utils.loginForUploadMp3(Utils.encode(name), Utils.encode(password));
	            
	            if(response != null){
	            	// Success is a substring match, so any response containing "login ok", even
	            	// with extra text around it, counts.
	            	if(response.contains("login ok")){
	            		if(update){
	            			SharedPreferences prefs = getSharedPreferences("com.obsatra.prefs", Context.MODE_PRIVATE);  
		            		SharedPreferences.Editor editor = prefs.edit();
			                editor.putString("username", name);
			                // Erases any previously stored password key so only the username stays
			                // in preferences.
			                editor.remove("password");
			                Main.password = password;
			                editor.commit();
	            		}
		                
		                Intent i = new Intent(Home.this, Mp3FileLister.class);
		                startActivity(i);
	            	}
	            	else{
	            		handler.post(new Runnable(){
                            public void run() {
                            	new AlertDialog.Builder(Home.this)
                    			.setTitle("Error")
                    			.setMessage("Login failed!  Please try again!")
                    			.setPositiveButton("Okay", null)
                    			.show();
                            }
                        });
	            		
	            	}
	            }
	            else{
	            	// A null response is reported as a temporary problem rather than a failed
	            	// login.
	            	handler.post(new Runnable(){
                        public void run() {
                        	new AlertDialog.Builder(Home.this)
                			.setTitle("Error")
                			.setMessage("Temporary technical problem!  Please try again!")
                			.setPositiveButton("Okay", null)
                			.show();
                        }
                    });
	            }
	            
	            // Runs on every path, after any result dialog has been posted.
	            progressDialog.dismiss();		
			}
		}.start();
	}
	
	
}
