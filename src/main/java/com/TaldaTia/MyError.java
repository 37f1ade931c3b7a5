/*
 * Reports an error text to the "Support" recipient through the SendMessage web call, with the
 * title "Auto Error" and the given sender id.
 */
package com.TaldaTia;

public class MyError{
	
	public void Send(String strError, String fromID)
    {
        SoapHelper soapmeup = new SoapHelper("http://www.app-backend.example/webservices/droid.asmx",
	    		  "http://tempuri.org/", 
	    		  "http://tempuri.org/SendMessage",
	    		  "SendMessage",
	    		  SoapHelper.SoapVersion.VER11,
	    		  true);
        soapmeup.AddProperty("keyCode", "YOUR_KEY_CODE");		    
  		soapmeup.AddProperty("toID", "Support");
  		soapmeup.AddProperty("fromID", fromID);
  		soapmeup.AddProperty("title", "Auto Error");
  		soapmeup.AddProperty("message", strError);
		// The reply is ignored, and Send starts no thread of its own.
		soapmeup.CallService().toString();
    }
}
