package com.TaldaTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class Eula 
{	//Eula - END USER LICENSE AGREEMENT HELPER
    interface OnEulaAgreedTo { void onEulaAgreedTo(); }
    
    interface OnEulaNotAgreedTo { void onEulaNotAgreedTo(); }
    
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String PREFERENCES_EULA = "eula";
    private static final String ASSET_EULA = "eula.txt";

    /**
     * Returns true only if the terms were already accepted. Otherwise it shows the dialog and
     * returns false at once. The caller learns of acceptance only through OnEulaAgreedTo.
     */
    static boolean show(final Activity activity) 
    {
    	final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA,Activity.MODE_PRIVATE);
    	boolean rtn = false;
        
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) 
        {	//EULA not yet accepted
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("End User License Agreement");
            // Cancelable, so backing out of the dialog goes to the cancel listener and counts as
            // refusal.
            builder.setCancelable(true);
        
	        builder.setPositiveButton("Accept Terms", new DialogInterface.OnClickListener() 
	        {	//Accept Clicked
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                // The flag is saved before the callback, so the activity sees the terms as
	                // accepted from then on.
	                accept(preferences);
	                if (activity instanceof Eula.OnEulaAgreedTo) 
	                {
	                    ((Eula.OnEulaAgreedTo) activity).onEulaAgreedTo();
	                }
	            }
	        });
	        
	        builder.setNegativeButton("Refuse Terms", new DialogInterface.OnClickListener() 
	        {	//Decline Clicked
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	refuse(activity);
	            }
	        });

	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
	        {	//popup exited without any response
	            public void onCancel(DialogInterface dialog) 
	            {
	            	refuse(activity);
	            }
	        });
	
	        builder.setMessage(readEula(activity));
	        builder.create().show();
	        rtn = false;
        } 
        else 
        {	//EULA already accepted
        	rtn = true;
        }         
        return rtn;
    }

    private static void accept(final SharedPreferences preferences) 
    {	//If accepted, update preferences
        // commit writes synchronously.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    private static void refuse(final Activity activity) 
    {	//If refused, request uninstalling the app and close this activity
    	// Asks the system to uninstall this package, then closes the calling activity. The user
    	// can still decline the uninstall.
    	Uri packageUri = Uri.parse("package:com.TaldaTia");
    	Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
    	activity.startActivity(uninstallIntent);
        activity.finish();
    }

    private static CharSequence readEula(final Activity activity) 
    {	//Read the eula text from the asset file
        // Starts as null so closeStream can skip it if opening the asset throws.
        BufferedReader in = null;
        try 
        {	
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
            String line;
            final StringBuilder buffer = new StringBuilder();
            // Lines are rejoined with '\n', so the text always ends in a newline. A missing or
            // unreadable asset gives an empty message.
            while ((line = in.readLine()) != null) 
                buffer.append(line).append('\n');
            return buffer;
        }
        catch (final IOException e) 
        {
            return "";
        }
        finally 
        {
            closeStream(in);
        }
    }

    private static void closeStream(final Closeable stream) 
    {	//Closes the stream, ignoring close errors
        if (stream != null)
            try 
            { stream.close(); } 
            catch (final IOException e) {}        
    }
}
