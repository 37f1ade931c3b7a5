/*
 * Draws each PM as a list row from the inboxlist layout, reusing recycled rows when the list
 * supplies one. Each view is filled only if the layout contains it. An unread message gets a gold
 * tint and the unread icon. A read one gets the read or replied icon on a transparent background.
 */
package com.TaldaTia;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PMAdapter extends ArrayAdapter<PM> {
	
    /**
     * The same list handed to ArrayAdapter, so adapter changes and get(position) see the same
     * items.
     */
    private ArrayList<PM> items;

    public PMAdapter(Context context, int textViewResourceId, ArrayList<PM> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when there is no recycled row to fill.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.inboxlist, null);
        }
        PM o = items.get(position);
        // A null item returns the row unchanged, which may still show a recycled item's contents.
        if (o != null) {
        	LinearLayout ll = (LinearLayout) v.findViewById(R.id.llInboxItem);
                ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                TextView bf = (TextView) v.findViewById(R.id.bottomfrom);
                TextView mID = (TextView) v.findViewById(R.id.txtMessageID);
                ImageView thumb = (ImageView) v.findViewById(R.id.ivThumb);
                
                // The status styling is applied only when the title view exists.
                if (tt != null) {
                	tt.setText("Title: "+o.getPMTitle());   
                	//unread messages get a gold background and the unread icon,
                	//others a transparent background and the read or replied icon
                	try
                	{
	                	// Unread is checked first, so an unread message shows as unread whatever
	                	// its replied value is.
	                	if(o.getPMRead().equals("0"))
	                	{
	                		// Alpha 90 of 255 gives roughly 35 percent opacity over the amber
	                		// color.
	                		ll.setBackgroundColor(Color.argb(90, 240, 190, 0)); 
	                		iv.setImageResource(R.drawable.unread);
	                	}
	                	else if(o.getPMReplied().equals("0"))
	                	{
	                		iv.setImageResource(R.drawable.read);	
	                		// Setting a transparent background is needed because a recycled row
	                		// may still carry the gold tint from an unread item.
	                		ll.setBackgroundColor(Color.TRANSPARENT);
	                	}else
	                	{
	                		iv.setImageResource(R.drawable.replied);	
	                		ll.setBackgroundColor(Color.TRANSPARENT);
	                	}
                	}
                	catch(Exception e)
                	{}
                }
                if(bt != null){
                	bt.setText("Sent: "+o.getPMDate());
                }
                // Every sender except "Support" is shown as "User", so ids stay hidden.
                if(bf != null){
                //hide the sender id unless the message is from support
                	if(!o.getPMFrom().equals("Support"))
                	   bf.setText("From: User");
                	else
                		bf.setText("From: "+o.getPMFrom());
                }
                if(mID != null){
                	// Each row carries its message id in txtMessageID.
                	mID.setText(o.getPMID());
                }
                if(thumb != null){
                	// A null thumbnail clears the image.
                	thumb.setImageBitmap(o.getThumbnail());
                }
        }
        return v;
    }

}
