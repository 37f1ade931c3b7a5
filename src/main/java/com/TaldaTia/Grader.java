/*
 * Runs a full-screen screen where the user grades other users' photos one at a time with a slider,
 * and can ask to match with the person shown or report the photo. getNext opens a loading dialog
 * and starts a background thread through run. run asks a SOAP web service for a random picture,
 * filtered by the age and gender shown in two text views, then parses its id and grade totals and
 * downloads the image. The handler then shows the image on the UI thread or fetches again.
 * Releasing the slider turns its position into a letter grade, saves a summary for the next
 * loading dialog, sends the grade and loads the next picture. The filters are stored in shared
 * preferences and changed through two single-choice dialogs.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.TaldaTia.SoapHelper.SoapVersion;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class Grader extends Activity implements Runnable {
    
	/**
	 * Summary of the last grade given and the picture's actual grade, shown inside the next
	 * loading dialog; emptied when a filter changes so the summary does not carry over.
	 */
	String prevData="";
	/**
	 * Account identifier set in onCreate and sent with every grade, report and match request.
	 */
	String uniqueID;
	SharedPreferences spOptions;
	Editor spOptionEditor;
	AlertDialog alertSex;
	AlertDialog alertAge;
	/**
	 * Id of the picture on screen, taken by run from the first field of the service reply; it
	 * builds the image URL and is sent in grade, report and match calls.
	 */
	String currID;
	/**
	 * Letter grade of the current picture, worked out by letterGrade from the sum and count in the
	 * reply; currVotes holds that count as text.
	 */
	String currGrade;
	String currVotes;
	ImageView imView;
	TextView txtAge;
	TextView txtSex;
	/**
	 * Loading dialog opened by getNext and dismissed by the handler once a fetch ends.
	 */
	ProgressDialog pd;
 
    // Shows the downloaded picture, or loads another one if the download failed
	 private Handler handler = new Handler() {
         @Override public void handleMessage(android.os.Message msg) {
        	// The handler is created while the activity is built, so handleMessage runs on that
        	// thread and may touch views. A null bitmap (nothing decoded) or a set failedDownload
        	// flag sends control to the else branch, which closes the dialog and starts another
        	// fetch.
        	if (bmPic != null && failedDownload==0) {
         		imView.setImageBitmap(bmPic);
                 pd.dismiss();	
         	}
        	else
        	{
                pd.dismiss();	
                getNext();
        	}
         }
	 };
	 
	  Bitmap bmPic;
	  String imageUrl = "";
	  String strResp=null;
	  
	  /**
	   * Last three slider values, newest first, read by sendGrade to decide whether a grade is
	   * sent.
	   */
	  int[] prev3=new int[3];
	  int badFlag=0;
	  int badCount=0;
	  
	  Menu myMenu;

	 @Override
    public void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.table);
	   
	    // Mode 0 is private mode; the one editor is shared by both filter dialogs, and each choice
	    // is committed at once.
	    spOptions= getSharedPreferences("speedG", 0);
	    spOptionEditor = spOptions.edit();
	    
	    txtAge=(TextView) findViewById(R.id.txtAge);
	    txtSex=(TextView) findViewById(R.id.txtSex);
	    // The "%" defaults stay on screen until a choice is made; run passes "%" through unchanged
	    // because it matches none of its labels.
	    txtAge.setText(spOptions.getString("AGE", "%"));
	    txtSex.setText(spOptions.getString("SEX", "%"));
	    
	    imView=(ImageView) findViewById(R.id.ImageView01);
	    
	    // Starting at 20 each gives a sum of 60, so the first grade is sent only if it is above
	    // 60. A first grade of 50 is not sent, but it makes the sum 90, so the second grade is
	    // sent whatever its value.
	    prev3[0]=20;
	    prev3[1]=20;
	    prev3[2]=20;
	    
		   try
		    {
	    	   // Uses the system Android ID as the account id; a null result becomes "emulator",
	    	   // and one fixed value is replaced by a UUID built below.
	    	   uniqueID = Settings.System.getString(this.getContentResolver(), Settings.System.ANDROID_ID); 
	    	   if (uniqueID==null)
	    	   {
	    		   uniqueID="emulator";
	    	   }
	    	   else
	    		   if (uniqueID.equals("9774d56d682e549c"))
	    		   {
	    			    // The UUID takes the secure Android ID's hash as its high half and packs
	    			    // the device ID and SIM serial hashes into its low half. The "" + prefix
	    			    // turns a null result into the text "null", so hashCode cannot throw; any
	    			    // exception in this block falls back to "emulator".
	    			    final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    			    final String tmDevice, tmSerial, androidId;
	    			    tmDevice = "" + tm.getDeviceId();
	    			    tmSerial = "" + tm.getSimSerialNumber();
	    			    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

	    			    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    			    uniqueID = deviceUuid.toString();	    		   }

		    }
		    catch (Exception e)
		    {uniqueID="emulator";}
	    
	    // AlertDialog for selecting Sex
		final CharSequence[] sexes = {"Both", "Male", "Female"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Who would you like to grade?");
		// Maps the saved label to its index in sexes so the dialog opens with the current choice
		// checked; any other value, the "%" default included, checks index 0, "Both".
		int selectedSex = 0;
		String mySex = spOptions.getString("SEX", "%");
		if(mySex.equals("Male"))
		{
			selectedSex=1;
		}
		else if(mySex.equals("Female"))
		{
			selectedSex=2;
		}
		builder.setSingleChoiceItems(sexes,selectedSex, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	// The text view is what run reads, so the getNext below already fetches with the
		    	// new filter; prevData is emptied first so the loading dialog drops the old
		    	// summary.
		    	txtSex.setText(sexes[item]);
		    	spOptionEditor.putString("SEX", txtSex.getText().toString());
		    	spOptionEditor.commit();
		    	prevData="";
		    	getNext();
		    	alertSex.dismiss();
		    }
		});
		alertSex = builder.create();
		
		
		// AlertDialog for selecting Age
		final CharSequence[] ages = {"All","18-24", "25-32", "33-40", "40+"};
		AlertDialog.Builder builderAge = new AlertDialog.Builder(this);
		builderAge.setTitle("What ages would you like to grade?");
		// Same mapping for ages: an unknown or "%" value checks index 0, "All".
		int selectedAge = 0;
		String myAge = spOptions.getString("AGE", "%");
		if(myAge.equals("18-24"))
		{
			selectedAge=1;
		}
		else if(myAge.equals("25-32"))
		{
			selectedAge=2;
		}
		else if(myAge.equals("33-40"))
		{
			selectedAge=3;
		}
		else if(myAge.equals("40+"))
		{
			selectedAge=4;
		}
		builderAge.setSingleChoiceItems(ages,selectedAge, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	txtAge.setText(ages[item]);
		    	spOptionEditor.putString("AGE", txtAge.getText().toString());
		    	spOptionEditor.commit();
		    	prevData="";
		    	getNext();
		    	alertAge.dismiss();
		    }
		});

		alertAge = builderAge.create();
	   	
		getNext();

		     
		  SeekBar seekbar=(SeekBar) findViewById(R.id.SeekBar01);     	   
		  
		  seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		  {
			 // Holds the last position reported by onProgressChanged, starting from the bar's
			 // position when the listener is made, so a tap that does not move the bar grades that
			 // starting value.
			 Integer intProgress = seekbar.getProgress();
		   public void onStopTrackingTouch(SeekBar seekBar) 
		   {
			   // Figure out what letter grade
			   	Integer rating = intProgress;
			   	
				// Picks the first threshold the value reaches: 70 gives "B" (at least 67 but under
				// 78), 95 gives "A+", 14 gives "F".
				if(rating >= 95)
				{
					strResp="A+";
				}
				else if(rating >= 90)
				{
					strResp="A";            			            			
				}
				else if(rating >= 84)
				{
					strResp="A-";
				}
				else if(rating >= 78)
				{
					strResp="B+";
				}
				else if(rating >= 67)
				{
					strResp="B";
				}
				else if(rating >= 61)
				{
					strResp="B-";
				}
				else if(rating >= 55)
				{
					strResp="C+";
				}
				else if(rating >= 46)
				{
					strResp="C";
				}
				else if(rating >= 40)
				{
					strResp="C-";
				}
				else if(rating >= 32)
				{
					strResp="D+";
				}
				else if(rating >= 22)
				{
					strResp="D";
				}
				else if(rating >=15)
				{
					strResp="D-";
				}
				else if(rating >= 0)
				{
					strResp="F";
				}
				else
				{
					strResp="";
				}
				// Built before getNext, while currGrade and currVotes still describe the picture
				// just graded; the background fetch overwrites them next.
				prevData = "You Graded: " + strResp + "\n\n Actual Grade: "+ currGrade + "\nBased on " + currVotes + " grades.\n";
				
				// Send the grade to the server
				sendGrade(rating);
				getNext();
		   }
		   public void onStartTrackingTouch(SeekBar seekBar) 
		   {
		   }
		   public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		   {
			   intProgress = progress;
		   }
		  });    		  
	       
		  Button btnAge = (Button) findViewById(R.id.btnAge);
		  btnAge.setOnClickListener(new OnClickListener() 
		  {
		      public void onClick(View v)  
		      {
		    	// Any exception from showing the dialog is swallowed, so the tap simply does
		    	// nothing.
		    	try
		  		{
		  			alertAge.show();
		  		}
		  		catch (Exception e){}
		      }
		  });	
		  
		  Button btnGender = (Button) findViewById(R.id.btnGender);
		  btnGender.setOnClickListener(new OnClickListener() 
		  {
		      public void onClick(View v)  
		      {
		    	try
		  		{
		    		alertSex.show();
		  		}
		  		catch (Exception e){}
		      }
		  });	
		  
		  Button btnMeet = (Button) findViewById(R.id.btnMeet);
		  btnMeet.setOnClickListener(new OnClickListener()
		  {
			public void onClick(View v)
			{
				// Builds a new confirm dialog on each tap: Yes closes it and sends a MatchMe
				// request with the account id and current picture id through sendMatch, and No
				// only closes it.
				final Dialog dialog = new Dialog(Grader.this);
		  		dialog.setContentView(R.layout.custom_dialog);
		  		dialog.setCancelable(true);
		  		TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
		  		Button btn = (Button) dialog.findViewById(R.id.btnCustom);
		  		Button btn2 = (Button) dialog.findViewById(R.id.btnCustom2);
				btn.setOnClickListener(new OnClickListener() 
				{
				      public void onClick(View v)  
				      {
				    	try
				  		{
				    		dialog.dismiss();
				    		// currID is read when Yes is pressed, so the request names whichever
				    		// picture is on screen at that moment.
				    		SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/MatchMe", "MatchMe", SoapVersion.VER11, true); 		
				    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
				    		soapmeup.AddProperty("accountID", uniqueID);
				    		soapmeup.AddProperty("matchID", currID);
				    		sendMatch(soapmeup);
				  		}
				  		catch (Exception e){}
				      }
				});	
				btn2.setOnClickListener(new OnClickListener() 
				{
				      public void onClick(View v)  
				      {
				    	try
				  		{
				    		dialog.dismiss();
				  		}
				  		catch (Exception e){}
				      }
				});	
		  		dialog.setTitle("Meet Me Match?");
		  		text.setText("Would you like to match this person?\n");
		  		btn.setVisibility(View.VISIBLE);
		  		btn2.setVisibility(View.VISIBLE);
		  		btn.setText("Yes");
		  		btn2.setText("No");
		  		dialog.show();
			}
		  });
		  
		  // Tapping the picture offers the same match dialog as the Meet button.
		  imView.setOnClickListener(new OnClickListener()
		  {
			public void onClick(View v)
			{
				final Dialog dialog = new Dialog(Grader.this);
		  		dialog.setContentView(R.layout.custom_dialog);
		  		dialog.setCancelable(true);
		  		TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
		  		Button btn = (Button) dialog.findViewById(R.id.btnCustom);
		  		Button btn2 = (Button) dialog.findViewById(R.id.btnCustom2);
				btn.setOnClickListener(new OnClickListener() 
				{
				      public void onClick(View v)  
				      {
				    	try
				  		{
				    		dialog.dismiss();
				    		SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/MatchMe", "MatchMe", SoapVersion.VER11, true); 		
				    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
				    		soapmeup.AddProperty("accountID", uniqueID);
				    		soapmeup.AddProperty("matchID", currID);
				    		sendMatch(soapmeup);
				  		}
				  		catch (Exception e){}
				      }
				});	
				btn2.setOnClickListener(new OnClickListener() 
				{
				      public void onClick(View v)  
				      {
				    	try
				  		{
				    		dialog.dismiss();
				  		}
				  		catch (Exception e){}
				      }
				});	
		  		dialog.setTitle("Meet Me Match?");
		  		text.setText("Would you like to match this person?\n");
		  		btn.setVisibility(View.VISIBLE);
		  		btn2.setVisibility(View.VISIBLE);
		  		btn.setText("Yes");
		  		btn2.setText("No");
		  		dialog.show();
			}
		  });
		  

	  }
	  
	    void getNext()
	    {	 
		   // Each call opens a new cancelable progress dialog that shows prevData, then starts a
		   // new thread running run on this activity; the handler closes the dialog when that
		   // thread is done.
		   try
		    {
		    	 // Loading Dialog
				  pd = ProgressDialog.show(this, "Loading Next...", prevData + "\nloading next picture...\n\nOpen menu to change Age & Gender settings.", true, true);
				  Thread thread=new Thread(this);
		  		  thread.start();
		    }
		    catch (Exception e)
		    {}
	   }
 
    public void run() 
    {
    	// Any exception here, such as a failed call, a short reply or a non-numeric total, is
    	// caught and ignored, and the message to the handler is still sent, so the loading dialog
    	// is always closed.
    	try
    	{
		//Connect to the server
    	SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/GetRandom", "GetRandom", SoapVersion.VER11, true); 
    	
    	// Converts the on-screen labels into service codes: "Both" becomes "%", "Male" and
    	// "Female" become "M" and "F", "All" becomes "%", and each age range becomes its lower
    	// bound, so "25-32" becomes "25".
    	String gender = txtSex.getText().toString(); 
    	String age = txtAge.getText().toString(); 
    	
    	if (gender.equals("Both"))
    	{
    		gender = "%";
    	}
    	else if (gender.equals("Male"))
    	{
    		gender = "M";
    	}
    	else if (gender.equals("Female"))
    	{
    		gender = "F";
    	}
    	else if (gender.equals(null))
    	{
    		gender = "%";
    	}
    	if (age.equals("All"))
    	{
    		age = "%";
    	}
    	else if (age.equals("18-24"))
    	{
    		age = "18";
    	}
    	else if (age.equals("25-32"))
    	{
    		age = "25";
    	}
    	else if (age.equals("33-40"))
    	{
    		age = "33";
    	}
    	else if (age.equals("40+"))
    	{
    		age = "40";
    	}
    	else if (age.equals(null))
    	{
    		age = "%";
    	}

    	soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
    	soapmeup.AddProperty("gender", gender);
    	soapmeup.AddProperty("age", age);	
    	String strData=soapmeup.CallService().toString();
    	
    	// Splits on a literal "||" (the pipes are escaped for the regex). A reply whose fields 0,
    	// 2 and 3 are 17, 150 and 2 gives id 17, an average of 75 and grade "B", based on 2
    	// grades.
    	String[] parts=strData.split("\\|\\|");
    	currID = parts[0];
    	currGrade = letterGrade(parts[2], parts[3]);
        currVotes = parts[3];
    	
    	// The image is found by picture id alone; downloadFile returns null and sets
    	// failedDownload if this fails.
    	imageUrl = "http://www.rateapp.example/images/UserImages/" + currID + ".jpg";
    	bmPic = downloadFile(imageUrl);    	
    	}
    	catch(Exception e)
    	{ }
    	
    	// Post this back to the controller
    	handler.sendEmptyMessage(0);
    }

    // Letter grade of a picture from the sum and the count of its grades
    static String letterGrade(String sum, String count)
    {
		// The cast applies to the sum only, so this is float division: "150" over "2" gives 75.0.
		// A count of "0" gives infinity or NaN rather than an exception, and the count check below
		// then returns "No grades yet!"; a non-numeric string throws NumberFormatException to the
		// caller.
		float rating = (float) Integer.parseInt(sum)/Integer.parseInt(count);
		String strLetter="";
		
		// Get letter grade
		if(!count.equals("0"))
		{
				if(rating >= 95)
				{
					strLetter="A+";
				}
				else if(rating >= 90)
				{
					strLetter="A";            			            			
				}
				else if(rating >= 84)
				{
					strLetter="A-";
				}
				else if(rating >= 78)
				{
					strLetter="B+";
				}
				else if(rating >= 67)
				{
					strLetter="B";
				}
				else if(rating >= 61)
				{
					strLetter="B-";
				}
				else if(rating >= 55)
				{
					strLetter="C+";
				}
				else if(rating >= 46)
				{
					strLetter="C";
				}
				else if(rating >= 40)
				{
					strLetter="C-";
				}
				else if(rating >= 32)
				{
					strLetter="D+";
				}
				else if(rating >= 22)
				{
					strLetter="D";
				}
				else if(rating >=15)
				{
					strLetter="D-";
				}
				else if(rating >= 0)
				{
					strLetter="F";
				}
				else
				{
					strLetter="";
				}
		}
		else
		{
			strLetter="No grades yet!";
		}
    	return strLetter;
    }
	   
	    /**
	     * Sends a SetGrade request with the picture id, the grade and the account id on its own
	     * thread, without waiting and ignoring the reply; the history below shifts whether or not
	     * the grade was sent.
	     */
	    void sendGrade(int grade)
	    {
	    	if ((prev3[0]+prev3[1]+prev3[2])>80 || grade>60) // only sent if the last three grades were not all low, or this one is above 60
	    	{
	    	final SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/SetGrade", "SetGrade", SoapVersion.VER11, true); 
	    	soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
	    	soapmeup.AddProperty("ID", currID);
	    	soapmeup.AddProperty("grade", grade);
    		soapmeup.AddProperty("accountID", uniqueID);
	    	
	    	new Thread(new Runnable() {
	    		public void run() { soapmeup.CallService(); }
	    	}).start();
	    	}
	    	// The shift comes after the check, so the current grade only affects later decisions,
	    	// and the oldest value is dropped.
	    	prev3[2]=prev3[1];
	    	prev3[1]=prev3[0];
	    	prev3[0]=grade;
	    }
	    
	    
		// Used for downloading the image file
		private Bitmap downloadFile(String fileUrl)
		{ 
			// Sets failedDownload to 0 on success and 1 on failure; the handler reads it after run
			// ends. decodeStream gives null for data it cannot decode, which the handler also
			// treats as a failure through its null check.
			Bitmap bmImg = null; 
			URL myFileUrl =null; 
			try { 
				myFileUrl= new URL(fileUrl); 
				failedDownload=0;
			} catch (MalformedURLException e) { 
				failedDownload=1;
			} 
			try { 
				HttpURLConnection conn = 
					(HttpURLConnection)myFileUrl.openConnection(); 
				conn.setDoInput(true); 
				conn.connect(); 
				InputStream is = conn.getInputStream(); 
				bmImg = BitmapFactory.decodeStream(is); 
				is.close();
				conn.disconnect();
				failedDownload=0;
			} catch (IOException e) { 
				failedDownload=1;
			} 
			return bmImg; 
		} 
		/**
		 * Result of the last download: 0 for success, 1 for failure.
		 */
		int failedDownload=0;	
		 
		// Create Options Menu (when user taps option)
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	// Keeps the menu the system passes in; the items are inflated from the grade_menu
	    	// resource.
	    	myMenu=menu;
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.grade_menu, menu);
	    	return true;
	    }
	   

	    // Respond to Options Menu Item Taps (when user taps option, does action)
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        switch (item.getItemId()) 
	        {
	        	case R.id.menu_gender:
	        	   		alertSex.show();
	        	   		return true;
	        	case R.id.menu_age:
	        	   		alertAge.show();
	        	   		return true;
	        	   		 // Each report item sends its reason code and then calls getNext, so the
	        	   		 // reported picture is replaced by a new one.
	        	   		 case R.id.rpt_nudity:
	        	        	report("nudity");
	        	        	getNext();
	        	        	return true;
	        	        case R.id.rpt_offense:
	        	        	report("offensive");
	        	        	getNext();
	        	        	return true;
	        	        case R.id.rpt_copy:
	        	        	report("copyright");
	        	        	getNext();
	        	        	return true;
	        	        case R.id.rpt_non:
	        	        	report("nonhuman");
	        	        	getNext();
	        	        	return true;
	        	        case R.id.rpt_other:
	        	        	report("other");
	        	        	getNext();
	        	        	return true;
	        	    // Same Yes/No match dialog as the Meet button; the item is handled by
	        	    // returning true.
	        	    case R.id.match_pic:
		        	    final Dialog dialog = new Dialog(Grader.this);
				  		dialog.setContentView(R.layout.custom_dialog);
				  		dialog.setCancelable(true);
				  		TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
				  		Button btn = (Button) dialog.findViewById(R.id.btnCustom);
				  		Button btn2 = (Button) dialog.findViewById(R.id.btnCustom2);
						btn.setOnClickListener(new OnClickListener() 
						{
						      public void onClick(View v)  
						      {
						    	try
						  		{
						    		dialog.dismiss();
						    		SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/MatchMe", "MatchMe", SoapVersion.VER11, true); 		
						    		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
						    		soapmeup.AddProperty("accountID", uniqueID);
						    		soapmeup.AddProperty("matchID", currID);
						    		sendMatch(soapmeup);
						  		}
						  		catch (Exception e){}
						      }
						});	
						btn2.setOnClickListener(new OnClickListener() 
						{
						      public void onClick(View v)  
						      {
						    	try
						  		{
						    		dialog.dismiss();
						  		}
						  		catch (Exception e){}
						      }
						});	
				  		dialog.setTitle("Meet Me Match?");
				  		text.setText("Would you like to match this person?\n");
				  		btn.setVisibility(View.VISIBLE);
				  		btn2.setVisibility(View.VISIBLE);
				  		btn.setText("Yes");
				  		btn2.setText("No");
				  		dialog.show();
				  		return true;
	        	    // This case has no return, so after the dialog is shown control leaves the
	        	    // switch and reaches the base class call below.
	        	    case R.id.grade_howto:
	        	    	final Dialog howToDialog = new Dialog(Grader.this);
	    				howToDialog.setContentView(R.layout.custom_dialog);
	    				howToDialog.setCancelable(true);
	    				TextView howToText = (TextView) howToDialog.findViewById(R.id.txtCustom);
	    		  		howToDialog.setTitle("How This Works");
	    		  		howToText.setText("To grade an individual, simply slide or tap the slider bar to the grade you desire.  The next photo will then load automatically.\n\n" +
	    		  				"To meet people, you must first agree to a meet me match.  You will then appear on their pending list.  If they accept your request, they will appear in your Double Match list.  You can message double matches from that screen.\n\n" +
	    		  				"Report a picture if it breaches the rules or is in the wrong age or gender category and we will review them.");
	    		  		howToDialog.show();
	        
	        }
	        // Items not handled above are passed to the base class.
	        return super.onOptionsItemSelected(item);
	    } 
	    
		   /**
		    * Sends a ReportPic request with the current picture id, the reason code and the
		    * account id on its own thread; the reply is ignored.
		    */
		   private void report (String code)  
		   {
		   final SoapHelper soapmeup = new SoapHelper("http://www.rateapp.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/ReportPic", "ReportPic", SoapVersion.VER11, true); 		 		
		   soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
		   soapmeup.AddProperty("ID", currID);
		   soapmeup.AddProperty("reportCode", code);
		   soapmeup.AddProperty("accountID", uniqueID);
		   new Thread(new Runnable() {
			   public void run() { soapmeup.CallService(); }
		   }).start();
		   }

		   // Sends a match request off the UI thread, then tells whether it was saved
		   private void sendMatch(final SoapHelper soapmeup)
		   {
			   new Thread(new Runnable() {
				   public void run() {
					   // Makes the call off the UI thread and hands the text of the reply to
					   // runOnUiThread, since a Toast has to be shown on the UI thread; a reply
					   // starting with "ERROR" is shown as an error, and any other reply counts as
					   // saved.
					   final String strReturn = soapmeup.CallService().toString();
					   runOnUiThread(new Runnable() {
						   public void run() {
							   if (strReturn.startsWith("ERROR"))
								   Toast.makeText(Grader.this, "Match Error: " + strReturn, Toast.LENGTH_LONG).show();
							   else
								   Toast.makeText(Grader.this, "Match request saved...", Toast.LENGTH_SHORT).show();
						   }
					   });
				   }
			   }).start();
		   }
		  
		 	/**
		 	 * Opens an analytics session each time the activity becomes visible; onStop ends it,
		 	 * so the calls stay paired.
		 	 */
		 	public void onStart() 
			{
		 		super.onStart();
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			}
			 
			public void onStop() 
			{
				super.onStop();
				FlurryAgent.onEndSession(this);
			}
}
