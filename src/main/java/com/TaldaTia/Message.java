/*
 * Composes and sends a message to one recipient id, taken from the "sendTo" extra. onCreate labels
 * the recipient, showing "Support" by name and every other id as a generic user. It then loads the
 * recipient's thumbnail on a background thread and sets it through runOnUiThread. It wires the
 * send button and works out the account id the same way as Matches. sendMessage makes the
 * SendMessage web call on a new thread and reports the result on the UI thread; a reply of "True"
 * hides the compose area. The send button is wired before uniqueID is set, but clicks arrive only
 * after onCreate returns.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Message extends Activity{

	ProgressDialog pd;
	ImageView imgTo;
	LinearLayout ll1;
	/**
	 * Stays empty unless an extras bundle supplies a value.
	 */
	String sendTo = "";
	/**
	 * Sent as "fromID"; set at the end of onCreate.
	 */
	String uniqueID;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
       try {
    	   super.onCreate(savedInstanceState);
     	   requestWindowFeature(Window.FEATURE_NO_TITLE);
     	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
     								WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	   setContentView(R.layout.page);
     	   
     	   //get extras - need to know who to send the message too
     	    Bundle extras = getIntent().getExtras();
		    if (extras != null) 
		       sendTo = extras.getString("sendTo");
	        
		    TextView tvTo = (TextView) findViewById(R.id.tvPageTo);	
		    imgTo = (ImageView) findViewById(R.id.ivPageTo);
		    
		    // The recipient's id is never shown; only "Support" is named.
		    if(!sendTo.equals("Support"))
		        tvTo.setText("To: User");
		    else
		    	tvTo.setText("To: Support Team");
		    
	        // The recipient's picture is fetched off the UI thread
	        new Thread(new Runnable() {
	        public void run() {
	        URL myFileUrl = null;
	        try {
		  	        // The recipient thumbnail uses the same URL pattern as the match grid.
		  	        myFileUrl= new URL("http://www.app-backend.example/images/UserImages/thumbs/"+sendTo+".jpg");
		  	} catch (Exception e) {
			}
	        Bitmap bmImg = null;
	        try {
		  	        // A failed download shows the app icon instead.
		  	        HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		  		    conn.setDoInput(true);
		  		    conn.connect();
		  		    InputStream is = conn.getInputStream();
		  		    bmImg = BitmapFactory.decodeStream(is);
		  		    is.close();
		  		    conn.disconnect();
		  	} catch (Exception e) {
		  		//open local resource and get image instead of breaking
		  		bmImg = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
		  	}
	        // The result is copied into a final local so the UI runnable can capture it.
	        final Bitmap bmShown = bmImg;
	        // The image view may only be changed on the UI thread.
	        runOnUiThread(new Runnable() {
	        public void run() {
	        imgTo.setImageBitmap(bmShown);
	        }
	        });
	        }
	        }).start();
	        
	        Button Button4 = (Button) findViewById(R.id.btnSendMessage);
			Button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
				   	try
				    {
				   		EditText et = (EditText) findViewById(R.id.etMessage);
				   		// Messages sent from this screen always have the subject "(No Subject)".
				   		sendMessage(sendTo, "(No Subject)", et.getText().toString());
				    }
		     		catch(Exception x)
		     		{
		     			Toast.makeText(Message.this, x.toString(), Toast.LENGTH_LONG).show();
		     		} 
				
				}
			});
	        
	        // Compose area; hidden when the account id cannot be read, and after a successful
	        // send.
	        ll1 = (LinearLayout) findViewById(R.id.LinearLayout02);
	        try
    		{
    		    uniqueID = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    		    if(uniqueID == null){
    		        uniqueID = "emulator";
    		        Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show();
    		    }
    		    else if(uniqueID.equals("9774d56d682e549c"))
    		    {
		    	    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		    	    final String tmDevice, tmSerial, androidId;
		    	    tmDevice = "" + tm.getDeviceId();
		    	    tmSerial = "" + tm.getSimSerialNumber();
		    	    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		    	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		    	    uniqueID = deviceUuid.toString();
    		    }
    		}
    		catch(Exception e)
    		{
    		    uniqueID = "failed";
    		    Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
    		    // Without a usable account id, the compose area is hidden so no message can be
    		    // sent.
    		    ll1.setVisibility(View.GONE);
    		}
	        
       }
       catch(Exception ex)
       {
       	// Any failure in setup is shown as a toast instead of ending the activity.
       	Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
       }
	}
	
    /**
     * Returns at once. The web call runs on a new thread, and its result is shown later on the UI
     * thread.
     */
    public void sendMessage(final String to, final String title, final String message)
    {
	       new Thread(new Runnable() {
	       public void run() {
	       //send the message through the web service
	       SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
	    		  "http://tempuri.org/", 
	    		  "http://tempuri.org/SendMessage",
	    		  "SendMessage",
	    		  SoapHelper.SoapVersion.VER11,
	    		  true);
	       soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
  	       soapmeup.AddProperty("toID", to);
  	       soapmeup.AddProperty("fromID", uniqueID);
  	       soapmeup.AddProperty("title", title);
  	       soapmeup.AddProperty("message", message);
		   // The reply is compared as text, and only an exact "True" counts as success.
		   final String strReturn = soapmeup.CallService().toString();
		   runOnUiThread(new Runnable() {
		   public void run() {
		   
		   if(strReturn.equals("True"))
		   {
			   Toast.makeText(Message.this, "Message Sent", Toast.LENGTH_LONG).show();
			   // The layout is looked up again before hiding it, so the hide does not depend on
			   // ll1 having been set in onCreate.
			   ll1 = (LinearLayout) findViewById(R.id.LinearLayout02);
			   ll1.setVisibility(View.GONE);
		   }
		   else
	           Toast.makeText(Message.this, "Message Error: "+strReturn, Toast.LENGTH_LONG).show();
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
	
}
