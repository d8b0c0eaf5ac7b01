/*
 * Entry screen: it records the phone number, wires a proceed button to Home and four buttons to
 * web pages, then checks storage and app version. The storage check prepares a fixed folder and an
 * empty preview file on external storage, and onDestroy deletes that preview file when the
 * activity goes away. password is a static read and written by Home and Login and starts empty.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;

public class Main extends Activity {

	/**
	 * Set on each onCreate from TelephonyManager and kept static so other screens can read it.
	 */
	public static String phone;
	/** The account's password, held for this run of the app only and never stored on the phone. */
	public static String password = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phone = mTelephonyMgr.getLine1Number();
        
        setContentView(R.layout.main2);
        
        Button proceedBtn = (Button)findViewById(R.id.proceedBtn);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Main.this, Home.class);
	 			startActivity(i);
			}
		});
        
        TextView disclaimerText = (TextView)findViewById(R.id.disclaimerText);
        disclaimerText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ringtone-site.example/terms-of-service.htm"));
				startActivity(intent);
			}
		});
        
        ImageButton help = (ImageButton)findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forums.ringtone-site.example/announcement.php?f=2"));
				startActivity(intent);
			}
		});
        
        ImageButton upload = (ImageButton)findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ringtone-site.example/register.htm"));
				startActivity(intent);
			}
		});
        
        ImageButton blog = (ImageButton)findViewById(R.id.blog);
        blog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.ringtone-site.example/"));
				startActivity(intent);
			}
		});
        
        // Both checks may show a dialog, and they run in this order on every onCreate.
        checkSdcard();
        checkVersion();
    } 
    
    private void  checkSdcard() {
         
        String sdStatus = Environment.getExternalStorageState();
        // Any state other than mounted, for example shared over USB or removed, shows a dialog
        // whose only button finishes the activity.
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
             
              new AlertDialog.Builder(Main.this)
				.setTitle("sdcard error!")
				.setMessage("Please make sure you have sdcard in your phone or its not mounted to computer via USB cable!")
				.setNeutralButton("Quit", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		Main.this.finish();
                	}
                })
				.show();
              
        }
        else{
        	//if directories don't exist, create them
        	try{
        		// mkdirs also creates missing parent folders; failures are ignored, so later file
        		// work may still find no folder.
        		if(!new File("/sdcard/com/obsatra/ringtones/").exists())
	        		new File("/sdcard/com/obsatra/ringtones/").mkdirs();
        	}catch(Exception e){}
        	
        	try{
	        	// Creates an empty preview file only when it is absent and leaves an existing one
	        	// untouched; errors are ignored.
	        	if(!new File("/sdcard/com/obsatra/ringtones/", "tmp_preview.mp3").exists())
	        		new File("/sdcard/com/obsatra/ringtones/", "tmp_preview.mp3").createNewFile();
        	}catch(Exception e){}
        }
   }
    
    private void checkVersion() {
    	 // Only NameNotFoundException from looking up this app's own package is caught, and it
    	 // skips the check without a dialog.
    	 try { 
    		//get current version
   		 	PackageInfo pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
   			// versionCode is the integer build number. For example, installed 7 and latest 8 shows
   			// the dialog, while 8 and 8, or 9 and 8, show nothing.
   			int currentVersion = pi.versionCode;
   			
   			//get latest version
   			int latestVersion = SiteUtils.getLatestVersion();
   			
   			//compare and show the dialog to update
   			if(latestVersion > currentVersion){
   				new AlertDialog.Builder(this)
				 .setTitle("There is a new version available, do you want to upgrade?")
				 .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int whichButton) {
				       
					 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ringtone-site.example/app/update/"));
				     startActivity(intent);
				     
				     // Finishing here means Back from the update page does not return to this
				     // screen.
				     Main.this.finish();
				       
				   }
				 })
				 .setNegativeButton("Do it later", null)
				 .show();
   	
   			}
    	} catch (PackageManager.NameNotFoundException e) {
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
    
    @Override 
    protected void onDestroy() {
    	super.onDestroy();
		try{
			// Removes the preview file when this activity is destroyed; any error is ignored.
			if(new File("/sdcard/com/obsatra/ringtones/", "tmp_preview.mp3").exists())
				new File("/sdcard/com/obsatra/ringtones/", "tmp_preview.mp3").delete();
		}catch(Exception e){}
    }
}
