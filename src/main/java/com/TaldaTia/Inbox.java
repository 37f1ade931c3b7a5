/*
 * Shows the account's messages as a list. onCreate works out an account id, binds an empty list to
 * a PMAdapter and starts a worker thread that runs getMessages. getMessages fetches the message
 * records over SOAP, builds a PM for each record with a thumbnail downloaded for its sender, and
 * stores them in m_pm. It then posts returnRes to the UI thread, which copies m_pm into the
 * adapter and closes the progress dialog. Tapping a row opens Letter for that message; when Letter
 * returns, onActivityResult clears the list and runs the same fetch again.
 */
package com.TaldaTia;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class Inbox extends ListActivity {
    
    /**
     * Dismissed by returnRes. returnRes is posted to the UI thread, so it cannot run until
     * onCreate or onActivityResult has returned, and by then this field holds the dialog shown
     * just after the thread starts.
     */
    private ProgressDialog m_pd = null;
    private PMAdapter m_adapter;
    /**
     * Written by getMessages on the worker thread and read by returnRes on the UI thread.
     */
    private ArrayList<PM> m_pm = null;
    /**
     * Sent to the service as accountID when messages are fetched.
     */
    String uniqueID;
    
    /**
     * Sets up the full-screen list and the account id, then starts the first fetch. Any exception
     * escaping setup is swallowed, so the screen may stay empty with no message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
	    	super.onCreate(savedInstanceState);
	    	// Window features must be requested before setContentView, or the call throws.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	        	                 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	
			setContentView(R.layout.inbox);
			try
			{
				// A null id becomes "emulator", and one fixed id value is replaced by an id built
				// from device and SIM identifiers. If anything here throws, the text "failed"
				// becomes the id and is still used for the fetch.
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
			            // Prefixing with "" turns a null result into the text "null", so the
			            // hashCode calls below never act on null.
			            tmDevice = "" + tm.getDeviceId();
			            tmSerial = "" + tm.getSimSerialNumber();
			            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			            // The Android id's hash fills the high 64 bits. In the low 64 bits, the
			            // device hash is shifted into the upper half and the serial hash is ORed
			            // into the lower half. For example, a device hash of 1 and a serial hash
			            // of 5 give low bits 0x0000000100000005.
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
			
			// The list starts empty and stays empty until returnRes adds the fetched messages.
			m_pm = new ArrayList<PM>();
			m_adapter = new PMAdapter(this,R.layout.inboxlist, m_pm);
            setListAdapter(m_adapter);    
            
            ListView lv = getListView();
            lv.setTextFilterEnabled(true);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The message id comes from the tapped row's txtMessageID view, not from m_pm, so
	        	// every row layout must carry that view.
	        	CharSequence value = ((TextView) view.findViewById(R.id.txtMessageID)).getText();
	            Intent i = new Intent(Inbox.this, Letter.class);
				i.putExtra("messageID", value);
				// Any return from Letter, whatever its result code, reaches onActivityResult and
				// refreshes the list.
				startActivityForResult(i,0);
	          }  
            }); 
            // Kept in a field so onActivityResult can start the same fetch again. It stays null
            // until onCreate reaches this point.
            viewPMs = new Runnable(){
                @Override
                public void run() {
                    getMessages();
                }
            };
            Thread thread =  new Thread(null, viewPMs, "MagentoBackground");
            thread.start();
            // The last two arguments make the dialog indeterminate and cancelable.
            m_pd = ProgressDialog.show(Inbox.this, "Please wait...", "Retrieving data ...", true,true);
        }
        catch (Exception e)
	    {
	    	
	    }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	try
        {
    		// Clearing first keeps old rows from staying next to the rows the new fetch adds.
    		m_adapter.clear();
    		 Thread thread =  new Thread(null, viewPMs, "MagentoBackground");
             thread.start();
             m_pd = ProgressDialog.show(Inbox.this, "Please wait...", "Retrieving data ...", true,true);
    	}
        catch (Exception e)
	    {
	    	
	    }
    }
    
    /**
     * Runs on the UI thread after each fetch. An empty or null list adds nothing, but the dialog
     * is still dismissed.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if(m_pm != null && m_pm.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_pm.size();i++)
                m_adapter.add(m_pm.get(i));
            }
            m_pd.dismiss();
            m_adapter.notifyDataSetChanged();
        }
    };
    private Runnable viewPMs;
    
    /**
     * Runs on the worker thread and must not touch views directly.
     */
    private void getMessages(){
    	try {
	    	SoapHelper soapmeup = new SoapHelper("http://www.messages.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/GetMessages", "GetMessages", SoapHelper.SoapVersion.VER11, true);	
			soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup.AddProperty("accountID", uniqueID);
			String strReturn = soapmeup.CallService().toString();
			// The list is replaced before parsing. If a record fails midway, the outer catch is
			// reached and only the messages parsed so far are shown.
			m_pm = new ArrayList<PM>();
			// A result that is the literal text "null" means there are no messages, so the list
			// stays empty.
			if (!strReturn.equals("null"))
			{
				String [] messages = strReturn.split("##..#..##");
				if (messages.length > 0)
				{
					for (int i=0; i < messages.length; i++)
					{
						// Field order is id, title, date, sender, read flag, replied flag. A
						// record with fewer than six fields throws and ends the whole parse.
						String [] messageDetails = messages[i].split("\\|\\|..\\|..\\|\\|");
						PM o1 = new PM();
						o1.setPMID(messageDetails[0]);
						o1.setPMTitle(messageDetails[1]);
						o1.setPMDate(messageDetails[2]);					
						o1.setPMFrom(messageDetails[3]);
						o1.setPMRead(messageDetails[4]);
						o1.setPMReplied(messageDetails[5]);
						Bitmap bmThumb;
						// A sender named "Support" gets the bundled icon. Any other sender's
						// thumbnail is loaded from a JPEG named after the sender, and the icon is
						// used if that download fails with an IOException.
						if (!o1.getPMFrom().equals("Support"))
						{
							URL myFileUrl =null;        
					        try
					        {          
					                myFileUrl= new URL("http://www.messages.example/images/UserImages/thumbs/" + o1.getPMFrom() + ".jpg");
					        } 
					        catch (MalformedURLException e)
					        {            
					        }          
					        try
					        {     
					                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();              
					                conn.setDoInput(true);
					                conn.connect();           
					                InputStream is = conn.getInputStream();     
					                // BitmapFactory returns null when the bytes cannot be decoded,
					                // so a thumbnail may be null.
					                bmThumb = BitmapFactory.decodeStream(is);
					                is.close();
					                conn.disconnect();
					        } 
					        catch (IOException e)
					        { 
					        	bmThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					        }
						}
						else
						{
							bmThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
						}
						o1.setThumbnail(bmThumb);
						m_pm.add(o1);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Toasts have to be shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Inbox.this,"Message Download Failed", Toast.LENGTH_LONG).show();
				}
			});
		}
    	// Posted whether the fetch succeeded or failed, so the progress dialog is dismissed in
    	// both cases.
    	runOnUiThread(returnRes);
    }
    
    @Override
	public void onStart(){
		super.onStart();
		// Opens an analytics session for as long as the screen is visible; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
    @Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
