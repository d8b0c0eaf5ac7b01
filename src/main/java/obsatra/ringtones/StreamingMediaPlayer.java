package obsatra.ringtones;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;

/**
 * Fetches a clip from the server into tmp_preview.mp3 (Main makes and removes it) and plays it.
 */
public class StreamingMediaPlayer {
	private final Handler handler = new Handler();
	private MediaPlayer player;
	private boolean stopped;

	public StreamingMediaPlayer(Context context) {
	}

	public void startStreaming(final String url) {
		new Thread() {
			public void run() {
				final File file = new File(IOUtils.RINGTONES_DIR, "tmp_preview.mp3");
				if (IOUtils.fetch(url, file)) {
					handler.post(new Runnable() {
						public void run() {
							play(file);
						}
					});
				}
			}
		}.start();
	}

	private synchronized void play(File file) {
		if (stopped)
			return;
		try {
			player = new MediaPlayer();
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
			player = null;
		}
	}

	public synchronized void stopMediaPlayer() {
		stopped = true;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
