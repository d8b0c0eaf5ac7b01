/*
 * Shows a form that collects a title, artist and category for an MP3 upload and hands them back to
 * the calling activity as a result Intent. onCreate wires both buttons to one shared listener,
 * fills the spinner from the category string array, and pre-fills the text fields from the
 * launching Intent's extras. OK runs verify, and only on success packs title, artist and the
 * category id into extras and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED and no
 * data.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class UploadMP3FormActivity extends Activity {
    private static final String LOG_TAG = "UploadMP3FormActivity";
    private Button ok;
    private Button cancel;
    private EditText title;
    private EditText artist;
    private Spinner category;
    /**
     * One listener serves both buttons and tells them apart by view id; clicks from any other view
     * do nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.ok_mp3_form_btn) {
                if (verify()) {
                    Intent data = new Intent();
                    data.putExtra("title", title.getText().toString());
                    data.putExtra("artist", artist.getText().toString());
                    // The spinner label is trimmed before the lookup, so the caller receives an id
                    // string such as "12" for "Rock", or "0" for a label the mapping does not
                    // list.
                    String categoryStr = category.getSelectedItem().toString().trim();
                    data.putExtra("category", Utils.getCategoryId(categoryStr));
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (v.getId() == R.id.cancel_mp3_form_btn) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_mp3_dialog);
        ok = (Button) findViewById(R.id.ok_mp3_form_btn);
        cancel = (Button) findViewById(R.id.cancel_mp3_form_btn);
        ok.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        title = (EditText) findViewById(R.id.title_edit);
        artist = (EditText) findViewById(R.id.artist_edit);
        category = (Spinner) findViewById(R.id.category_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        category.setAdapter(adapter);
        // Extras are optional, but when present both keys are read, and every run matching the
        // trouble patterns is stripped, e.g. "My Song!" becomes "MySong".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String titleStr = extras.getString("title");
            String artistStr = extras.getString("artist");
            title.setText(titleStr.replaceAll(Utils.MP3_TITLE_TROUBLE_PATTERN, ""));
            artist.setText(artistStr.replaceAll(Utils.MP3_ARTIST_TROUBLE_PATTERN, ""));
        }
    }

    /**
     * Checks the title first, then the artist; the first failure shows its own alert and returns
     * false, so the listener neither sets a result nor finishes. A one-character title such as "A"
     * fails here.
     */
    protected boolean verify() {
        if (!title.getText().toString().matches(Utils.MP3_TITLE_PATTERN)) {
            new AlertDialog.Builder(this)
                    .setTitle("Invalid title")
                    .setMessage("Your title is not valid!  Please double-check!")
                    .setPositiveButton("Okay", null)
                    .show();
            return false;
        } else if (!artist.getText().toString().matches(Utils.MP3_ARTIST_PATTERN)) {
            new AlertDialog.Builder(this)
                    .setTitle("Invalid artist")
                    .setMessage("Your artist is not valid!  Please double-check!")
                    .setPositiveButton("Okay", null)
                    .show();
            return false;
        }
        return true;
    }
}
