package obsatra.ringtones;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import obsatra.ringtones.upload.SongMetadataReader;

/**
 * Lists the MP3 files on the sdcard. Tapping one opens it in UploadActivity.
 */
public class Mp3FileLister extends ListActivity {
	private final ArrayList<Ringtone> files = new ArrayList<Ringtone>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_file_lister);

		collect(new File("/sdcard"));
		RingtoneRowAdapter adapter = new RingtoneRowAdapter(this, files);
		adapter.type = RingtoneRowAdapter.TYPE_UPLOAD_MP3_LISTER;
		setListAdapter(adapter);
	}

	private void collect(File dir) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory()) {
				collect(f);
			} else if (f.getName().toLowerCase().endsWith(".mp3")) {
				SongMetadataReader tags = new SongMetadataReader(this, f.getPath());
				Ringtone r = new Ringtone();
				r.setTitle(tags.title);
				r.setArtist(tags.artist);
				// The row icon is looked up by artist; "<unknown>" marks a file without one.
				r.setThumbnail(tags.artist.length() > 0 ? tags.artist : "<unknown>");
				r.setRingtone(f.getPath());
				files.add(r);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, UploadActivity.class);
		i.putExtra("fileName", files.get(position).getRingtone());
		startActivity(i);
	}
}
