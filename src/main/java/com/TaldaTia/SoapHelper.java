/*
 * Wraps ksoap2 to build and send one SOAP request. The constructor fixes the endpoint, namespace,
 * action, method name and envelope version, AddProperty appends parameters, and CallService sends
 * them and returns the response.
 */
package com.TaldaTia;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class SoapHelper {
    private SoapObject _wsRequest;
    private SoapSerializationEnvelope _wsEnvelope;
    private String _soapURL;
    private String _soapAction;
    private String _soapNamespace;
    private String _soapMethod;
    /**
     * Copied into the envelope's dotNet flag at call time.
     */
    private Boolean _isDotNet;
    
    public enum SoapVersion 
    {
    	VER10,
    	VER11,
    	VER12
    }
   
    public SoapHelper(String soapURL
    		          ,String soapNamespace
    		          ,String soapAction
    		          ,String soapMethod
    		          ,SoapVersion versionNum 
    		          ,Boolean isASMX)
    {
    	_soapURL = soapURL;
    	_soapNamespace = soapNamespace;
    	_soapAction = soapAction;
    	_soapMethod = soapMethod;
    	_isDotNet = isASMX;
    	
    	_wsRequest = new SoapObject(_soapNamespace, _soapMethod);
    	
    	// A null or unlisted version falls back to SOAP 1.1.
    	if(versionNum == SoapVersion.VER10)
    	{
    		_wsEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER10);
    	}
    	else if(versionNum == SoapVersion.VER11){
    		_wsEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11);
    	}
    	else if(versionNum == SoapVersion.VER12){
    		_wsEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER12);
    	}
    	else{
    		_wsEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11);
    	}
    }
    
    public void AddProperty(String propertyName, Object propertyValue)
    {
    	// Properties accumulate in call order and are never cleared, so a repeated call resends
    	// them.
    	_wsRequest.addProperty(propertyName,propertyValue); 
    }
    
    public Object CallService()
    {
    	Object objResult;    	    	

    	// The envelope is set up just before sending, so properties added after construction are
    	// included.
    	_wsEnvelope.dotNet = this._isDotNet;
    	_wsEnvelope.setOutputSoapObject(_wsRequest);     
    	AndroidHttpTransport aht = new AndroidHttpTransport(this._soapURL); 
    	// Exceptions are not thrown to the caller; they come back as the string "ERROR" plus the
    	// exception text.
    	try { 
    		aht.call(this._soapAction, _wsEnvelope); 
    		objResult = _wsEnvelope.getResponse();
    		}    
    	catch(Exception e){ objResult = "ERROR" + e.toString(); }  
    	return objResult;
    }
}
