/*
 * Shows one ringtone passed in the launching intent's extras and lets the user act on it.
 * setupViews checks a downloads content provider for the ringtone's id, and from that single
 * isDownloaded flag it labels and wires each button and decides which list rows lead where. The
 * buttons are set as or download, play or stream a preview, share or report, and assign to a
 * contact. retrieveInfo fetches the latest comment on a worker thread, and updateList, posted
 * through the shared handler, rebuilds the sectioned detail list from the ringtone and that
 * comment. Results from the rating, comment, download and contact screens come back through
 * onActivityResult, which updates the ringtone and redraws either the list or every view.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.File;
import java.net.URL;

import obsatra.ringtones.db.Downloads;

/**
 * Holds the current ringtone and two players: mp plays the saved file and player streams a
 * preview. Each is non-null from the tap that starts it until the tap that stops it.
 */
public class RingtoneView extends Activity {
	private Ringtone ringtone;
	private MediaPlayer mp;
	private ListView list;
	/**
	 * Recomputed by each setupViews call. It decides the button labels and the click positions of
	 * the list, and updateList reads it to decide whether to add the My review section.
	 */
	private boolean isDownloaded=true;
	private StreamingMediaPlayer player;
	/**
	 * Created on the UI thread along with the activity, so runnables that the worker threads below
	 * post through it run on the UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private Comment comment;
	private MediaScannerConnection mScanner;
	/**
	 * Shared between the choice listener and the Okay listener of the Set As dialog. A value of 0
	 * means the ringer and 1 means the notification sound.
	 */
	private int selection=0;
	private Button btn1,btn2,btn3,btn4;
	
	private static final String COMPANY_NAME = "ExampleCo";
	private static final String APP_NAME = "Ringtones";
	/**
	 * Appended directly after the artist name, once spaces in the name are turned into plus signs,
	 * to form the ad keywords.
	 */
	private static final String KEYWORDS = "ringtones, music, movies, games, entertainment, android + games";
	private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";    
	
	/**
	 * Request codes matched in onActivityResult. The download screen and the contact chooser both
	 * use the literal 98833 instead.
	 */
	public static final int COMMENT_REQUEST_CODE=2;
	public static final int RATING_REQUEST_CODE=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the ringtone parcel is absent, ringtone stays null and setupViews finishes the
		// activity.
		Bundle b=getIntent().getExtras();
		ringtone=b.getParcelable("ringtone");
		
		setupViews();
	}

	/**
	 * Builds the whole screen from ringtone and isDownloaded. It runs again from onActivityResult
	 * after a download or contact result, calling setContentView again and replacing every
	 * listener, which is why every view is looked up afresh each time.
	 */
	private void setupViews(){
		if(ringtone!=null){
			//check if downloaded from content
			Uri contentUri = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, ringtone.getId()+"");
			
			
			Cursor c = managedQuery(contentUri, Downloads.DOWNLOADS_PROJECTION, null, null, null);
			// Any row at all for that id counts as downloaded. A null cursor counts as not
			// downloaded.
			if(c!=null && c.getCount()>0){
				isDownloaded=true;
			}else{
				isDownloaded=false;
			}
			
			setContentView(R.layout.ringtone_view);
						
			GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);
	        final AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
	          .setCompanyName(COMPANY_NAME)
	          .setAppName(APP_NAME)
	          .setKeywords(ringtone.getArtist().replaceAll(" ", "+")+KEYWORDS)
	          .setChannel(CHANNEL_ID)
	          .setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
	          .setAdTestEnabled(false);
	        	        
	        adView.showAds(adSenseSpec);
			
			// When the ringtone is downloaded, this button works on the file saved under the fixed
			// sdcard folder. Otherwise the tap goes to download().
			Button btn1 = (Button) findViewById(R.id.btn1);
			if(isDownloaded){
				btn1.setText("Set As");
			}else{
				btn1.setText("Download");
			}
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isDownloaded){
						//set as
						final String path="/sdcard/com/obsatra/ringtones/"+ringtone.getRingtone();
						File file = new File(path);
						
						// File.length returns 0 when the file does not exist, and SIZE would then
						// be stored as 0.
						long fileSize = file.length();
						String mimeType = "audio/mpeg";
						String artist = ringtone.getArtist();
						
						// Final so that the Okay listener can add the type flags later. The five
						// columns shared by every choice are filled in now.
						final ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA,path);
						values.put(MediaStore.MediaColumns.TITLE,ringtone.getTitle());
						values.put(MediaStore.MediaColumns.SIZE, fileSize);
						values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
						values.put(MediaStore.Audio.Media.ARTIST, artist);
						
						// the dialog starts with the first item checked
						selection=0;
						AlertDialog.Builder builder = new AlertDialog.Builder(RingtoneView.this)
						.setIcon(R.drawable.icon)
						.setTitle("Set Ringtone as...")
				               .setSingleChoiceItems(new String[] { "Default Ringer","Default Notification"}, 0,
				                       new DialogInterface.OnClickListener() {
				                           public void onClick(DialogInterface dialog, int whichButton) {
				                        	   selection=whichButton;
				                           }
				                       });
				                 
				        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				            // The type flags go into values before the insert, so the new media
				            // row carries exactly one type. Every branch sets IS_MUSIC to true.
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// default notification
	                        	if(selection==1){
	                        		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	                        		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	                        		values.put(MediaStore.Audio.Media.IS_ALARM, false);
	                        		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
	                        	}
	                        	// alarm
	                        	else if(selection==2){
	                        		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		            				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		            				values.put(MediaStore.Audio.Media.IS_ALARM, true);
		            				values.put(MediaStore.Audio.Media.IS_MUSIC, true);
	                        	}
	                        	//ringtone
	                        	else{
	                        		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				            		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				            		values.put(MediaStore.Audio.Media.IS_ALARM, false);
				            		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
	                        	}
	                        	// getContentUriForPath picks the audio table that matches the
	                        	// path. The insert returns the URI of the new row, which serves
	                        	// both as result data and as the new default sound.
	                        	Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
	                        							            	
				            	Uri newUri = getContentResolver().insert(uri, values);
				            	
				            	// RESULT_OK with the new media URI is what the caller receives
				            	// whenever this activity later finishes.
				            	setResult(RESULT_OK,new Intent().setData(newUri));
			            	
				            	// The same selection chooses the RingtoneManager type. A value of
				            	// 1 sets the notification sound and 0 sets the phone ringer, and
				            	// each is followed by a toast naming the artist and title.
				            	if(selection==1){
				            		RingtoneManager.setActualDefaultRingtoneUri(RingtoneView.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
				            		Toast.makeText(RingtoneView.this, ringtone.getArtist()+" - "+ringtone.getTitle()+" set as Notification", Toast.LENGTH_SHORT).show();
				            	}else if(selection==2){
				            		RingtoneManager.setActualDefaultRingtoneUri(RingtoneView.this, RingtoneManager.TYPE_ALARM, newUri);
				            	}else{
				            		RingtoneManager.setActualDefaultRingtoneUri(RingtoneView.this, RingtoneManager.TYPE_RINGTONE, newUri);
				            		Toast.makeText(RingtoneView.this, ringtone.getArtist()+" - "+ringtone.getTitle()+" set as Ringtone", Toast.LENGTH_SHORT).show();
				            	}
			            	}
				        });
				        // Cancel only closes the dialog, so values is never inserted.
				        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            }
				        });
				        builder.show();  
					}else{
						download();
					}
				}
			});
			
			Button btn4 = (Button) findViewById(R.id.btn4);
			if(isDownloaded){
				btn4.setText("Assign To");
				btn4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The path goes to the contact chooser as the intent data. Its result
						// comes back under 98833, the same code the download screen uses.
						final String path="/sdcard/com/obsatra/ringtones/"+ringtone.getRingtone().replaceAll(" ", "%20");
						Intent i;
						// Build.VERSION.SDK is a string, so it is parsed first. Eclair and later
						// releases get ChooseContactActivity2, and older ones get
						// ChooseContactActivity.
						if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
							i = new Intent(RingtoneView.this, ChooseContactActivity2.class);
						else
							i = new Intent(RingtoneView.this, ChooseContactActivity.class);
						
						Uri uri = Uri.parse(path);
				        i.setData(uri);
				        startActivityForResult(i, 98833);
					}
				});
			}else{
				// When the ringtone is not downloaded, Assign To is hidden, and GONE also gives up
				// its space in the layout.
				btn4.setVisibility(View.GONE);
			}
			
			final Button btn2 = (Button) findViewById(R.id.btn2);
			if(isDownloaded){
				btn2.setText("Play");
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mp being null means nothing is playing. It is released and cleared after stop
						// so the next tap creates a fresh player. When start fails, the button stays Play.
						if(mp==null){
							// MediaPlayer.create prepares the player synchronously, so start can
							// be called right after it.
							Uri uri = Uri.parse("/sdcard/com/obsatra/ringtones/"+ringtone.getRingtone().replaceAll(" ", "%20"));
				            mp = MediaPlayer.create(RingtoneView.this, uri);
				            try{
				            	mp.start();
				            	btn2.setText("Stop");
				            }catch(Exception e){
				            }
						}else{
							// Stopping, releasing and clearing here means onDestroy finds nothing
							// left to release after a manual stop.
							mp.stop();
							mp.release();
							btn2.setText("Play");
							mp=null;
						}
					}
				});
			}else{
				btn2.setText("Preview");
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(player==null){
							// The dialog is cancelable, so the back button dismisses it while
							// streaming carries on. Only a second tap on this button ends the
							// stream.
							progressDialog = ProgressDialog.show(RingtoneView.this, "Streaming Audio...", "Streaming ringtone... It can take upto 1 minute to start playing if file is large. Press back button to exit. " +
									"YOU MUST PRESS \"STOP\" AT THE BOTTOM OF THIS PAGE to stop streaming.", true, true);
							player = new StreamingMediaPlayer(RingtoneView.this);
				            try{
				            	// The label changes before streaming starts, so player stays set
				            	// and the label reads Stop even if startStreaming throws, and the
				            	// next tap takes the stop branch.
				            	btn2.setText("Stop");
				            	// The request carries the ringtone id, its file name with spaces
				            	// escaped, action=preview and the phone value from Main.
				            	player.startStreaming("http://203.0.113.10/~musicm/android/dl.php?id="+ringtone.getId()+"&file="+ringtone.getRingtone().replaceAll(" ", "%20")+"&code=YOUR_EXCHANGE_CODE&action=preview&pn="+Main.phone);
				            }catch(Exception e){
				            }
						}else{
							// stopMediaPlayer ends the stream, and clearing player makes the next
							// tap start a fresh one.
							player.stopMediaPlayer();
							btn2.setText("Preview");
							player=null;
						}
					}
				});
			}
			
			final ImageView icon = (ImageView) findViewById(R.id.icon);
			// The icon is fetched off the UI thread and set on it.
			new Thread() {
				public void run() {
					try {
						// The thumbnail name is appended to a fixed image folder URL. A null
						// bitmap or any exception leaves the icon the layout set.
						final Bitmap bmp = Utils.getBitmapFromUrl(new URL("http://203.0.113.10/~musicm/rt_i/"+ringtone.getThumbnail()));
						if(bmp!=null)
							handler.post(new Runnable() {
								public void run() {
									icon.setImageBitmap(bmp);
								}
							});
					} catch (Exception e) {
					}
				}
			}.start();
			
			
			TextView titleText = (TextView) findViewById(R.id.title);
			titleText.setText(ringtone.getTitle());
			
			TextView artistText = (TextView) findViewById(R.id.artist);
			artistText.setText(ringtone.getArtist());
			
			// Indexes 0 to 4 hold s1 to s5 in order, which is the order the fill loops below rely
			// on.
			ImageView[] stars = new ImageView[5];
			stars[0]= (ImageView) findViewById(R.id.s1);
			stars[1]= (ImageView) findViewById(R.id.s2);
			stars[2]= (ImageView) findViewById(R.id.s3);
			stars[3]= (ImageView) findViewById(R.id.s4);
			stars[4]= (ImageView) findViewById(R.id.s5);
			
			// set the star images
			try{
				// Floor the average to get the number of full stars. For 3.5, fullStars is 3: stars 0
				// to 2 are green, star 3 is half and star 4 is grey. For 4.0, fullStars is 4: stars 0
				// to 3 are green and only star 4 is grey. Any exception here is swallowed, leaving the
				// stars as far as they were set.
				int fullStars = (int) Math.floor(ringtone.getAvgRating());
				
				// check whether the rating is a whole number
				if(ringtone.getAvgRating()==fullStars){
					// At 0.0, the green loop does nothing and all five stars turn grey. At 5.0,
					// all five turn green and the grey loop stops at once, since 4 is below 5.
					for(int i=0;i<fullStars;i++){
						stars[i].setBackgroundResource(R.drawable.green);
					}
					for(int i=4;i>=fullStars;i--){
						stars[i].setBackgroundResource(R.drawable.grey);
					}
				}else{
					for(int i=0;i<fullStars;i++){
						stars[i].setBackgroundResource(R.drawable.green);
					}
					// stars are zero based, so index fullStars is the one after the full stars
					stars[fullStars].setBackgroundResource(R.drawable.halfgreen);
					for(int i=4;i>fullStars;i--){
						stars[i].setBackgroundResource(R.drawable.grey);
					}
				}
			}catch(Exception e){
			}
						
			// Positions count flat rows across all sections. The same row sits three higher when
			// the ringtone is downloaded; the artist row, for example, is at 9 then and at 6
			// otherwise.
			list = (ListView) findViewById(R.id.detail_list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View view, int pos,
						long id) {
					if(isDownloaded){
						if(pos==1){
							//rating
							Intent i = new Intent(RingtoneView.this,Rating.class);
							i.putExtra("id", ringtone.getId());
							i.putExtra("my_rating", ringtone.getMyRating());
							startActivityForResult(i, RATING_REQUEST_CODE);
						}else if(pos==2){
							Intent i = new Intent(RingtoneView.this,EnterComment.class);
							i.putExtra("id", ringtone.getId());
							startActivityForResult(i, COMMENT_REQUEST_CODE);
						}else if(pos==7){
							Intent i = new Intent(RingtoneView.this,AllComments.class);
							i.putExtra("id", ringtone.getId());
							startActivity(i);
						}else if(pos==9){
							// artist
							Intent i = new Intent(RingtoneView.this,MoreRingtoneView.class);
							i.putExtra("opt", "artist");
							i.putExtra("value",ringtone.getArtist());
							startActivity(i);
						}else if(pos==10){
							// username
							Intent i = new Intent(RingtoneView.this,MoreRingtoneView.class);
							i.putExtra("opt", "username");
							i.putExtra("value",ringtone.getUsername());
							startActivity(i);
						}else if(pos==11){
							// ringtone category
							Intent i = new Intent(RingtoneView.this,CategoryTabView.class);
							i.putExtra("value",ringtone.getCategoryName());
							startActivity(i);
						}
					}else{
						if(pos==4){
							Intent i = new Intent(RingtoneView.this,AllComments.class);
							i.putExtra("id", ringtone.getId());
							startActivity(i);
						}else if(pos==6){
							// artist
							Intent i = new Intent(RingtoneView.this,MoreRingtoneView.class);
							i.putExtra("opt", "artist");
							i.putExtra("value",ringtone.getArtist());
							startActivity(i);
						}else if(pos==7){
							// username
							Intent i = new Intent(RingtoneView.this,MoreRingtoneView.class);
							i.putExtra("opt", "username");
							i.putExtra("value",ringtone.getUsername());
							startActivity(i);
						}else if(pos==8){
							// ringtone category
							Intent i = new Intent(RingtoneView.this,CategoryTabView.class);
							i.putExtra("value",ringtone.getCategoryName());
							startActivity(i);
						}
					}
				}
			});
			
			// The list gets its first adapter only when retrieveInfo's worker finishes and
			// updateList runs.
			retrieveInfo();
		}else{
			// With no ringtone there is nothing to show, so the activity closes. The return also
			// skips the btn3 setup below, which needs the layout.
			finish();
			return;
		}
		
		// Share or Report is wired outside the main block, but it is still reached only when
		// ringtone is set.
		Button btn3 = (Button) findViewById(R.id.btn3);
		if(isDownloaded){
			btn3.setText("Share");
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    showShareDialog();
				}
			});			
		}else{
			btn3.setText("Report!");
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(RingtoneView.this)
		            .setMessage("Are you sure you want to report this ringtone to mods?")
		            .setPositiveButton("Report!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
								// Copied into a final local so that the worker thread uses the id
								// as it was at the moment of the tap.
								final int id=ringtone.getId();
								// Sent off the UI thread; the toast tells whether the server answered.
								new Thread() {
									public void run() {
										final String sent=Utils.getUrlResponse("http://ringtones.example/android/report.php?id="+id+"&ip="+Main.phone);
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(RingtoneView.this, sent!=null ? "Report sent" : "Temporary technical problem!  Please try again!", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}.start();
                        	}
                        }
		            )
		            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            })
		            .show();
				}
			});
		}
	}

	
	/**
	 * Shows a dialog built from share_dialog with an SMS button and an email button. Each calls
	 * shareBy with its code and then cancels the dialog, which is held in a final local so the
	 * listeners can reach it after show returns.
	 */
	private void showShareDialog(){
        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        final View textEntryView = factory.inflate(R.layout.share_dialog, null);
        final AlertDialog shareDialog = new AlertDialog.Builder(RingtoneView.this)
            .setIcon(android.R.drawable.ic_menu_share)
            .setTitle("Share")
            .setView(textEntryView).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				
				}
			}).show();
        		
		Button sms = (Button) textEntryView.findViewById(R.id.shareSMS);
		sms.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				shareBy(0);
				shareDialog.cancel();
			}
		});
        
		
		Button email = (Button) textEntryView.findViewById(R.id.shareEmail);
		email.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				shareBy(1);
				shareDialog.cancel();
			}
		});
	}
	
	    
	/**
	 * Code 0 shares by SMS and code 1 by email; any other code does nothing.
	 */
	private void shareBy(int value){
		switch (value) {
		case 0:
			sendSMS();
			break;
		case 1:
			sendEmail();
			break;
		default:
			break;
		}
	}
	
	private void sendSMS(){
		String url=getRingtoneLink();
		// The email header string runs straight into the link with no space, and the SMS footer
		// follows. The text reaches the messaging app through the sms_body extra and the mms-sms
		// type.
		String message=getString(R.string.share_email_header)+url;
		message+=getString(R.string.share_sms_footer);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
		sendIntent.putExtra("sms_body", message); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);   
	}
	
	private void sendEmail(){
		String url=getRingtoneLink();		
		String subject=getString(R.string.share_email_subject);
		// Unlike the SMS text, a space separates the header from the link, and a full stop and a
		// blank line come before the footer.
		String message=getString(R.string.share_email_header) + " " + url + ".\n\n";
		message+=getString(R.string.share_email_footer);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message); 
		// The message/rfc822 type aims the send intent at mail apps.
		sendIntent.setType("message/rfc822");
		
		startActivity(sendIntent);
	}
	
	private String getRingtoneLink(){
		String id=ringtone.getId()+"";
		// Only spaces are replaced, with underscores; all other characters pass through unchanged.
		String artist=ringtone.getArtist().replace(" ", "_");
		String title=ringtone.getTitle().replace(" ", "_");
		// For id 42, artist "The Band" and title "My Song" this gives obsatra_url followed by
		// "42-The_Band-My_Song.htm".
		String link=getString(R.string.obsatra_url) + id + "-" + artist + "-" + title + ".htm";
		return link;
	}
	
	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==RATING_REQUEST_CODE){
				// If the rating extra is missing, the stored rating falls back to 0.
				ringtone.setMyRating(data.getFloatExtra("rating", 0));
				updateList();
			}else if(requestCode==COMMENT_REQUEST_CODE){
				ringtone.setMyComment(data.getStringExtra("comment"));
				updateList();
			}else if(requestCode==98833){
				// Both the download screen and the contact chooser use 98833 and must return the
				// ringtone extra. setupViews then checks the downloads provider again, so after a
				// download the buttons switch to Set As, Play and Assign To.
				ringtone=data.getParcelableExtra("ringtone");
				setupViews();
			}
		}
	}
	
	/**
	 * Covers the screen with a dialog the user cannot cancel while a worker thread fetches the
	 * latest comment. updateList posts the rebuild to the UI thread, so the worker itself never
	 * touches the list view.
	 */
	private void retrieveInfo() {
		progressDialog = ProgressDialog.show(this,"Please wait...", "Getting info...", true);
		new Thread() {
			public void run() {
				comment=Utils.getLatestComment(ringtone.getId());
				updateList();
				progressDialog.dismiss();
			}
		}.start();
	}
	
	
	
	/**
	 * Repeats the provider check so that an already downloaded ringtone does not open DownloadView
	 * again. DownloadView's result comes back under 98833.
	 */
	private void download(){		
		// check to see if already downloaded
		Uri contentUri = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, ringtone.getId()+"");
		
		
		Cursor c = managedQuery(contentUri, Downloads.DOWNLOADS_PROJECTION, null, null, null);
		
		if(c==null || c.getCount()<=0){
			Intent i = new Intent(RingtoneView.this,DownloadView.class);
			i.putExtra("ringtone", ringtone);
			startActivityForResult(i, 98833);
		}
	}
	
	/**
	 * Safe to call from any thread, because the work is posted through handler. Each call builds a
	 * new SeparatedListAdapter and replaces the list's adapter. Sections go in the order My review
	 * (only when downloaded), Info, Comments and About ringtone, and this order fixes the
	 * positions the item click listener tests.
	 */
	private void updateList(){
		handler.post(new Runnable() {
            public void run() {
        		SeparatedListAdapter sections = new SeparatedListAdapter(RingtoneView.this,isDownloaded);
        		
        		if(isDownloaded){
            		MyReviewAdapter myReviewAdapter = new MyReviewAdapter(RingtoneView.this);
        			// getMyComment is dereferenced, so it must not be null here. An empty string
        			// leaves commentObj unset.
        			if(ringtone.getMyComment().length()>0){
        				myReviewAdapter.commentObj = new Comment("","",ringtone.getMyComment());
        			}
            		myReviewAdapter.rating = ringtone.getMyRating();
            		sections.addSection("My review", myReviewAdapter);    			
        		}
        		
        		
        		// add info section
        		InfoRowAdapter infoAdapter = new InfoRowAdapter(RingtoneView.this);
        		infoAdapter.downloads = ringtone.getDownloadCount();
        		infoAdapter.username = ringtone.getUsername();
        		infoAdapter.category = ringtone.getCategoryName();
        		sections.addSection("Info", infoAdapter);
        		
        		// add comments section
        		CommentRowAdapter commentAdapter = new CommentRowAdapter(RingtoneView.this, comment);
        		sections.addSection("Comments", commentAdapter);
        		
        		// add about section
        		ArrayAdapter<String> aboutAdapter = new ArrayAdapter<String>(RingtoneView.this, R.layout.list_item, new String[] { "More by "+ringtone.getArtist(),
        				"More by "+ringtone.getUsername(),
        				"More from "+ringtone.getCategoryName()
        		});
        		sections.addSection("About ringtone", aboutAdapter);

        		ListView list = (ListView) findViewById(R.id.detail_list);
        		list.setAdapter(sections);	

            }
        });
	}
	
	@Override
	public void onStart() {
		  super.onStart();
		  // Each onStart opens an analytics session with the Flurry key and each onStop closes it,
		  // so sessions follow the times the screen is visible.
		  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop(){
		  super.onStop();
		  FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy(){
		  super.onDestroy();
		  // Playback and a preview end with the screen.
		  if(mp!=null){
			  // mp is still set here only if playback was started and never stopped with the
			  // button.
			  mp.release();
			  mp=null;
		  }
		  // The streaming preview is stopped, but player is left as it is.
		  if(player!=null)
			  player.stopMediaPlayer();
	}
}
