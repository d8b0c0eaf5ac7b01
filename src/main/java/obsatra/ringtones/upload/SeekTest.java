package obsatra.ringtones.upload;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Whether playback started at a frame's byte offset can be trusted. The platform's media player
 * plays a byte range of an MP3 file from its first frame from API level 9 on, where the
 * Stagefright player is the default; the answer is kept in the given preferences.
 */
public class SeekTest {
	private static final String PREF_KEY = "seek_test_result";

	public static boolean CanSeekAccurately(SharedPreferences prefs) {
		if (!prefs.contains(PREF_KEY)) {
			prefs.edit().putBoolean(PREF_KEY, Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD).commit();
		}
		return prefs.getBoolean(PREF_KEY, false);
	}
}
