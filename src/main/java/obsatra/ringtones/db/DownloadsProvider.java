/*
 * Stores downloaded ringtone records in a single SQLite table and exposes them through a content
 * provider with two URI shapes: the collection "downloads" and an item "downloads/<ringtone id>".
 * Each operation first matches the URI and then runs the matching SQL on a database opened lazily
 * by the helper built in onCreate. Insert works only on item URIs and fills a default for every
 * NOT NULL column left unset. Query and delete on an item URI bind the ringtone id as an argument,
 * and update works only on the collection. Insert, delete and update notify observers of the URI
 * they touched, and query registers its cursor for those notifications.
 */
package obsatra.ringtones.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

public class DownloadsProvider extends ContentProvider {

	private static final String TAG = "DownloadsProvider";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Maps each public column name to itself; SQLiteQueryBuilder rejects requested columns that
	 * are not keys here, so a new column must be added to this map to be queryable as a list.
	 */
	private static HashMap<String, String> DOWNLOADS_LIST_PROJECTION_MAP;
	private static final String DATABASE_NAME = "downloads.db";
	private static final int DOWNLOADS = 1;
	private static final int RINGTONE_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(Downloads.DOWNLOADS_AUTHORITY, "downloads", DOWNLOADS);
		// The "*" matches exactly one segment, so a URI such as downloads/abc/def matches neither
		// pattern and is rejected as unknown.
		URI_MATCHER.addURI(Downloads.DOWNLOADS_AUTHORITY, "downloads/*", RINGTONE_ID);
		DOWNLOADS_LIST_PROJECTION_MAP = new HashMap<String, String>();
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download._ID, Downloads.Download._ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.RINGTONE_ID, Downloads.Download.RINGTONE_ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.TITLE, Downloads.Download.TITLE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.ARTIST, Downloads.Download.ARTIST);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.RINGTONE, Downloads.Download.RINGTONE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.ICON, Downloads.Download.ICON);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.DOWNLOAD_COUNT, Downloads.Download.DOWNLOAD_COUNT);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.RATING, Downloads.Download.RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.TOTAL_VOTES, Downloads.Download.TOTAL_VOTES);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.USERNAME, Downloads.Download.USERNAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.CATEGORY_NAME, Downloads.Download.CATEGORY_NAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.MY_RATING, Downloads.Download.MY_RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Downloads.Download.MY_COMMENT, Downloads.Download.MY_COMMENT);
	}

	/**
	 * Creates the table on first open and, on any version change, drops and recreates it, which
	 * discards all stored rows.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every data column is NOT NULL text, which is why insert supplies a default for each
			// one the caller omits.
			db.execSQL("CREATE TABLE " + "downloads" + " ("
					+ Downloads.Download._ID + " INTEGER PRIMARY KEY, "
					+ Downloads.Download.RINGTONE_ID + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.TITLE + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.ARTIST + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.RINGTONE + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.ICON + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.DOWNLOAD_COUNT + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.RATING + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.TOTAL_VOTES + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.USERNAME + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.CATEGORY_NAME + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.MY_RATING + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL, " 
					+ Downloads.Download.MY_COMMENT + " TEXT COLLATE "
					+ "LOCALIZED NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + "downloads");
			onCreate(db);
		}
	}

	/**
	 * Set in onCreate; the database itself is opened only when an operation first asks for it.
	 */
	private DatabaseHelper dbHelper = null;



	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// The full collection URI is also what the DOWNLOADS pattern matches, so this branch and
		// the DOWNLOADS case behave the same; a null selection deletes every row.
		if (Downloads.Download.ALL_DOWNLOADS_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			count = db.delete("downloads", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (URI_MATCHER.match(uri)) {
			case DOWNLOADS:
				count = db.delete("downloads", selection, selectionArgs);
				break;
			case RINGTONE_ID:
				// An item delete removes only the rows of the ringtone id taken from the path, so
				// a caller's own where clause is refused rather than combined with it.
				if (TextUtils.isEmpty(selection) && selectionArgs == null) {
					// Segment 0 is "downloads", so segment 1 is the ringtone id, e.g. downloads/42
					// gives "42".
					String ringtoneId = uri.getPathSegments().get(1);
					count = db.delete("downloads", Downloads.Download.RINGTONE_ID
							+ "=?", new String[] { ringtoneId });
				} else {
					throw new UnsupportedOperationException(
							"Cannot update program using where clause");
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);

		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			// Collection URIs report a directory MIME type and item URIs an item type, letting
			// callers tell a list from a single record.
			type = "vnd.obsatra.cursor.dir/vnd.obsatra.downloads";
			break;
		case RINGTONE_ID:
			type = "vnd.obsatra.cursor.item/vnd.obsatra.downloads";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			// Working on a copy keeps the defaults added below out of the caller's ContentValues.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Inserts are accepted only on an item URI. Its last segment serves as the default ringtone
		// id and title, and as the key in the returned row URI.
		switch (URI_MATCHER.match(uri)) {
		case RINGTONE_ID:
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		if (values.containsKey(Downloads.Download.RINGTONE_ID) == false) {
			values.put(Downloads.Download.RINGTONE_ID, uri.getLastPathSegment());
		}

		if (values.containsKey(Downloads.Download.TITLE) == false) {
			values.put(Downloads.Download.TITLE, uri.getLastPathSegment());
		}

		// The remaining columns default to an empty string so that none of the NOT NULL
		// constraints fails.
		if (values.containsKey(Downloads.Download.ARTIST) == false) {
			values.put(Downloads.Download.ARTIST, "");
		}

		if (values.containsKey(Downloads.Download.RINGTONE) == false) {
			values.put(Downloads.Download.RINGTONE, "");
		}

		if (values.containsKey(Downloads.Download.ICON) == false) {
			values.put(Downloads.Download.ICON, "");
		}

		if (values.containsKey(Downloads.Download.DOWNLOAD_COUNT) == false) {
			values.put(Downloads.Download.DOWNLOAD_COUNT, "");
		}

		if (values.containsKey(Downloads.Download.RATING) == false) {
			values.put(Downloads.Download.RATING, "");
		}

		if (values.containsKey(Downloads.Download.TOTAL_VOTES) == false) {
			values.put(Downloads.Download.TOTAL_VOTES, "");
		}

		if (values.containsKey(Downloads.Download.USERNAME) == false) {
			values.put(Downloads.Download.USERNAME, "");
		}

		if (values.containsKey(Downloads.Download.CATEGORY_NAME) == false) {
			values.put(Downloads.Download.CATEGORY_NAME, "");
		}

		if (values.containsKey(Downloads.Download.MY_RATING) == false) {
			values.put(Downloads.Download.MY_RATING, "");
		}
		
		if (values.containsKey(Downloads.Download.MY_COMMENT) == false) {
			values.put(Downloads.Download.MY_COMMENT, "");
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("downloads", "body", values);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the SQLException below
		// instead of returning a URI.
		if (rowId > 0) {
			// The returned URI is keyed by the ringtone id from the path, not by the new row id,
			// so it can be passed straight to query or delete.
			Uri rowUri = Uri.withAppendedPath(
					Downloads.Download.ALL_DOWNLOADS_URI, uri.getLastPathSegment());
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = null;
		String qArgs[] = null;

		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			qb.setTables("downloads");
			// Only the collection case sets the projection map; the item case passes the caller's
			// projection through unchecked.
			qb.setProjectionMap(DOWNLOADS_LIST_PROJECTION_MAP);
			qArgs = selectionArgs;
			break;
		case RINGTONE_ID:
			qb.setTables("downloads");
			// The ringtone id is bound as an argument, never spliced into the SQL; the caller's
			// selection arguments follow it.
			qb.appendWhere(Downloads.Download.RINGTONE_ID + "=?");
			// The appended where clause comes before the caller's selection, so the id must be the
			// first argument; with selectionArgs {"5"} the arguments become {"42", "5"}.
			qArgs = new String[] { uri.getLastPathSegment() };
			if (selectionArgs != null) {
				qArgs = Arrays.copyOf(qArgs, 1 + selectionArgs.length);
				System.arraycopy(selectionArgs, 0, qArgs, 1, selectionArgs.length);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// An empty or null sort falls back to ordering by title ascending.
		if (TextUtils.isEmpty(sort)) {
			orderBy = Downloads.Download.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, qArgs, null, null, orderBy);
		// Lets the cursor be told when insert, delete or update calls notifyChange on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues data, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Updates run only against the collection URI with the caller's selection; an item URI
		// throws, and observers are notified even when no row changed.
		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			count = db.update("downloads", data, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return count;
	}	
	
	/**
	 * Sets my_rating for the given ringtone id directly on the database, without going through a
	 * content resolver and without notifying observers; returns true when at least one row
	 * changed.
	 */
	public boolean updateRating(int ringtoneId, String rating) {
		ContentValues args = new ContentValues();
		args.put(Downloads.Download.MY_RATING, rating);
		int res = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		res = db.update("downloads", args, "ringtone_id=" + ringtoneId, null);
		return res > 0;
	}
	
	/**
	 * Works like updateRating but writes my_comment, again without sending a change notification.
	 */
	public boolean updateComment(int ringtoneId, String comment) {
		ContentValues args = new ContentValues();
		args.put(Downloads.Download.MY_COMMENT, comment);
		int res = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		res = db.update("downloads", args, "ringtone_id=" + ringtoneId, null);
		return res > 0;
	}	

}
