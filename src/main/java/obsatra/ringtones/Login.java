/*
 * Standalone login screen held in landscape: it checks email and password format locally, then
 * calls Utils.login on a worker thread. The reply is either null, a string starting with "login
 * failed!", or taken as the username. In the last case the username and email go into the
 * preferences file also read by Home and EnterComment, the password stays only in Main.password,
 * and Home is started. Error dialogs are posted through handler so they appear on the UI thread.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Login extends Activity{

	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.login);
                
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        final EditText email = (EditText) findViewById(R.id.email);
        final EditText password = (EditText) findViewById(R.id.password);
        
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Email is checked first, so a form with both fields wrong reports only the email.
				if(!email.getText().toString().matches(Utils.EMAIL_PATTERN)){
					new AlertDialog.Builder(Login.this)
					.setTitle("Invalid email")
					.setMessage("Your email is not valid!  Please double-check!")
					.setPositiveButton("Okay", null)
					.show();
		        }
				else if(!password.getText().toString().matches("^([a-zA-Z0-9]{5,24})$")){
					new AlertDialog.Builder(Login.this)
					.setTitle("Invalid password")
					.setMessage("Password should be 5 to 24 characters ( use: a-Z, 0-9 example: Ringer1988 )")
					.setPositiveButton("Okay", null)
					.show();
		        }
				else{
		        
					progressDialog = ProgressDialog.show(Login.this, "Please wait...", "Login in progress...", true);
		            
					new Thread() {
			            public void run() {
			            	
				                // Email and password are passed without Utils.encode here, unlike
				                // the upload login in Home.
				                String user = Utils.login(email.getText().toString(), 
				                		password.getText().toString());
				                
				                if(user != null){
				                	
				                	if(user.startsWith("login failed!")){
				                		handler.post(new Runnable(){
			                                public void run() {
			                                	new AlertDialog.Builder(Login.this)
							        			.setTitle("Error")
							        			.setMessage("Login failed!  Please try again!")
							        			.setPositiveButton("Okay", null)
							        			.show();
			                                }
			                            });
				                		
				                	}
				                	else{
				                		SharedPreferences prefs = getSharedPreferences("com.obsatra.prefs", Context.MODE_PRIVATE);  
						                SharedPreferences.Editor editor = prefs.edit();
						                // The whole reply string becomes the stored username, so
						                // whatever comes back on success is what the comment and
						                // upload screens later use.
						                editor.putString("username", user);
						                editor.putString("email", email.getText().toString());
						                editor.remove("password");
						                Main.password = password.getText().toString();
						                editor.commit();
						                
						                Intent i = new Intent(Login.this, Home.class);
						                startActivity(i);	
				                	}				                	
				                }
				                else{
				                	handler.post(new Runnable(){
		                                public void run() {
		                                	new AlertDialog.Builder(Login.this)
						        			.setTitle("Error")
						        			.setMessage("Temporary technical problem!  Please try again!")
						        			.setPositiveButton("Okay", null)
						        			.show();
		                                }
		                            });
				                }
				                
				                // Closes the dialog on all three outcomes.
				                progressDialog.dismiss();
			            }
			        }.start();
				}
			}
		});

	}
}
