/*
 * Shows a grid of match thumbnails for one list type, taken from the "messageID" extra ("doubles",
 * "pending" or "requests"), and lets the user act on each match. onCreate works out an account id,
 * sets the title and calls getList. getList shows a progress dialog and starts run on a new
 * thread. run first sends any queued action, then asks the MyMatches web call for a
 * comma-separated id list and downloads one thumbnail per id. It then messages handler, which
 * dismisses the dialog and binds the grid on the UI thread. strArry and bmTop are written by the
 * worker thread and read by the UI thread, and both are indexed by grid position.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Matches extends Activity implements Runnable {
	/**
	 * Shown by getList before each fetch and dismissed by handler once run finishes.
	 */
	ProgressDialog pd;
	/**
	 * Preferences file "speedG"; read only to check the account tier before opening a message
	 * screen.
	 */
	SharedPreferences spOptions;
	SharedPreferences.Editor spOptionEditor;
	GridView gridview;
	TextView title;
	/**
	 * Match ids from the last fetch, in grid order; index i here belongs with bmTop[i] and is the
	 * id sent by the dialog buttons.
	 */
	String[] strArry;
	/**
	 * List type from the intent; it picks the title, is sent as the "type" of the fetch, and picks
	 * which buttons the tap dialog offers.
	 */
	String value;
	/**
	 * Account id sent with every web call; falls back to "emulator" or "failed" when it cannot be
	 * read.
	 */
	String uniqueID;
	/**
	 * Thumbnails for strArry, published in one assignment at the end of run.
	 */
	Bitmap[] bmTop;
	SoapHelper action; // an answer given in the grid, sent before the list is asked again
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         try {
        	 
        	super.onCreate(savedInstanceState);
     		requestWindowFeature(Window.FEATURE_NO_TITLE);
     		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
     								WindowManager.LayoutParams.FLAG_FULLSCREEN);
     		setContentView(R.layout.matches);
     		
     		// Preferences are opened before the grid exists, so the tap dialogs can read them
     		// later.
     		spOptions = getSharedPreferences("speedG", 0);
     		spOptionEditor = spOptions.edit();
     		
     		try
     		{
     		    // The device's ANDROID_ID setting is the account id unless it is null or equals
     		    // one fixed value.
     		    uniqueID = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
     		    if(uniqueID == null){
     		        uniqueID = "emulator";
     		        Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show();
     		    }
     		    else if(uniqueID.equals("9774d56d682e549c"))
     		    {
		    	    // For that fixed value a UUID is built instead from the hash codes of the
		    	    // telephony device id, the SIM serial and the ANDROID_ID.
		    	    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		    	    final String tmDevice, tmSerial, androidId;
		    	    // Prefixing "" turns a null result into the text "null", so the hashCode calls
		    	    // below cannot throw.
		    	    tmDevice = "" + tm.getDeviceId();
		    	    tmSerial = "" + tm.getSimSerialNumber();
		    	    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		    	    // The high 64 bits are the ANDROID_ID hash. The low 64 bits put the device
		    	    // hash in the upper half and OR the serial hash into the lower half, e.g.
		    	    // device hash 1 and serial hash 2 give 0x0000000100000002.
		    	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		    	    uniqueID = deviceUuid.toString();
     		    }
     		}
     		catch(Exception e)
     		{
     		    // Any exception during the lookup leaves the id as "failed", and a toast reports
     		    // it.
     		    uniqueID = "failed";
     		    Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
     		}
     		
	        gridview = (GridView) findViewById(R.id.grdMatch);
	        title = (TextView) findViewById(R.id.tvMatchTitle);
	        
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) 
	            value = extras.getString("messageID");
	        
	        // Only these three values set a title; any other value keeps the layout's title text.
	        if(value.equals("doubles"))
	    	   title.setText("My Double Matches");
	        else if(value.equals("pending"))
	    	   title.setText("My Pending Requests");
	        else if(value.equals("requests"))
	    	   title.setText("Match Requests");
	       
	        // Starts the first fetch; the dialog buttons call getList again later with the same
	        // value.
	        getList(value);
            
         }
         catch (Exception ex)
         {
         }
    }
	 
	 /**
	  * Each call shows a new indeterminate, cancelable progress dialog and starts a fresh thread
	  * that runs this activity's run method.
	  */
	 private void getList(String type)
	 {
		 try{
	        
	        //populate the grid view with thumbnails for the matches
	        pd = ProgressDialog.show(this, "Getting Matches...", "loading matches...", true, true);
		    //fetch with the thread, and populate the image viewer on the handler after
		    final Thread thread = new Thread(this);
		    thread.start();
		 }
		  catch(Exception x)
		  {
		  }
	 }
	 
	 /**
	  * Runs on the worker thread started by getList and does all network work for one refresh.
	  */
	 public void run() {
     try {
		    // A queued button request is sent before the list is fetched, so the new list already
		    // reflects the change. It is then cleared so it is sent only once.
		    if (action != null)
		    {
		    	action.CallService();
		    	action = null;
		    }
    	 //ask the web service for the ids of all matches of the selected type
		    SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
		    		  "http://tempuri.org/", 
		    		  "http://tempuri.org/MyMatches",
		    		  "MyMatches",
		    		  SoapHelper.SoapVersion.VER11,
		    		  true);
		    soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
		    soapmeup.AddProperty("accountID", this.uniqueID);
		    soapmeup.AddProperty("sequence", 0);
		    soapmeup.AddProperty("type", value);
		    
		    // The reply text becomes the id list. An empty reply gives zero ids, and "12,40,7"
		    // gives three ids.
		    String strReturn = soapmeup.CallService().toString();
	        strArry = strReturn.length() == 0 ? new String[0] : strReturn.split(",");
		URL myFileUrl = null;
		// The array has one slot more than there are ids; the loop fills only the first
		// strArry.length slots.
		Bitmap[] bmImg = new Bitmap[strArry.length+1];
		
		for (int x=0; x < strArry.length; x++)
		{
			try
			 {
			     // Each thumbnail URL is the id followed by ".jpg" under the thumbs folder.
			     myFileUrl= new URL("http://www.app-backend.example/images/UserImages/thumbs/"+strArry[x]+".jpg");
			 }catch (Exception e) {
			 }
			 // If connecting, reading or closing throws, the slot gets the app icon instead. If
			 // the data cannot be decoded, decodeStream returns null and the slot stays null.
			 try {
			     HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			     conn.setDoInput(true);
			     conn.connect();
			     InputStream is = conn.getInputStream();
			     bmImg[x] = BitmapFactory.decodeStream(is);
			     is.close();
			     conn.disconnect();
			} catch (Exception e) {
				//open local resource and get image instead of breaking
				bmImg[x]= BitmapFactory.decodeResource(getResources(),R.drawable.icon);
			}
			 
		}

		// bmTop is replaced only after every download is done, so the grid never sees a
		// half-filled array from this fetch.
		bmTop = bmImg;
     } catch (Exception ex){
	         // Toasts must be shown from the UI thread, so the error text is posted there.
	         final String strError = ex.toString();
	         runOnUiThread(new Runnable() {
	             public void run() {
	                 Toast.makeText(Matches.this, strError, Toast.LENGTH_SHORT).show();
	             }
	         });
	 }
	    // Dismiss the Dialog
     handler.sendEmptyMessage(0);
	}
	     
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler handler = new Handler()
	 {
		 @Override
		 public void handleMessage(android.os.Message msg)
		 {
		     try
		     {
			     //Dismiss progress dialog
			     pd.dismiss();
			     
			      // A fresh adapter is bound on each refresh; it reads strArry and bmTop as the
			      // grid asks for cells.
			      gridview.setAdapter(new ImageAdapter(Matches.this));

			        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            // position is final so the button listeners below can use it to index
			            // strArry.
			            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			            	// A new dialog is built for each tap from the custom_dialog layout;
			            	// only the buttons made visible below are meant to be used.
			            	final Dialog myDialog = new Dialog(Matches.this);
			            	
			            	final View dialogView = LayoutInflater.from(Matches.this).inflate(R.layout.custom_dialog,null);
			            	myDialog.setContentView(dialogView);
			            	Button btnCommand = (Button)dialogView.findViewById(R.id.btnCustom);
			                Button btnCommand2 = (Button)dialogView.findViewById(R.id.btnCustom2);
                            
			                if(value.equals("doubles"))
			                {
			                	myDialog.setTitle("Double Match #"+(position+1));
			                	btnCommand.setVisibility(View.VISIBLE);
			                	btnCommand.setText("Message Me");
			                	btnCommand.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                    	// The tier comes from the "APP" preference and defaults to
				                    	// "FREE". Only "FFL" or "PAID" may open the message
				                    	// screen.
				                    	String acct = spOptions.getString("APP", "FREE");
				                    	if(acct.equals("FFL") || acct.equals("PAID"))
				                        {
				                    		try
				                    		{
				                    			Intent i = new Intent(Matches.this, com.TaldaTia.Message.class);
				                    			// The tapped match's id is passed as the recipient
				                    			// for the Message screen.
				                    			i.putExtra("sendTo", strArry[position]);		
				                    			startActivity(i); 
				                    		}
				                    		catch(Exception x)
				     					    {
				                    			Toast.makeText(Matches.this, x.toString(), Toast.LENGTH_LONG).show();
				     					    }
				                        }
				                    	else
				                    		Toast.makeText(Matches.this, "Please upgrade to 'Example App Pro' to message matches.", Toast.LENGTH_LONG).show();
				                    }
				                });
			                }
			                else if(value.equals("pending"))
			                {
			                	myDialog.setTitle("Pending Request #"+(position+1));
			                	btnCommand.setVisibility(View.VISIBLE);
			                	btnCommand.setText("Take Back Request");
			                	btnCommand.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                    	try
				     					{
				                    		// The DeleteMyRequest request is only built here; it
				                    		// is sent by run on the worker thread.
				                    		SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
				                    				  "http://tempuri.org/", 
				                    				  "http://tempuri.org/DeleteMyRequest",
				                    				  "DeleteMyRequest",
				                    				  SoapHelper.SoapVersion.VER11,
				                    				  true);
				                    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
				                    		soapmeup.AddProperty("accountID", uniqueID);
				                    		soapmeup.AddProperty("matcherID", strArry[position]);
				                    		// Queuing the request in action and then calling
				                    		// getList makes run send it before fetching the list
				                    		// again.
				                    		action = soapmeup;	
				     				
				     				    }
				     					catch(Exception x)
				     					{
				     						Toast.makeText(Matches.this, x.toString(), Toast.LENGTH_LONG).show();
				     					}
				                    	myDialog.dismiss();
				                    	// The list is reloaded even if building the request threw,
				                    	// in which case nothing is queued.
				                    	getList(value);
				                    }
				                });
			                }
			                else if(value.equals("requests"))
			                {
			                	myDialog.setTitle("Match Request #"+(position+1));
			                	btnCommand.setVisibility(View.VISIBLE);
			                	btnCommand.setText("Accept Match");
			                	btnCommand.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                    	try
				     					{
				                    		// Accepting queues a MatchMe request with the tapped
				                    		// id as matchID.
				                    		SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
				                    				  "http://tempuri.org/", 
				                    				  "http://tempuri.org/MatchMe",
				                    				  "MatchMe",
				                    				  SoapHelper.SoapVersion.VER11,
				                    				  true);
				                    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
				                    		soapmeup.AddProperty("accountID", uniqueID);
				                    		soapmeup.AddProperty("matchID", strArry[position]);
				                    		action = soapmeup;
				     				
				     				    }
				     					catch(Exception x)
				     					{
				     						Toast.makeText(Matches.this, x.toString(), Toast.LENGTH_LONG).show();
				     					}
				                    	myDialog.dismiss();
				                    	getList(value);
				                    }
				                });
			                	
			                	btnCommand2.setVisibility(View.VISIBLE);
			                	btnCommand2.setText("Reject Match");
			                	btnCommand2.setOnClickListener(new View.OnClickListener() {
				                    public void onClick(View v) {
				                    	try
				     					{
				                    		// Rejecting queues a RespondToMatch request for the
				                    		// tapped requester.
				                    		SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
				                    				  "http://tempuri.org/", 
				                    				  "http://tempuri.org/RespondToMatch",
				                    				  "RespondToMatch",
				                    				  SoapHelper.SoapVersion.VER11,
				                    				  true);
				                    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
				                    		soapmeup.AddProperty("accountID", uniqueID);
				                    		soapmeup.AddProperty("requesterID", strArry[position]);
				                    		// A response of -1 is what this button sends for a
				                    		// rejection.
				                    		soapmeup.AddProperty("response", -1);
				                    		action = soapmeup;
				     				
				     				    }
				     					catch(Exception x)
				     					{
				     						Toast.makeText(Matches.this, x.toString(), Toast.LENGTH_LONG).show();
				     					}
				                    	myDialog.dismiss();
				                    	getList(value);
				                    }
				                });
			                }
			            	
			            	ImageView imgMatch = (ImageView) dialogView.findViewById(R.id.imgCustom);
				   			// The dialog shows the same bitmap as the tapped grid cell.
				   			imgMatch.setImageBitmap(bmTop[position]);
				   			
				   			myDialog.show();
				   
			            }
			        });
			     
		 		 }
		 		 catch(Exception ex)
		 		 {
		 			Toast.makeText(Matches.this, ex.toString(), Toast.LENGTH_LONG).show();		 			
		 		 }
			   }
	       };
	     
	     /**
	      * Feeds the grid one image cell per id in strArry, drawing pictures from bmTop.
	      */
	     public class ImageAdapter extends BaseAdapter {
	         public int getCount() {
	             // The cell count follows strArry, not bmTop, so each cell index is a valid id
	             // index.
	             return strArry.length;
	         }

	         public Object getItem(int position) {
	             // The grid in this class only calls getView, so no item object or stable id is
	             // supplied.
	             return null;
	         }

	         public long getItemId(int position) {
	             return 0;
	         }

	         // create a new ImageView for each item referenced by the Adapter
	         public View getView(int position, View convertView, ViewGroup parent) {
	             ImageView imageView;
	             
	             try 
	             {
		             // A new 85 by 85 pixel, center-cropped, padded view is made only when the
		             // grid has no recycled view to reuse.
		             if (convertView == null) {  // if it's not recycled, initialize some attributes
		                 imageView = new ImageView(mContext);
		                 imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
		                 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		                 imageView.setPadding(8, 8, 8, 8);
		             } else {
		                 imageView = (ImageView) convertView;
		             }
		
		             // A null slot leaves the cell empty, since setImageBitmap accepts null.
		             imageView.setImageBitmap(bmTop[position]);
	             }
	             catch(Exception e)
	             {
	        	     // If anything above throws, such as bmTop not being set yet, the cell is set
	        	     // up again and shows the app icon instead.
	        	     if (convertView == null) {  // if it's not recycled, initialize some attributes
		                 imageView = new ImageView(mContext);
		                 imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
		                 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		                 imageView.setPadding(8, 8, 8, 8);
		             } else {
		                 imageView = (ImageView) convertView;
		             }
		        	 //fall back to the app icon if the thumbnail is unavailable
		        	 Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon);
		        	 imageView.setImageBitmap(bm);
	        	 }
	             
	             // The view is returned on both paths.
	             return imageView;
	         }

	         public ImageAdapter(Context c) {
	             mContext = c;
	         }

	         /**
	          * Context used to create cells and load the fallback icon.
	          */
	         private Context mContext;

		 }
	 
	 
	 @Override
     public void onStart()
     {
		 super.onStart();
		 // An analytics session starts in each onStart and ends in the matching onStop.
		 FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
     }
	
	 @Override
	 public void onStop()
     {
	    super.onStop();
	    // Ends the session begun in onStart.
	    FlurryAgent.onEndSession(this);
     }
	 
}
