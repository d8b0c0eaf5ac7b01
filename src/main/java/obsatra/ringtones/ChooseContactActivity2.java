package obsatra.ringtones;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts, filtered by the name typed above the list. The picked contact's custom
 * ringtone becomes the Uri this activity was started with. It finishes without RESULT_OK, so the
 * caller keeps its ringtone.
 */
public class ChooseContactActivity2 extends ListActivity implements TextWatcher {
	private static final String[] PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
			Contacts.STARRED, Contacts.CUSTOM_RINGTONE };

	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_contact_title);
		setContentView(R.layout.choose_contact);

		adapter = new SimpleCursorAdapter(this, R.layout.contact_row, query(""),
				new String[] { Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.CUSTOM_RINGTONE },
				new int[] { R.id.row_display_name, R.id.row_starred, R.id.row_ringtone });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int column) {
				String name = cursor.getColumnName(column);
				if (Contacts.STARRED.equals(name)) {
					view.setVisibility(cursor.getInt(column) != 0 ? View.VISIBLE : View.INVISIBLE);
					return true;
				}
				if (Contacts.CUSTOM_RINGTONE.equals(name)) {
					view.setVisibility(cursor.isNull(column) ? View.INVISIBLE : View.VISIBLE);
					return true;
				}
				return false;
			}
		});
		setListAdapter(adapter);

		((EditText) findViewById(R.id.search_filter)).addTextChangedListener(this);
	}

	private Cursor query(String filter) {
		return getContentResolver().query(Contacts.CONTENT_URI, PROJECTION,
				Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + filter + "%" },
				Contacts.DISPLAY_NAME + " ASC");
	}

	public void afterTextChanged(Editable s) {
		adapter.changeCursor(query(s.toString()));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
		getContentResolver().update(Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id)),
				values, null, null);
		Toast.makeText(this, R.string.success_contact_ringtone, Toast.LENGTH_SHORT).show();
		finish();
	}
}
