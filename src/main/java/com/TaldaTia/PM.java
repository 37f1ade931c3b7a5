/*
 * Holds one inbox message as plain text fields plus a thumbnail bitmap, with a getter and setter
 * for each. PMAdapter reads these fields to draw one list row.
 */
package com.TaldaTia;

import android.graphics.Bitmap;

public class PM {

	private String pmTitle;
	private String pmDate;
	/**
	 * PMAdapter treats "0" as unread; any other value counts as read.
	 */
	private String pmRead;
	/**
	 * Checked only for read messages; "0" means not replied to.
	 */
	private String pmReplied;
	/**
	 * Only the value "Support" is shown by name in a row.
	 */
	private String pmFrom;
	private String pmID;
	/**
	 * May be null; the row's thumbnail view then shows nothing.
	 */
	private Bitmap bmThumb;
	
	public String getPMID() {
		return pmID;
	}
	
	public void setPMID(String pmID) {
		this.pmID = pmID;
	}
	
	public String getPMTitle() {
		return pmTitle;
	}

	public void setPMTitle(String pmTitle) {
		this.pmTitle = pmTitle;
	}
	
	public String getPMDate() {
		return pmDate;
	}

	public void setPMDate(String pmDate) {
		this.pmDate = pmDate;
	}
	
	public String getPMRead() {
		return pmRead;
	}
	
	public void setPMRead(String pmRead) {
		this.pmRead = pmRead;
	}
	
	public String getPMReplied() {
		return pmReplied;
	}
	
	public void setPMReplied(String pmReplied) {
		this.pmReplied = pmReplied;
	}

	public String getPMFrom() {
	return pmFrom;
    }

	public void setPMFrom(String pmFrom) {
	this.pmFrom = pmFrom;
	}
	
	public Bitmap getThumbnail() {
		return bmThumb;
	}
	
	public void setThumbnail(Bitmap bmThumb) {
		this.bmThumb = bmThumb;
	}
}
