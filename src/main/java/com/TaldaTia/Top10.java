/*
 * Shows a grid of pictures that the web service ranks by the sortBy value ("rating" or "votes"),
 * filtered by gender ("%", "M" or "F"). getList shows a progress dialog and runs run on a new
 * thread. run asks for a comma-separated list of picture ids and downloads one thumbnail per id.
 * Once both arrays are filled, handler closes the dialog and sets a fresh ImageAdapter that reads
 * strArry and bmTop by position.
 */
package com.TaldaTia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Top10 extends Activity implements Runnable {
	ProgressDialog pd;
	GridView gridview;
	String[] strArry;
	Bitmap[] bmTop;
	String sortBy = "rating";
	/**
	 * "%" asks for both genders; the menu switches it to "M" or "F".
	 */
	String gender = "%";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.top10);
		gridview = (GridView) findViewById(R.id.grdTop10);
		getList();
	}

	private void getList()
	{
		pd = ProgressDialog.show(this, "Getting Top 10...", "loading pictures...", true, true);
		Thread thread = new Thread(this);
		thread.start();
	}

	// ask the web service for the ids of the ten best pictures, then fetch their thumbnails
	public void run() {
		SoapHelper soapmeup = new SoapHelper("http://api.example/webservices/droid.asmx", "http://tempuri.org/", "http://tempuri.org/GetTop10", "GetTop10", SoapHelper.SoapVersion.VER11, true);
		soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");
		soapmeup.AddProperty("sortBy", sortBy);
		soapmeup.AddProperty("gender", gender);
		String strReturn = soapmeup.CallService().toString();
		// An empty reply gives no ids, because splitting "" would return one empty string and
		// request a thumbnail for a blank id.
		strArry = strReturn.length() == 0 ? new String[0] : strReturn.split(",");
		Bitmap[] bmImg = new Bitmap[strArry.length];
		for (int x = 0; x < strArry.length; x++)
		{
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/images/UserImages/thumbs/" + strArry[x] + ".jpg").openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// On any exception the app icon fills this slot instead, so bmImg keeps one entry
				// per id, aligned with strArry.
				bmImg[x] = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				//open local resource and get image instead of breaking
				bmImg[x] = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
		}
		// bmTop is replaced only after every download is done, and the message then lets the UI
		// thread build the adapter from the finished arrays.
		bmTop = bmImg;
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			// A new adapter is set each time, so a refetch after a menu choice shows the new list.
			gridview.setAdapter(new ImageAdapter(Top10.this));
		}
	};

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// The count follows the ids; getView reads bmTop at the same position.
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
			// A recycled view already has its 85 by 85 size, crop and padding, so only its bitmap
			// is replaced.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageBitmap(bmTop[position]);
			return imageView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.honorroll_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_rating:
			sortBy = "rating";
			break;
		case R.id.menu_votes:
			sortBy = "votes";
			break;
		case R.id.menu_both:
			gender = "%";
			break;
		case R.id.menu_men:
			gender = "M";
			break;
		case R.id.menu_women:
			gender = "F";
			break;
		default:
			// Unknown items go to the default handling without fetching the list again.
			return super.onOptionsItemSelected(item);
		}
		// Refetches with the changed filter; the other filter keeps its earlier value.
		getList();
		return true;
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
