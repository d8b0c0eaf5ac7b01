/*
 * Registration form shown in landscape. The register button checks the fields in a fixed order:
 * email, username, matching passwords, password format, then confirmation format. It shows only
 * the first failure and stops there. Once every check passes, Utils.register runs on a worker
 * thread, and the result is shown through dialogs posted to the UI thread with handler. On success
 * the username and email are saved to preferences, the password is kept only in Main.password, and
 * pressing Okay on the success dialog opens Home.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Register extends Activity {

	// used for progress display
	private ProgressDialog progressDialog = null;
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Declared final so the click listener and the worker thread can read them.
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText password2 = (EditText) findViewById(R.id.password2);

		Button registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!email.getText().toString().matches(Utils.EMAIL_PATTERN)) {
					new AlertDialog.Builder(Register.this)
					.setTitle("Invalid email")
					.setMessage("Your email is not valid!  Please double-check!")
					.setPositiveButton("Okay", null).show();
				}
				else if (!username.getText().toString().matches(Utils.USERNAME_PATTERN)) {
					new AlertDialog.Builder(Register.this)
					.setTitle("Invalid username")
					.setMessage("Username should be 5 to 24 characters ( use: a-Z, 0-9 example: Tones2010 )")
					.setPositiveButton("Okay", null).show();
				}
				else if (!password.getText().toString().equals(password2.getText().toString())) {
					new AlertDialog.Builder(Register.this)
					.setTitle("Passwords do not match")
					.setMessage("Password and password confirmation must match!")
					.setPositiveButton("Okay", null).show();
				}
				else if (!password.getText().toString().matches("^([a-zA-Z0-9]{5,24})$")) {
					new AlertDialog.Builder(Register.this)
					.setTitle("Invalid password")
					.setMessage("Password should be 5 to 24 characters ( use: a-Z, 0-9 example: Tones2010 )")
					.setPositiveButton("Okay", null).show();
				}
				else if (!password2.getText().toString().matches("^([a-zA-Z0-9]{5,24})$")) {
					new AlertDialog.Builder(Register.this)
					.setTitle("Invalid password confirmation")
					.setMessage("Password confirmation should be 5 to 24 characters ( use: a-Z, 0-9 example: Tones2010 )")
					.setPositiveButton("Okay", null).show();
				}
				else {
					// Shown on the UI thread before the worker starts and dismissed at the end of
					// its run on every path.
					progressDialog = ProgressDialog.show(Register.this, 
							"Please wait...", "Registration in progress...", true);

					new Thread() {
						public void run() {
							final String response = Utils.register(email.getText().toString(), password.getText().toString(), username.getText().toString());

							// A null response is treated as a network or server failure and gets
							// the generic error at the bottom.
							if (response != null) {
								// Any reply starting with "Failed" counts as a refusal, and its
								// text is shown to the user unchanged.
								if (response.startsWith("Failed")) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(Register.this)
											.setTitle("Error").setMessage(response)
											.setPositiveButton("Okay", null).show();
										}
									});
								}
								else {
									// save the account to SharedPreferences; the password is kept in memory only
									SharedPreferences prefs = getSharedPreferences("com.obsatra.prefs", MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("username", username.getText().toString());
									editor.putString("email", email.getText().toString());
									// Clears any password saved earlier, so the preferences never
									// hold one after a successful registration.
									editor.remove("password");
									Main.password = password.getText().toString();
									// commit writes at once and blocks, which is acceptable here
									// because this runs on the worker thread.
									editor.commit();
									
									handler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(Register.this)
											.setTitle("Success").setMessage(response)
											.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Runs only when the user presses Okay on the
													// success dialog.
													Intent i = new Intent(Register.this, Home.class);
													startActivity(i);
												}
											}).show();
										}
									});
								}
							}
							else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										new AlertDialog.Builder(Register.this)
										.setTitle("Error")
										.setMessage("Temporary technical problem!  Please try again!")
										.setPositiveButton("Okay", null).show();
									}
								});
							}

							progressDialog.dismiss();
						}
					}.start();
				}
			}
		});
	}
}
