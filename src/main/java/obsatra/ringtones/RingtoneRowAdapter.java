/*
 * Supplies one list row per Ringtone, showing title, artist, average rating and an icon. Icons are
 * cached in a map keyed by list position. On a cache miss, getView starts an IconTaskLoader on a
 * background daemon thread that fetches the bitmap and posts it back through a Handler. The
 * Handler sets the bitmap on that row's icon and stores it in the cache. When type is
 * TYPE_UPLOAD_MP3_LISTER, rows hide the rating bar and resolve the thumbnail address through a
 * server lookup first.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RingtoneRowAdapter extends ArrayAdapter{
	
	LayoutInflater inflater;
	ArrayList<Ringtone> ringtones;
	/**
	 * Keys are list positions, not ringtone ids.
	 */
	HashMap<Integer, Bitmap> icons;
	Activity context;
	static final int TYPE_OTHERS=0;
	static final int TYPE_UPLOAD_MP3_LISTER=1;
	int type=TYPE_OTHERS;
	/**
	 * Overwritten on every getView call; they only point at the most recently built row.
	 */
	TextView title;
	TextView artist;
	
	ImageView icon;
	RatingBar ratingBar;
	@SuppressWarnings("unchecked")
	public RingtoneRowAdapter(Activity context, ArrayList<Ringtone> tones)
	{
		super(context, R.layout.ringtone_row, tones);
		type=TYPE_OTHERS;
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.ringtones=tones;
		icons= new HashMap<Integer, Bitmap>();
	}
	
	 public View getView(int position, View convertView, ViewGroup parent){
		 	Ringtone r=ringtones.get(position);
		 	// A new row is inflated on every call, so convertView is not reused.
		 	View row=inflater.inflate(R.layout.ringtone_row, null);
	       	RingtoneRowViewWrapper wrapper = new RingtoneRowViewWrapper(row);
	        row.setTag(wrapper);

	        title=wrapper.getTitle();
	    	artist=wrapper.getArtist();
	    	icon=wrapper.getIcon();
	    	ratingBar = wrapper.getRatingBar();
	    	if(type==TYPE_UPLOAD_MP3_LISTER)
	    		ratingBar.setVisibility(View.INVISIBLE);
	    	
	    	title.setText(r.getTitle());
	    	artist.setText(r.getArtist());
	    	Bitmap b=icons.get(position);
	    	
	    	if(b!=null)
	    	{
	    		icon.setImageBitmap(b);
	    	}
	    	else
	    	{
	    		// The loader keeps this row so the fetched bitmap lands on the view it was started
	    		// for.
	    		IconTaskLoader loader = new IconTaskLoader(row, r.getThumbnail(), position);
	    		loader.startLoading();
	    	}
	    	ratingBar.setRating(r.getAvgRating());
	    	
	    
	    	return row;
		 
	 }
	 
	private class IconTaskLoader implements Runnable
	{
		
		View v;
		String thumbnail;
		int pos;

		Bitmap b;
		public IconTaskLoader(View v, String thumbnail, int pos)
		{
			this.v=v;
			this.thumbnail=thumbnail;
			this.pos=pos;
			
		}
		
		/**
		 * Created while the loader is built inside getView, so it posts to that thread's Looper
		 * and the image view is touched there, not on the download thread.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				 switch(msg.what)
				  {
				  		case 0:
				  			ImageView image = (ImageView) v.findViewById(R.id.icon);
				  			image.setImageBitmap(b);
				  			// Caching by position lets later getView calls for this row skip the
				  			// download.
				  			icons.put(Integer.valueOf(pos), b);
				  		
				  		break;
				  }
			 }
		};
		
		
		
		private volatile Thread thread;
		
		public void run()
		{
			try
			{
			URL url=null;
			if(type==TYPE_UPLOAD_MP3_LISTER)
			{
				// Thumbnails starting with this marker have no image to fetch.
				if(thumbnail.startsWith("<unknow"))
					return ;
				// uploaded tracks: the thumbnail URL is looked up through the server first
				String apiURL="http://music.tones-host.example/android/thumb.php?thumbnail="+thumbnail.replaceAll(" ", "%20");
				
				
				// The server's reply is the image address itself; it is trimmed before use.
				thumbnailURL=Utils.getUrlResponse(apiURL);
				
				if(thumbnailURL==null || thumbnailURL.trim()=="")
					return;
				url=new URL(thumbnailURL.trim());
			}
			else
			{
				url=new URL("http://203.0.113.10/~tones/rt_i/"+thumbnail);
			}
			
			Bitmap bmp =null;
			if(url!=null)
			bmp = Utils.getBitmapFromUrl(url);
			
			if(bmp!=null)
			{
				// b is assigned before the message is sent so the handler reads the new bitmap.
				b=bmp;

				handler.sendEmptyMessage(0);
			}
			}
			catch(Exception e)
			{
				return;
			}
		
		
		
		}

		/**
		 * Synchronized with a null check, so repeated calls on one loader start at most one
		 * thread; the daemon flag keeps it from holding the process open.
		 */
		public synchronized void  startLoading()
		{
			if(thread==null)
			{
				thread = new Thread(this);
				thread.setDaemon(true);
				thread.start();
			}
		}

		
		String thumbnailURL;
	}
	 
}
