package com.TaldaTia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.UUID;

/**
 * Messaging hub with links to support, the inbox and a new message. The unread count is shown on
 * the inbox link.
 */
public class Bulletin extends Activity {
	TextView txtSupport, txtInbox, txtNew;
	String uniqueID;
	ProgressDialog pd;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		try
		{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bulletin);
        
	    try
	    {
	      // Same account ID rules as the Account screen: null becomes "emulator", and one specific
	      // value is replaced by a UUID from the device ID, SIM serial and the ID. Any exception
	      // gives "failed".
	      uniqueID = android.provider.Settings.System.getString(getContentResolver(),
	          android.provider.Settings.Secure.ANDROID_ID);        
	        if(uniqueID == null)
	        {
	        	uniqueID = "emulator";
	        	Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show();
	        }
			else if(uniqueID.equals("9774d56d682e549c")) 
			{
				TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

				final String tmDevice, tmSerial, androidId;
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);

				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				uniqueID = deviceUuid.toString();
			}
	    }
	    catch(Exception e)
	    {
	    	uniqueID = "failed";
	    	Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
	    }
	    
		// All three links share the font loaded from the app's assets.
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/CalibanStd.otf");
		txtInbox = (TextView)findViewById(R.id.txtInbox);
		txtInbox.setTypeface(tf);
	    txtSupport = (TextView)findViewById(R.id.txtSupport);
		txtSupport.setTypeface(tf);
	    txtNew = (TextView)findViewById(R.id.txtNewMsg);
	    txtNew.setTypeface(tf);
	    
	    SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/GetUnreadMessageCount", // soap action
	    	      "GetUnreadMessageCount", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    // If anything above throws, the count is not requested. The click listeners below are set
	    // up outside this try either way.
	    showUnreadCount(soapmeup);
		}
		catch(Exception e){}

	    TextView tv = (TextView)findViewById(R.id.txtSupport);
	    tv.setOnClickListener(new View.OnClickListener() { 

	          @Override
	          public void onClick(View v) { 
	        	  
	    	      try {
	    	    	  // Message receives "Support" under the "sendTo" key as its recipient.
	    	    	  Intent i = new Intent(Bulletin.this, Message.class);
	    	    	  i.putExtra("sendTo", "Support");
	    	          startActivity(i);
	               } catch (Exception x) {
	    	      		Toast.makeText(Bulletin.this, x.toString(),
	    					Toast.LENGTH_LONG).show();
	    	   }
	          } 
	    }); 
	    
	    TextView tv2 = (TextView)findViewById(R.id.txtInbox);
	    tv2.setOnClickListener(new View.OnClickListener() { 

	          @Override
	          public void onClick(View v) { 
	        	  
	    	      try {
	    	    	  Intent i = new Intent(Bulletin.this, Inbox.class);
	    	    	  // Started for a result so that returning from the inbox triggers
	    	    	  // onActivityResult and a fresh unread count.
	    	    	  startActivityForResult(i,0);
	               } catch (Exception x) {
	    	      		Toast.makeText(Bulletin.this, x.toString(),
	    					Toast.LENGTH_LONG).show();
	    	   }
	          } 
	    }); 
	    
	    TextView tv3 = (TextView)findViewById(R.id.txtNewMsg);
	    tv3.setOnClickListener(new View.OnClickListener() { 

	          @Override
	          public void onClick(View v) { 
	        	  
	    	      try {
	    	    	  Intent i = new Intent(Bulletin.this, SendToList.class);
	    	    	  startActivityForResult(i,0);
	               } catch (Exception x) {
	    	      		Toast.makeText(Bulletin.this, x.toString(),
	    					Toast.LENGTH_LONG).show();
	    	   }
	          } 
	    }); 
	  }
	
	/**
	 * Runs whenever the inbox or new message screen returns, whatever the request or result code,
	 * and refreshes the unread count.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
	    {
	    SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/GetUnreadMessageCount", // soap action
	    	      "GetUnreadMessageCount", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    showUnreadCount(soapmeup);
	    }
		catch(Exception e){}
	}
	
	// Asks for the unread count off the UI thread, then shows it on the inbox link
	private void showUnreadCount(final SoapHelper soapmeup)
	{
		// The call blocks, so it runs on its own thread. The label change is posted back to the UI
		// thread because views may only be touched there.
		new Thread(new Runnable() {
			public void run() {
				// The reply is not parsed, so whatever text the service returns appears between
				// the brackets.
				final String strReturn = soapmeup.CallService().toString();
				runOnUiThread(new Runnable() {
					public void run() {
						txtInbox.setText("Inbox (" + strReturn + ")");
					}
				});
			}
		}).start();
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.messaging_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Help dialog; it is cancelable, so back closes it.
        case R.id.messaging_help:
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(true);
            TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
            dialog.setTitle("How To Use Messaging");
            text.setText("You can click 'Message Support' to send a message to the support team.\n\n"
            		+ "If you receive a message, it will appear in your inbox and you can reply to them directly.\n\n"
            		+ "If you wish to message other members, you must double match them first.  On the grading screen,"
            		+ " you can select people you want to match. On your own matches screen, you can see any requests"
            		+ " for matches.  You can accept these to make a double match.  To message a double match, at this"
            		+ " time, you must select them from the double matches menu.");
            dialog.show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
