/*
 * Shows a grid of thumbnail images for matches fetched from a SOAP web service, and opens a dialog
 * for a tapped thumbnail that offers to message that match. onCreate works out a device account
 * id, then getList shows a progress dialog and starts a background thread running run(). That
 * thread calls the service, splits the comma-separated reply into ids in strArry, downloads one
 * thumbnail per id into bmTop, and then signals handler. The handler runs on the UI thread, closes
 * the progress dialog and binds ImageAdapter, which reads strArry and bmTop by position, so both
 * must be set before the message is sent.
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
import android.widget.AbsListView;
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

public class SendToList extends Activity implements Runnable {

	  SharedPreferences spOptions;
	    SharedPreferences.Editor spOptionEditor;
	    
	    /**
	     * Match ids from the service, written on the worker thread and read by the adapter and the
	     * click handler by grid position.
	     */
	    String[] strArry; 
	    ProgressDialog pd; 
	    GridView gridview;
	    /**
	     * Thumbnails parallel to strArry by index; the array is allocated one slot longer than
	     * strArry.
	     */
	    Bitmap[] bmTop;
	    TextView title;
	    /**
	     * Match type sent to the service as "type"; run() reads this field.
	     */
	    String value;
	    /**
	     * Account id sent to the service; set once in onCreate before the worker thread starts.
	     */
	    String uniqueID;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	           super.onCreate(savedInstanceState);
	           // Window features must be requested before setContentView, or Android throws.
	           requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	        setContentView(R.layout.sendtolist);
	        
	         // The "speedG" preferences hold the "APP" account level that decides whether the
	         // message button works.
	         spOptions =  getSharedPreferences("speedG", 0); 
		     spOptionEditor = spOptions.edit();
	         value = "doubles";
	         
	         
	    	// A null id becomes "emulator", the fixed value below is replaced by a UUID derived
	    	// from device data, and any exception in this lookup sets "failed".
	    	try {
	    		uniqueID = android.provider.Settings.System.getString(getContentResolver(),
	    	            android.provider.Settings.Secure.ANDROID_ID); 
	    	    	    	    	       
	    	    if (uniqueID == null)
	    	    	{ uniqueID = "emulator"; Toast.makeText(this, "Account is Null; Assuming Emulator;", Toast.LENGTH_LONG).show(); }
	    	    else // create a unique id	       
	    	    if (uniqueID.equals("9774d56d682e549c"))
	    	    {
	    	        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    	        final String tmDevice, tmSerial, androidId;
	    	        // The "" + prefix turns a null return into the text "null", so hashCode()
	    	        // below cannot throw on a missing value.
	    	        tmDevice = "" + tm.getDeviceId();
	    	        tmSerial = "" + tm.getSimSerialNumber();
	    	        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    	        // The high 64 bits come from the android id hash, and the low 64 bits put the
	    	        // device id hash in the top half, OR'd with the SIM serial hash.
	    	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    	        uniqueID = deviceUuid.toString();	            
	    	    }
	    	}
	    	catch(Exception e)
	    	{ uniqueID = "failed"; Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();}
	    	
	         gridview = (GridView)findViewById(R.id.grdListMatch); 
	        
		  // run() reads the value field, not this argument.
		  getList(value);
	           
}
	    /**
	     * Returns one ImageView per id; getItem and getItemId return null and 0 because the click
	     * listener works from position alone.
	     */
	    public class ImageAdapter extends BaseAdapter {
	        public ImageAdapter(Context c) {
	            mContext = c;
	        }

	        /**
	         * strArry must be non-null when the adapter is attached, or this throws.
	         */
	        public int getCount() {
	            return strArry.length;
	        }

	        public Object getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            return 0;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	             ImageView imageView;
	          // If bmTop is null or too short, the catch branch builds the same view and shows the
	          // app icon instead.
	          try
	          {
	          if (convertView == null) {  // if it's not recycled, initialize some attributes
	              imageView = new ImageView(mContext);
	   	            // 85 by 85 is in raw pixels, not density-independent units.
	   	            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
	              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	              imageView.setPadding(8, 8, 8, 8);
	          } else {
	              imageView = (ImageView) convertView;
	          }

	         imageView.setImageBitmap(bmTop[position]);
	         }
	          catch(Exception e)
	         {  if (convertView == null) {  // if it's not recycled, initialize some attributes
	              imageView = new ImageView(mContext);
	            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
	              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	              imageView.setPadding(8, 8, 8, 8);
	          } else {
	              imageView = (ImageView) convertView;
	          }
	          
		         Bitmap bm = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.icon);
	        	 
		         imageView.setImageBitmap(bm);	         }
	  
	          return imageView;
	        }
	        
	        private Context mContext;
	        	        
	    }
	    
	   	    
		  
		    private void getList (String type)
		    { 
			try   
			{

			    // Indeterminate and cancelable; the handler dismisses it when the worker finishes.
			    pd = ProgressDialog.show(this, "Getting Matches..." , "loading matches...", true, true);           
		           
			        // The thread runs this activity's run() method.
			        Thread thread =  new Thread(this);
			        thread.start();
		
			}
			catch(Exception e)
			{ }  }       
			  
			
			/**
			 * Created on the main thread, so handleMessage runs there; the message contents are
			 * ignored.
			 */
			private Handler handler = new Handler() {           
				public void handleMessage(android.os.Message msg) {                     
			try       {
			pd.dismiss();    
		       gridview.setAdapter(new ImageAdapter(SendToList.this));  
		       
		       gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		           public void onItemClick(AdapterView<?> parent, View v,
		        		   final int position, long id) {
		        	   
		        Dialog myDialog = new Dialog(SendToList.this);
		   		View dialogView= LayoutInflater.from(SendToList.this).inflate(R.layout.custom_dialog,null);
		   		
		   		myDialog.setContentView(dialogView);
		   		
		   		Button btnCommand=(Button)dialogView.findViewById(R.id.btnCustom);  
		   		           		
		   		// Position is zero-based, so position 0 is titled "Double Match #1".
		   		myDialog.setTitle("Double Match #" + (position+1));   
		   		btnCommand.setVisibility(View.VISIBLE);
		   		btnCommand.setText("Message Me");
		   		
		   		btnCommand.setOnClickListener(new View.OnClickListener() {					         
					public void onClick(View v) {						
						// Defaults to "FREE" when unset; only "FFL" or "PAID" may open the message
						// screen.
						String acct = spOptions.getString("APP","FREE");
						if(acct.equals("FFL") || acct.equals("PAID"))
					{	try {
		    		    Intent i = new Intent(SendToList.this, Message.class); 
		    		    // The id at the tapped position becomes the message recipient.
		    		    i.putExtra("sendTo",strArry[position]); 	
		    		startActivity(i);							
												
		    		} catch (Exception x) { Toast.makeText(SendToList.this,""+ x.toString(), Toast.LENGTH_LONG).show(); }
					}	else
		    		 Toast.makeText(SendToList.this, "Please upgrade to 'Speed Grading Pro' to message matches." , Toast.LENGTH_LONG).show();
				}
				  });
		    	
		    ImageView imgMatch=(ImageView)dialogView.findViewById(R.id.imgCustom);			   
		    imgMatch.setImageBitmap(bmTop[position]);   
		    myDialog.show();									
		} });
		       } catch (Exception ex) { Toast.makeText(SendToList.this, ex.toString(), Toast.LENGTH_LONG).show(); 	}      }  };
			  
		       public void run() {           
		    	   try   {
		    	   // ask the web service for the ids of the double matches
		    SoapHelper soapmeup = new SoapHelper("http://www.photo-service.example/webservices/droid.asmx",
		    		"http://tempuri.org/",
		            "http://tempuri.org/MyMatches",
		            "MyMatches",
		            SoapHelper.SoapVersion.VER11,
		            true); 
		   
		    soapmeup.AddProperty("keyCode","YOUR_KEY_CODE");
		    soapmeup.AddProperty("accountID",uniqueID);
		    // Sequence is always sent as 0.
		    soapmeup.AddProperty("sequence",0);
		    soapmeup.AddProperty("type",value);  
		    
			    String strReturn = soapmeup.CallService().toString();
			    // An empty reply gives zero ids rather than split's single empty string; "a,b"
			    // gives ["a","b"]. A failed call returns text starting "ERROR", which is split
			    // like any other reply.
			    strArry = strReturn.length() == 0 ? new String[0] : strReturn.split(",");
		             Bitmap[] bmImg = new Bitmap[strArry.length + 1];
		             URL myFileUrl = null;
		             
		             for (int x = 0; x < strArry.length; x++) 
		            {
		                   try      {
		                		   myFileUrl = new URL("http://www.photo-service.example/images/UserImages/thumbs/" + strArry[x] + ".jpg");
		                   }   catch (Exception e) { }
		                   
		                   // Any download or decode exception stores the app icon for that slot
		                   // instead.
		                   try {
		                	   HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		                	        conn.setDoInput(true);
		                	        conn.connect();
		                	        InputStream is = conn.getInputStream();
		                   
		                	        // decodeStream returns null for data it cannot decode, leaving
		                	        // that slot null.
		                	        bmImg[x] = BitmapFactory.decodeStream(is);
		                	        is.close();
		                	        conn.disconnect(); }  catch (Exception e)  {
				
					        bmImg[x] = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
					
				    	     
		            } }
		             // Published only after all downloads finish, so the adapter never sees a
		             // partly filled array.
		             bmTop = bmImg;    
		          } catch (Exception e) {  }          
		          // Sent even when the call failed, so the progress dialog is always dismissed.
		          handler.sendEmptyMessage(0);     
				}
		   	/**
		   	 * The analytics session spans onStart to onStop.
		   	 */
		   	@Override
			public void onStart() 
		    {   super.onStart();	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 	}
			@Override
			public void onStop()		
		    { super.onStop();   FlurryAgent.onEndSession(this); }	
}
