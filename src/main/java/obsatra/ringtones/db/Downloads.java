/*
 * Declares the contract shared by the downloads content provider and its callers: the provider
 * authority, the base content URI, the default sort and the column names, plus a fixed projection
 * listing every column. Callers build queries and ContentValues from these constants, and
 * DownloadsProvider creates its table and projection map from the same names, so a column renamed
 * here changes both sides at once.
 */
package obsatra.ringtones.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Downloads {
	/**
	 * Must match the authority the provider's URI matcher registers, or no URI built from it will
	 * resolve.
	 */
	public static final String DOWNLOADS_AUTHORITY = "obsatra.ringtones.db.downloads";

	/**
	 * Lists the _ID column and then all twelve data columns, so a cursor read with it exposes
	 * every stored field.
	 */
	public static final String[] DOWNLOADS_PROJECTION = new String[] {
			Download._ID, Download.RINGTONE_ID, Download.TITLE,
			Download.ARTIST, Download.RINGTONE, Download.ICON,
			Download.DOWNLOAD_COUNT, Download.RATING, Download.TOTAL_VOTES,
			Download.USERNAME, Download.CATEGORY_NAME, Download.MY_RATING,
			Download.MY_COMMENT };

	/**
	 * BaseColumns supplies the _ID column name, which the provider uses as the integer primary
	 * key.
	 */
	public static final class Download implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://" + DOWNLOADS_AUTHORITY + "/downloads");

		/**
		 * default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "title ASC";

		/**
		 * The columns we are interested in from the database
		 */
		public static final String RINGTONE_ID = "ringtone_id";
		public static final String TITLE = "title";
		public static final String ARTIST = "artist";
		public static final String RINGTONE = "ringtone";
		public static final String ICON = "icon";
		public static final String DOWNLOAD_COUNT = "download_count";
		public static final String RATING = "rating";
		public static final String TOTAL_VOTES = "total_votes";
		public static final String USERNAME = "username";
		public static final String CATEGORY_NAME = "category_name";
		public static final String MY_RATING = "my_rating";
		public static final String MY_COMMENT = "my_comment";
	}
}
