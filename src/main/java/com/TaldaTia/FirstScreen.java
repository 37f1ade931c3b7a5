/*
 * Entry screen: it goes full screen, shows the EULA and works out a per-device account id in
 * uniqueID. It then starts a background thread that asks a SOAP service about that id and stores
 * the reply in shared preferences. Six buttons each open another screen, and the options menu
 * shows an About or How-To dialog. onStart and onStop open and close a Flurry analytics session.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.UUID;

public class FirstScreen extends Activity implements Runnable {
	SharedPreferences.Editor spOptionEditor;
	SharedPreferences spOptions;
	String uniqueID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Title and full-screen window features must be requested before setContentView, which
			// is why this runs first.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.main);
			
			// EULA
			Eula.show(this);
		
			try
			{
			    // The id lookup has its own try, so a failure here only sets the fallback id and
			    // onCreate goes on with the preferences, the thread and the buttons.
			    uniqueID = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.ANDROID_ID);
			    if (uniqueID == null)
			    {
			    	uniqueID = "emulator";
			    } else if (uniqueID.equals( "9774d56d682e549c" )) { 
			    	// Known shared ANDROID_ID value: build an id from the telephony identifiers instead
			    	final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
				    final String tmDevice, tmSerial, androidId;
				    // Concatenating with "" turns a null telephony value into the text "null", so
				    // hashCode below never meets a null.
				    tmDevice = "" + tm.getDeviceId();
				    tmSerial = "" + tm.getSimSerialNumber();
				    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
				    // The high 64 bits come from the ANDROID_ID hash and the low 64 from the
				    // device hash shifted into the upper half, OR'd with the serial hash. For
				    // example, a device hash of 1 and a serial hash of 2 give low bits
				    // 0x0000000100000002.
				    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				    uniqueID = deviceUuid.toString();
			    }
			}
			catch (Exception ex)
			{
				// Any exception while reading settings or telephony ends up here, so the thread
				// still has a non-null id to send.
				uniqueID = "failed";
				Toast.makeText(FirstScreen.this, "Account Access Failed", Toast.LENGTH_LONG).show();
			}
			
			// Options (SharedPrefs)
			spOptions = getSharedPreferences("speedG",0);
			spOptionEditor = spOptions.edit();
			
			
			// The thread starts only after uniqueID and spOptionEditor are set, because run()
			// reads both; starting it earlier could send a null id or hit a null editor.
			Thread thread = new Thread(this);
			thread.start();
			
			//btn1
			Button Button1 = (Button) findViewById(R.id.Button01);
			// The six listeners share one pattern: start the target activity and show any
			// exception as a long toast instead of letting it escape the click.
			Button1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, Grader.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}				
			});
			
			//btn2
			Button Button2 = (Button) findViewById(R.id.Button02);
			Button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, Profile.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}			
			});
			
			Button Button3 = (Button) findViewById(R.id.btnMsg);
			Button3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, Bulletin.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}				
			});
			
			Button Button4 = (Button) findViewById(R.id.btnTop);
			Button4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, Top10.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}				
			});
			
			Button Button5 = (Button) findViewById(R.id.btnAcct);
			Button5.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, Account.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}				
			});
			
			Button Button6 = (Button) findViewById(R.id.btnMatch);
			Button6.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(FirstScreen.this, MatchMenu.class);
						startActivity(i);
					}
					catch(Exception x) {
						Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
					}
				}				
			});
						
		}
		catch(Exception e) {
			// If any setup step throws (for example a missing view), the steps after it are
			// skipped and the screen stays only partly wired.
			Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning true makes the inflated menu show when the menu key is pressed.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		final Dialog dialog; 

		// The dialog is built before the switch so both cases fill in the same layout. For any
		// other item it is created but never shown.
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);
		
		TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
		Button btn = (Button) dialog.findViewById(R.id.btnCustom);
		
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.main_about:
	        	dialog.setTitle("About Speed Grading");  
				text.setText("Speed Grading is a community driven grading tool where you can grade others and get graded by others. By using a scale of A - F you can determine the level of attractiveness of the individual and make matches with them.\nUpdates coming soon. \n\nMessage us or give us your opinions or issues on Twitter @ExampleStudio\nWebsite coming soon:\nhttp://www.gradingsite.example\n\nDeveloped by Example Software Studio.\n\nDonate link:\nhttp://www.devstudio.example/donate.aspx\nor click");
				// Only the About case makes the layout's button visible and gives it a click
				// action; How-To leaves it as the layout defines it.
				btn.setVisibility(Button.VISIBLE);
				btn.setText("Donate to help us grow");
				btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							String url = "http://www.devstudio.example/donate.aspx";
						    Intent i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse(url));
						    // The view intent lets the system pick an app for the page; a failure,
						    // such as no app to handle it, is shown as a toast.
						    startActivity(i);
						}
						catch(Exception x) {
							Toast.makeText(FirstScreen.this, x.toString(), Toast.LENGTH_LONG).show();
						}
					}				
				});
				dialog.show();
	            return true;
	            
	        case R.id.main_howto:
	        	dialog.setTitle("How To Speed Grade");
				text.setText("In order to get started, you should first 'Get Your Grade'.  Take a new photo self shot in your best pose, identify your gender and age, then submit.  Afterwords, 'Start Grading' others while you wait to get grade.  Rate them by sliding the bar to their level of attractivness (or just tapping the letter grade). Tap the picture to match them.   Hit the menu button on any screen for additional options.");
				dialog.show();
	            return true;

	        default:
	            // Items that are not handled here go to the base class, which decides the return
	            // value.
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so a session lasts while the activity is visible.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void run() {
		// Run check
		SoapHelper soapmeup = new SoapHelper("http://www.gradingsite.example/webservices/droid.asmx","http://tempuri.org/", "http://tempuri.org/AccountCheck", "AccountCheck", SoapHelper.SoapVersion.VER11, true);

		soapmeup.AddProperty("keyCode", "SERVICE_KEY_CODE");
		// Sends the id worked out in onCreate, which is either a settings value, a derived UUID,
		// "emulator" or "failed".
		soapmeup.AddProperty("accountID", uniqueID);
		soapmeup.AddProperty("currentApp", "FFL");
		
		String strReturn = soapmeup.CallService().toString();

		spOptionEditor.putString("APP", strReturn.toString());
		// commit writes to storage synchronously, so other screens that read the "APP" key see the
		// reply once this returns.
		spOptionEditor.commit();
		
		// The empty message is delivered back to the UI thread, because the handler is created on
		// that thread when the activity is built.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Declared as a field, so it attaches to the looper of the thread that constructs the
	 * activity. It ignores every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {}
	};

}
