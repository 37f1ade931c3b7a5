/*
 * Lets the user photograph themselves, choose a gender and age, upload the picture to the grading
 * web service and see the grade other members gave it. onCreate settles the account id sent with
 * every call, wires the buttons and fetches the current grade at once. Uploads and fetches share
 * one path: getGrade shows a progress dialog and starts run on a new thread. run first sends any
 * upload that submit left pending, then asks for the grade and hands its text to handler on the UI
 * thread.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class Profile extends Activity implements Runnable {
	static final int TAKE_PICTURE = 1;
	ImageView imgProfile;
	RadioGroup rgSex, rgAge;
	TextView txtResp;
	Bitmap bmPhoto;
	/**
	 * Set by submit for run to send; run clears it after sending, so null means nothing is
	 * waiting.
	 */
	SoapHelper upload;
	String strResp;
	ProgressDialog pd;
	/**
	 * Sent with every web call; it becomes "emulator" when no id is stored and "failed" when
	 * reading it throws.
	 */
	String uniqueID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wall);

		try
		{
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
				// Prefixing with "" turns a null device id or SIM serial into the text "null", so
				// hashCode below never meets null.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

				// The android id's hash fills the high 64 bits, and the device id and serial
				// hashes are packed into the low 64.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
				uniqueID = deviceUuid.toString();
			}
		}
		catch(Exception e)
		{
			uniqueID = "failed";
			Toast.makeText(this, "Account Access Failed", Toast.LENGTH_LONG).show();
		}

		imgProfile = (ImageView) findViewById(R.id.ImgProfile1);
		rgSex = (RadioGroup) findViewById(R.id.RGroup1);
		rgAge = (RadioGroup) findViewById(R.id.RGroup2);
		txtResp = (TextView) findViewById(R.id.txtServerResp);

		((Button) findViewById(R.id.BtnPicture)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Answered in onActivityResult; if no activity can take the capture intent,
					// the exception text is shown.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
				} catch (Exception x) {
					Toast.makeText(Profile.this, x.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});

		((Button) findViewById(R.id.BtnReset)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the photo and both groups cleared, submit refuses again until all three are
				// chosen anew.
				bmPhoto = null;
				imgProfile.setImageResource(R.drawable.icon);
				rgSex.clearCheck();
				rgAge.clearCheck();
			}
		});

		((Button) findViewById(R.id.BtnSubmit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		getGrade();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null)
		{
			// The camera app returns a small bitmap under the "data" extra when no output file was
			// requested.
			bmPhoto = (Bitmap) data.getExtras().get("data");
			imgProfile.setImageBitmap(bmPhoto);
		}
	}

	// Sends the photo with gender and age (the values Grader filters on), then shows the grade
	private void submit()
	{
		// getCheckedRadioButtonId gives -1 when nothing in the group is checked, which the checks
		// below test.
		int sex = rgSex.getCheckedRadioButtonId();
		int age = rgAge.getCheckedRadioButtonId();
		if (bmPhoto == null)
		{
			Toast.makeText(this, "Please take a picture first.", Toast.LENGTH_LONG).show();
			return;
		}
		if (sex == -1)
		{
			Toast.makeText(this, "Please choose your gender.", Toast.LENGTH_LONG).show();
			return;
		}
		if (age == -1)
		{
			Toast.makeText(this, "Please choose your age.", Toast.LENGTH_LONG).show();
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bmPhoto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		upload = new SoapHelper("http://api.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/UploadPicture", "UploadPicture", SoapHelper.SoapVersion.VER11, true);
		upload.AddProperty("keyCode", "YOUR_KEY_CODE");
		upload.AddProperty("accountID", uniqueID);
		// Any checked button other than radio_male is sent as "F"; radio_18, radio_25 and radio_33
		// send their numbers and any other age sends "40".
		upload.AddProperty("gender", sex == R.id.radio_male ? "M" : "F");
		upload.AddProperty("age", age == R.id.radio_18 ? "18" : age == R.id.radio_25 ? "25" : age == R.id.radio_33 ? "33" : "40");
		upload.AddProperty("picture", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
		getGrade();
	}

	private void getGrade()
	{
		pd = ProgressDialog.show(this, "Getting your grade...", "loading...", true, true);
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try
		{
			String strSubmitted = "";
			if (upload != null)
			{
				// The upload's reply is shown above the grade, and clearing upload keeps a later
				// getGrade from sending the same picture again.
				strSubmitted = upload.CallService().toString() + "\n\n";
				upload = null;
			}
			SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/MyGrade", "MyGrade", SoapHelper.SoapVersion.VER11, true);
			soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
			soapmeup.AddProperty("accountID", uniqueID);
			// The reply holds a total and a count joined by "||". For "159||2" the text reads
			// "Your Grade: B+" and "Based on 2 grades.", as GraderTest expects letterGrade to give
			// B+ there. A reply without "||" throws at parts[1] and ends in the failure text.
			String[] parts = soapmeup.CallService().toString().split("\\|\\|");
			strResp = strSubmitted + "Your Grade: " + Grader.letterGrade(parts[0], parts[1]) + "\nBased on " + parts[1] + " grades.";
		}
		catch (Exception e)
		{
			strResp = "Grade Download Failed";
		}
		// Sent after success and after any caught exception, so the progress dialog is dismissed
		// either way.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			txtResp.setText(strResp);
			pd.dismiss();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.profile_help:
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setCancelable(true);
			TextView text = (TextView) dialog.findViewById(R.id.txtCustom);
			dialog.setTitle("How To Get Your Grade");
			text.setText("Tap 'Take Picture' and take a new photo self shot in your best pose.  Choose your gender and your age, then tap 'Submit'.\n\n"
					+ "Other members grade your picture while you grade theirs.  Come back here to see your grade and how many grades it is based on.");
			dialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The analytics session spans the visible period and is ended again in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
