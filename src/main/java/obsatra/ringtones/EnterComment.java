/*
 * Collects a comment for one ringtone, identified by the "id" extra. On OK it sends the same text
 * three ways: into the local downloads table, to the server through Utils.addComment, and back to
 * the calling activity as the "comment" result extra. Cancel closes without setting a result, so
 * the caller sees RESULT_CANCELED.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import obsatra.ringtones.db.Downloads;

public class EnterComment extends Activity{
	
	private EditText commentText;
	private int id;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.enter_comment);
        
        // getExtras() must not be null, so the launching intent has to carry extras; a missing
        // "id" key yields 0.
        id = getIntent().getExtras().getInt("id");
                
        commentText = (EditText) findViewById(R.id.commentText);
        Button okayBtn = (Button) findViewById(R.id.okayBtn);
        okayBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				
				values.put("my_comment", commentText.getText().toString());
				// Updates every downloads row whose ringtone_id equals id; if none match, nothing
				// changes and the server call still runs.
				getContentResolver().update(Downloads.Download.ALL_DOWNLOADS_URI, values, "ringtone_id=" + id, null);
				
				SharedPreferences prefs = getSharedPreferences("com.obsatra.prefs", Context.MODE_PRIVATE);
		        // Null when no login has saved a username yet, and that null is passed on as is.
		        String username = prefs.getString("username", null);
				
		        Utils.addComment(id, username, commentText.getText().toString());
		        
		        
		        Intent data = new Intent();
                data.putExtra("comment", commentText.getText().toString());

                setResult(RESULT_OK, data);
                EnterComment.this.finish();
			}
		});
        
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                EnterComment.this.finish();
			}
		});
	}
	
	@Override
	public void onStart() {   
       super.onStart();
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {   
      super.onStop();
      FlurryAgent.onEndSession(this);
	}
}
