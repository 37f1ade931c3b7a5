/*
 * Shows one message and lets the user reply to it or delete it. onCreate works out the account id
 * as the inbox does and hides the reply panel. When a messageID extra is present, it fetches the
 * message on a worker thread, fills the text views on the UI thread, then downloads the sender's
 * picture into both image views. The reply buttons show the reply panel, set isReply and prefill
 * the text. The send button calls sendMessage with fromID, which marks the original replied when
 * isReply is 1 and then sends. The delete buttons build an UpdateMessage call that sets isActive
 * to 0 and hand it to deleteMessage, which runs it off the UI thread and closes the screen.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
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

public class Letter extends Activity {
	/**
	 * Stays 0 until a reply button is tapped, and is not reset after sending. At 1, sendMessage
	 * also marks the original message as replied.
	 */
	int isReply = 0;
	/**
	 * Message id from the starting intent, used by the fetch, the delete and the replied update.
	 * It stays null when the intent has no extras.
	 */
	String value;
	/**
	 * Sender field of the fetched message and the recipient of any send. It is null until the
	 * worker thread sets it, so a send before the fetch returns passes null as toID.
	 */
	String fromID;
	ImageView imgFrom;
	ImageView imgTo;
	EditText etMsg;
	/**
	 * ll1 is the reply panel and ll2 the message panel; deleteMessage hides ll2 before closing.
	 */
	LinearLayout ll1, ll2;
	TextView txtFrom, txtDate, txtTitle, txtMessage;
	ProgressDialog pd;
	String uniqueID;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
	    	super.onCreate(savedInstanceState);
	    	// Must come before setContentView, since window features cannot be requested once
	    	// content is set.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	        	                 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	
	        setContentView(R.layout.page);
	        try
			{
				// A null id becomes "emulator", and one fixed value is replaced by a device and
				// SIM based id. On failure the id becomes "failed" and the reply panel is hidden.
				uniqueID = Settings.System.getString(this.getContentResolver(), 
                        Settings.Secure.ANDROID_ID); 
			    if (uniqueID==null) { uniqueID = "emulator"; }
			    else
			    {
			    	if (uniqueID.equals("9774d56d682e549c"))
			    	{
			    		// Build the id from device and SIM identifiers instead
			    		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			    		final String tmDevice, tmSerial, androidId;
			            // The "" prefix turns a null into the text "null", so hashCode below never
			            // acts on null.
			            tmDevice = "" + tm.getDeviceId();
			            tmSerial = "" + tm.getSimSerialNumber();
			            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			            // Example: a device hash of 2 and a serial hash of 3 put
			            // 0x0000000200000003 in the low 64 bits; the Android id's hash fills the
			            // high 64 bits.
			            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			            uniqueID = deviceUuid.toString();
			    	}
			    }
			}
			catch (Exception e)
			{
				uniqueID = "failed";
				Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
				findViewById(R.id.LinearLayout02).setVisibility(View.GONE);
			}
	        txtFrom = (TextView)findViewById(R.id.txtMessageFrom);
	        txtDate = (TextView)findViewById(R.id.txtMessageDate);
	        txtMessage = (TextView)findViewById(R.id.txtMessageDetail);
	        txtTitle = (TextView)findViewById(R.id.txtMessageTitle);
	        etMsg = (EditText)findViewById(R.id.etMessage);
	        
	        imgFrom = (ImageView)findViewById(R.id.imgMessageFrom);
	        imgTo = (ImageView)findViewById(R.id.ivPageTo);
	        
	        ll1 = (LinearLayout) findViewById(R.id.LinearLayout02); 
	        // The reply panel stays hidden until a reply button is tapped, while the message panel
	        // shows at once.
	        ll1.setVisibility(View.GONE);
	        
	        ll2 = (LinearLayout) findViewById(R.id.LinearLayout03); 
	        ll2.setVisibility(View.VISIBLE);
	        
	        Bundle extras = getIntent().getExtras(); 
			// Without extras nothing is fetched, so the views keep their layout text and fromID
			// stays null.
			if(extras !=null)
			{	
				value = extras.getString("messageID");
				// The message and its sender's picture are fetched off the UI thread
				new Thread(new Runnable() {
				public void run() {
				
				SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/GetMessage", "GetMessage", SoapHelper.SoapVersion.VER11, true);	
				soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
				soapmeup.AddProperty("accountID", uniqueID);
				soapmeup.AddProperty("messageID", value);
				soapmeup.AddProperty("doUpdate", 1);
				String strReturn = soapmeup.CallService().toString();
				
				//consume
				final String [] messageDetail = strReturn.split("\\|\\|..\\|..\\|\\|");
		
				fromID = messageDetail[0];
				runOnUiThread(new Runnable() {
				public void run() {
				try
				{
				// Only "Support" is shown by name; any other sender is shown as "From: User". A
				// result with fewer than four fields throws here and is caught, so the user sees a
				// toast.
				if (messageDetail[0].equals("Support"))		{ txtFrom.setText("From: Support"); }
				else										{ txtFrom.setText("From: User");}
				txtDate.setText("Sent: " + messageDetail[1]);
				txtTitle.setText("Title: " + messageDetail[2]);
				txtMessage.setText("\n" + messageDetail[3]);
				// An alpha of 140 out of 255 gives a white backdrop about 55% opaque behind the
				// body.
				txtMessage.setBackgroundColor(Color.argb(140, 255, 255, 255));
				}
				catch (Exception e)
				{
					Toast.makeText(Letter.this, "Message Download Failed", Toast.LENGTH_LONG).show();
				}
				}
				});
				
				// The picture is fetched after the text has been posted, so the text can appear
				// first. If the URL could not be built, openConnection on null throws, is caught
				// below, and the icon is used.
				URL myFileUrl =null;        
		        Bitmap bmImg;
		        try
		        {          
		                myFileUrl= new URL("http://www.messages.example/images/UserImages/thumbs/" + fromID + ".jpg");
		        } 
		        catch (Exception e)
		        {
		        }          
		        try
		        {     
		                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();              
		                conn.setDoInput(true);
		                conn.connect();           
		                InputStream is = conn.getInputStream();     
		                bmImg = BitmapFactory.decodeStream(is);
		                is.close();
		                conn.disconnect();
		        } 
		        catch (Exception e)
		        {
		        	bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		        }
		        // A final copy is needed because bmImg is assigned in two branches, and only a
		        // final local can be captured by the Runnable below.
		        final Bitmap bmShown = bmImg;
		        runOnUiThread(new Runnable() {
		        public void run() {
		        imgFrom.setImageBitmap(bmShown);
				// The same picture goes into both the sender and recipient image views.
				imgTo.setImageBitmap(bmShown);
		        }
		        });
				}
				}).start();
			}
			
			Button btnSend = (Button) findViewById(R.id.btnSendMessage);
	        btnSend.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try 
	            	 {
		            	 // Replies go to the fetched sender with a fixed subject and the edited
		            	 // text.
		            	 sendMessage(fromID, "(No Subject)", etMsg.getText().toString());
				 	}
			 		catch (Exception x)	
				    {
			 			Toast.makeText(Letter.this, x.toString(), Toast.LENGTH_LONG).show();
				    }
	             }
	        });
	        
	        Button btnReply = (Button) findViewById(R.id.btnReply);
	        btnReply.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try 
	            	 {
	            		 ll1.setVisibility(View.VISIBLE);
		            	 isReply = 1;
		            	 // The prefill is two blank lines, a header holding the date view's text,
		            	 // then the body, which already begins with a newline. For example, a date
		            	 // view reading "Sent: X" gives the header "----- Original Message (Sent:
		            	 // X) -----".
		            	 etMsg.setText("\n\n" + "----- Original Message (" + txtDate.getText().toString() + ") -----" + txtMessage.getText().toString());
				 	}
			 		catch (Exception x)	
				    {
			 			Toast.makeText(Letter.this, x.toString(), Toast.LENGTH_LONG).show();
				    }
	             }
	        });
	        
	        // Does exactly what btnReply does.
	        Button btnReplyx = (Button) findViewById(R.id.btnReplyx);
	        btnReplyx.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try 
	            	 {
	            		 ll1.setVisibility(View.VISIBLE);
		            	 isReply = 1;
		            	 etMsg.setText("\n\n" + "----- Original Message (" + txtDate.getText().toString() + ") -----" + txtMessage.getText().toString());
				 	}
			 		catch (Exception x)	
				    {
			 			Toast.makeText(Letter.this, x.toString(), Toast.LENGTH_LONG).show();
				    }
	             }
	        });
	        
	        Button btnDelete = (Button) findViewById(R.id.btnDelete);
	        btnDelete.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try 
	            	 {
	            		 SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/UpdateMessage", "UpdateMessage", SoapHelper.SoapVersion.VER11, true);	
	     				soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
	     				soapmeup.AddProperty("messageID", value);
	     				// Sets isActive to 0 and passes -1 for the other three flags.
	     				soapmeup.AddProperty("isRead", -1);
	     				soapmeup.AddProperty("isReplied", -1);
	     				soapmeup.AddProperty("isSpam", -1);
	     				soapmeup.AddProperty("isActive", 0);
	     				deleteMessage(soapmeup);
				 	}
			 		catch (Exception x)	
				    {
			 			Toast.makeText(Letter.this, x.toString(), Toast.LENGTH_LONG).show();
				    }
	             }
	        });

	        // Builds the same UpdateMessage request as btnDelete.
	        Button btnDeletex = (Button) findViewById(R.id.btnDeletex);
	        btnDeletex.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 try 
	            	 {
	            		 SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/UpdateMessage", "UpdateMessage", SoapHelper.SoapVersion.VER11, true);	
	     				soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
	     				soapmeup.AddProperty("messageID", value);
	     				soapmeup.AddProperty("isRead", -1);
	     				soapmeup.AddProperty("isReplied", -1);
	     				soapmeup.AddProperty("isSpam", -1);
	     				soapmeup.AddProperty("isActive", 0);
	     				deleteMessage(soapmeup);
		     		}
			 		catch (Exception x)	
				    {
			 			Toast.makeText(Letter.this, x.toString(), Toast.LENGTH_LONG).show();
				    }
	             }
	        });

    	}
        catch (Exception e)
	    {
	    	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
	    }
    }
    /**
     * Runs both service calls on one worker thread. The replied update finishes before the send
     * starts, so the original stays marked replied even if the send then fails.
     */
    public void sendMessage(final String to, final String title, final String message)
    {
    	new Thread(new Runnable() {
    	public void run() {
    	if (isReply == 1)
    	{
    		SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/UpdateMessage", "UpdateMessage", SoapHelper.SoapVersion.VER11, true);	
    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup.AddProperty("messageID", value);
			soapmeup.AddProperty("isRead", -1);
			soapmeup.AddProperty("isReplied", 1);
			soapmeup.AddProperty("isSpam", -1);
			soapmeup.AddProperty("isActive", -1);
			soapmeup.CallService().toString();
    	}
    	
    	SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/SendMessage", "SendMessage", SoapHelper.SoapVersion.VER11, true);	
		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
		soapmeup.AddProperty("toID", to);
		soapmeup.AddProperty("fromID", uniqueID);
		soapmeup.AddProperty("title", title);
		soapmeup.AddProperty("message", message);
		final String strReturn = soapmeup.CallService().toString();
		runOnUiThread(new Runnable() {
		public void run() {
		// Only the exact text "True" counts as success. Any other result is shown to the user in
		// the error toast.
		if (strReturn.equals("True"))
		{
			Toast.makeText(Letter.this, "Message Sent", Toast.LENGTH_LONG).show();
			// The reply panel is hidden only after a successful send, and its text is left in
			// place.
			ll1 = (LinearLayout) findViewById(R.id.LinearLayout02); 
	        ll1.setVisibility(View.GONE);
		}
		else
		{
			Toast.makeText(Letter.this, "Message Error: " + strReturn, Toast.LENGTH_LONG).show();
		}
		}
		});
    	}
    	}).start();
    }
    
    // Sends the delete off the UI thread, then closes the message
    private void deleteMessage(final SoapHelper soapmeup)
    {
    	new Thread(new Runnable() {
    		public void run() {
    			soapmeup.CallService().toString();
    			runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(Letter.this, "Message Deleted", Toast.LENGTH_LONG).show();
    					ll2 = (LinearLayout) findViewById(R.id.LinearLayout03); 
    					ll2.setVisibility(View.GONE);
    					finish();
    				}
    			});
    		}
    	}).start();
    }
    
    @Override
	public void onStart(){
		super.onStart();
		// Opens an analytics session while the screen is visible; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
    @Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
