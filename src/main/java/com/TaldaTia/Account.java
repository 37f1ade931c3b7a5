package com.TaldaTia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the user's vote totals, grade and email status. The data is fetched on a background thread
 * that this activity runs itself (see run).
 */
public class Account extends Activity implements Runnable {
	TextView tv, tv2, tv3;
	Boolean emailExists = false;
	Button btnEmail;
	EditText etEmail;
	String str1, str2, str3;
	ProgressDialog pd;
	String uniqueID;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		try
		{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    setContentView(R.layout.account);
	    
	    try
	    {
	      // Picks the account ID sent with every service call. A null ID becomes "emulator", and
	      // any exception leaves "failed". Either way the screen still loads and the calls go out
	      // under that ID.
	      uniqueID = android.provider.Settings.System.getString(getContentResolver(),
	          android.provider.Settings.Secure.ANDROID_ID);        
	        if(uniqueID == null)
	        {
	        	uniqueID = "emulator";
	        	Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show();
	        }
			else if(uniqueID.equals("9774d56d682e549c")) 
			{
				// For this one specific ID value, a UUID built from the device ID, the SIM serial
				// and the ID itself is used instead.
				TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

				final String tmDevice, tmSerial, androidId;
				// Concatenating with "" turns a null result into the text "null", so hashCode is
				// never called on null.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);

				// The high 64 bits come from the ID's hash. The low 64 bits take the device ID
				// hash shifted into the upper 32 bits, ORed with the SIM serial hash.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				uniqueID = deviceUuid.toString();
			}
	    }
	    catch(Exception e)
	    {
	    	uniqueID = "failed";
	    	Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
	    }

	    tv = (TextView)findViewById(R.id.tvVotes);
	    tv3 = (TextView)findViewById(R.id.tvVoteDays);
	    tv2 = (TextView)findViewById(R.id.tvVotesAvg);
	    etEmail = (EditText)findViewById(R.id.etEmail);
	    btnEmail = (Button)findViewById(R.id.btnEmail);
	    
	    // The button label is the state. "Add Email" or "Change Email" opens the editor, "Save
	    // Email" saves, and any other label does nothing. Renaming a label means renaming it in
	    // every comparison.
	    btnEmail.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	        	try
	        	{
		          if(btnEmail.getText().toString().equals("Add Email") ||
		        		btnEmail.getText().toString().equals("Change Email"))
		          {
		        	  ((TextView)findViewById(R.id.tvAcctEmail)).setVisibility(View.GONE);
		        	  etEmail.setVisibility(View.VISIBLE);
		        	  btnEmail.setText("Save Email");
		          }
		          else if(btnEmail.getText().toString().equals("Save Email"))
		          {
		        	  // The label only returns to "Change Email" when the address passes the
		        	  // pattern; otherwise the editor stays open.
		        	  if(saveEmail())
		        	  {
		        		  btnEmail.setText("Change Email");
		        		  etEmail.setVisibility(View.GONE);
		        		  ((TextView)findViewById(R.id.tvAcctEmail)).setVisibility(View.VISIBLE);
		        		  ((TextView)findViewById(R.id.tvAcctEmail)).setText("Email: On File");
		        		  
		        		  Toast.makeText(Account.this, "Email Saved - Thank You", Toast.LENGTH_LONG).show();
		        	  }
		          }
	        	}
	        	catch(Exception e){}
	        }
	    });
	    
        
            // Cancelable progress dialog. The handler dismisses it once the worker thread
            // finishes, on success or failure.
            pd = ProgressDialog.show(this, "Retreiving profile...", "loading...", true, true);  
            
            Thread thread = new Thread(this);
            thread.start();
            
	    }
	    catch(Exception e)
	    {
	    }
	  }
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 * The worker thread only fills the string fields.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	tv.setText(str1);
        	tv2.setText(str2);
        	tv3.setText(str3);
        	
        	if(emailExists)
        	{
        		((TextView)findViewById(R.id.tvAcctEmail)).setText("Email: On File");
          	  	btnEmail.setText("Change Email");
        	}
        	
            //dismiss the dialog
            pd.dismiss();
        }
    };
	
    /**
     * Runs on the worker thread and makes four blocking calls in order. A non-numeric reply makes
     * parseInt throw, which ends the method and leaves the later fields unset.
     */
    private void getDetails()
	{
	    SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/MyVotes", // soap action
	    	      "MyVotes", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    String strReturn = soapmeup.CallService().toString();
	    
	    str1 = "Total Votes Cast: " + strReturn;
	    int votes = Integer.parseInt(strReturn);

	    soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/MyDays", // soap action
	    	      "MyDays", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    strReturn = soapmeup.CallService().toString();
	    
	    int days = Integer.parseInt(strReturn);
	    // The days > 0 check avoids division by zero. The average uses integer division, e.g. 10
	    // votes over 3 days shows 3.
	    if(days>0)
	    	str3 = "Total Vote Days: " + strReturn + "\n" + "Average per day: " + votes/days;
	    else
	    	str3 = "You haven't started grading yet.";

	    soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/MyAvg", // soap action
	    	      "MyAvg", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    Integer rating = Integer.parseInt(soapmeup.CallService().toString());
		
		String strResp2 = "";
		// Thresholds are checked from the highest down, so each grade runs up to the next one,
		// e.g. 83 gives "B+". A negative rating matches none and leaves the grade blank.
		if(rating >= 95)
			strResp2 = "A+\nYou appreciate all kinds of people.";
		else if(rating >= 90)
			strResp2 = "A\nYou are very accepting of all people.";
		else if(rating >= 84)
			strResp2 = "A-\nYou are very accepting of most people.";
		else if(rating >= 78)
			strResp2 = "B+\nYou are appreciative of many kinds of people.";
		else if(rating >= 67)
			strResp2 = "B\nYou observe most people as above average.";
		else if(rating >= 61)
			strResp2 = "B-\nYou observe most people as decent.";
		else if(rating >= 55)
			strResp2 = "C+\nYou rate on a very average basis.";
		else if(rating >= 46)
			strResp2 = "C\nYou find fault in as many as you find none.";
		else if(rating >= 40)
			strResp2 = "C-\nYou find more faults than not.";
		else if(rating >= 32)
			strResp2 = "D+\nYou tend not to find many people attractive.";
		else if(rating >= 22)
			strResp2 = "D\nYou generraly find faults in most people.";
		else if(rating >= 15)
			strResp2 = "D-\nYou haven't found much you like here.";
		else if(rating >= 0)
			strResp2 = "F\nYou think everyone is ugly.";
		
	    str2 = "Total Cast Votes Average: " + strResp2;
	    
	    soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
	    	      "http://tempuri.org/", // name space
	    	      "http://tempuri.org/GetEmail", // soap action
	    	      "GetEmail", // web method
	    	      SoapHelper.SoapVersion.VER11, // soap version
	    	      true);
	    
	    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
	    soapmeup.AddProperty("accountID", uniqueID);
	    String strEmail = soapmeup.CallService().toString();
	    
	    // An empty reply means no email is on file.
	    if(strEmail.length()>0)
	    	emailExists = true;
	    	
	    
	}
    
    /**
     * Returns true as soon as the address matches the pattern. The update is sent on its own
     * thread and its result is not waited for. Birthdate and service level are sent as empty
     * strings.
     */
    private boolean saveEmail()
    {
    	boolean rtn = false;
    	if(this.isValidEmailAddress(etEmail.getText().toString()))
    	{
		    final SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx",
		    	      "http://tempuri.org/", // name space
		    	      "http://tempuri.org/UpdateAccount", // soap action
		    	      "UpdateAccount", // web method
		    	      SoapHelper.SoapVersion.VER11, // soap version
		    	      true);
		    
		    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
		    soapmeup.AddProperty("accountID", uniqueID);
		    soapmeup.AddProperty("email", etEmail.getText().toString());
		    soapmeup.AddProperty("birthdate", "");
		    soapmeup.AddProperty("serviceLevel", "");
		    new Thread(new Runnable() {
		    	public void run() { soapmeup.CallService(); }
		    }).start();
		    
		    rtn = true;
    	}
    	else
    	{
      		Toast.makeText(this, "Invalid Email Address - Try Again",
    				Toast.LENGTH_LONG).show();
      		rtn = false;
    	}
    	return rtn;
    }
	
	@Override
    public void run() {
               // A failure in getDetails replaces only the first line; the other two keep whatever
               // they held.
               try
               {
                   this.getDetails();
               }
               catch(Exception e)
               {
                   str1 = "Profile Download Failed";
               }
               
               // Sent on success and failure alike, so the dialog is always dismissed.
               handler.sendEmptyMessage(0); 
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
    
    public boolean isValidEmailAddress(String emailAddress){
        String expression="^[\\w\\-+]([\\.\\w\\-+]*[\\w\\-+])?@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(emailAddress);

        return matcher.matches();
    }


}
