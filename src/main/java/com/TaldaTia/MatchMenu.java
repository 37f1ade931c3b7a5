/*
 * A menu of three match lists, where each button opens Matches with the list type passed in the
 * messageID extra. onCreate works out the account id as the other screens do and wires the
 * buttons. It then, on a worker thread, asks CountMyMatches for the doubles, pending and requests
 * counts in turn and writes them into the button labels on the UI thread. Each button's handler
 * reads its own label: a label whose count reads 0 gives a toast instead of opening the list.
 */
package com.TaldaTia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.UUID;

public class MatchMenu extends Activity {
	/**
	 * The buttons are fields because their handlers read their labels and the worker thread's post
	 * rewrites them.
	 */
	Button btnDouble, btnRequest, btnPending;
	String uniqueID;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
	    	super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	        	                 WindowManager.LayoutParams.FLAG_FULLSCREEN); 	    	
	        setContentView(R.layout.match_menu);

	        try
	    	{
	    		uniqueID = Settings.System.getString(this.getContentResolver(), 
                        Settings.Secure.ANDROID_ID); 
	    		// Unlike the other screens, a null id here also shows a toast before "emulator" is
	    		// used.
	    		if (uniqueID==null) 
	    		{ 
	    			uniqueID = "emulator"; 
	    			Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show();
	    		}
	    		else
			    {
			    	if (uniqueID.equals("9774d56d682e549c"))
			    	{
			    		// Build the id from device and SIM identifiers instead
			    		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			    		final String tmDevice, tmSerial, androidId;
			            // The "" prefix turns a null into the text "null", so the hashCode calls
			            // never act on null.
			            tmDevice = "" + tm.getDeviceId();
			            tmSerial = "" + tm.getSimSerialNumber();
			            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			            // Example: a device hash of 4 and a serial hash of 7 give low bits
			            // 0x0000000400000007, with the Android id's hash as the high 64 bits.
			            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			            uniqueID = deviceUuid.toString();
			    	}
			    }
	    	}
	    	catch (Exception e)
	    	{
	    		uniqueID = "failed";
	    		Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
	    	}
	        
	        btnDouble = (Button) findViewById(R.id.btnDouble);
	        btnDouble.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try
	            	 {
	            		 // The whole label is compared. Only this exact text blocks opening, so
	            		 // any other label, such as "My Double Matches (3)" or one tapped before
	            		 // the counts arrive, opens the list.
	            		 if (!btnDouble.getText().equals("My Double Matches (0)"))
	            		 {
	            			 Intent i = new Intent(MatchMenu.this, Matches.class);
		            		 // The list type travels under the messageID key, which Matches must
		            		 // read.
		            		 i.putExtra("messageID", "doubles");
		            		 startActivity(i);
	            		 }
	            		 else
	            		 {
	            			 Toast.makeText(MatchMenu.this, "You have no double matches to view at this time.", Toast.LENGTH_LONG).show();
	            		 }
	            	 }
	            	 catch (Exception x)	
					 {
					 		Toast.makeText(MatchMenu.this, x.toString(), Toast.LENGTH_LONG).show();
					 }
	             }
	        });
	        
	        btnRequest = (Button) findViewById(R.id.btnRequests);
	        btnRequest.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try
	            	 {
	            		 // As with doubles, only the exact zero label blocks opening.
	            		 if (!btnRequest.getText().equals("Match Requests (0)"))
	            		 {
	            			 Intent i = new Intent(MatchMenu.this, Matches.class);
	            			 i.putExtra("messageID", "requests");
	            			 startActivity(i);
	            	     }
	            		 else
	            		 {
	            			 Toast.makeText(MatchMenu.this, "You have no match requests to view at this time.", Toast.LENGTH_LONG).show();
	            		 }
	            	 }
	            	 catch (Exception x)	
					 {
					 		Toast.makeText(MatchMenu.this, x.toString(), Toast.LENGTH_LONG).show();
					 }
	             }
	        });	        
	        
	        btnPending= (Button) findViewById(R.id.btnPending);
	        btnPending.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try
	            	 {
	            		 // Only the exact zero label, "My Sent Requests (0)", blocks opening;
	            		 // anything else opens the pending list.
	            		 if (!btnPending.getText().equals("My Sent Requests (0)"))
	            		 {
	            			 Intent i = new Intent(MatchMenu.this, Matches.class);
		            		 i.putExtra("messageID", "pending");
		            		 startActivity(i);
	            		 }
	            		 else
	            		 {
	            			 Toast.makeText(MatchMenu.this, "You have no sent requests this time.", Toast.LENGTH_LONG).show();
	            		 }
	            	 }
	            	 catch (Exception x)	
					 {
					 		Toast.makeText(MatchMenu.this, x.toString(), Toast.LENGTH_LONG).show();
					 }
	             }
	        });
	        
	        // The counts are asked off the UI thread, then shown on the buttons
	        new Thread(new Runnable() {
	        public void run() {
	        SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/CountMyMatches", "CountMyMatches", SoapHelper.SoapVersion.VER11, true);	
			soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup.AddProperty("accountID", uniqueID);
			soapmeup.AddProperty("type", "doubles");
			// Each result is placed into its label as it is. A result of "0" produces exactly the
			// zero text the click handlers check for.
			final String strDouble = soapmeup.CallService().toString();
			
			SoapHelper soapmeup1 = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/CountMyMatches", "CountMyMatches", SoapHelper.SoapVersion.VER11, true);	
			soapmeup1.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup1.AddProperty("accountID", uniqueID);
			soapmeup1.AddProperty("type", "pending");
			final String strPending = soapmeup1.CallService().toString();
			
			SoapHelper soapmeup2 = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/CountMyMatches", "CountMyMatches", SoapHelper.SoapVersion.VER11, true);	
			soapmeup2.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup2.AddProperty("accountID", uniqueID);
			soapmeup2.AddProperty("type", "requests");
			final String strRequests = soapmeup2.CallService().toString();
			// The labels must be set on the UI thread, so all three are written in one post.
			runOnUiThread(new Runnable() {
			public void run() {
			btnDouble.setText("My Double Matches (" + strDouble + ")");
			btnPending.setText("My Sent Requests (" + strPending + ")");
			btnRequest.setText("Match Requests (" + strRequests + ")");
			}
			});
	        }
	        }).start();
    	}
        catch (Exception e)
	    {
	    	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
	    }
    }
	@Override
	public void onStart(){
		super.onStart();
		// Opens an analytics session while the menu is visible; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
