package obsatra.ringtones;

/**
 * Numbers the server publishes about itself. Each is 0 when the server can't be reached.
 */
public class SiteUtils {

	public static int getLatestVersion() {
		return getNumber(Utils.OBSATRA_URL + "version.php");
	}

	public static int getUploadFlag() {
		return getNumber(Utils.OBSATRA_URL + "upload_flag.php");
	}

	private static int getNumber(String url) {
		try {
			return Integer.parseInt(Utils.getUrlResponse(url).trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
