/*
 * Loads payment settings from a JSON asset into a process-wide singleton. Whichever getInstance
 * runs first decides the source: from an Activity the asset "parameter" is read, from an
 * Application the asset "parameterExt". Both feed setExternalParam, which copies eight strings
 * from the "TapPay" object into the public fields.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigParamEx{
	private static ConfigParamEx sInstance = null;
	static public ConfigParamEx getInstance(Activity act){
    	// Not synchronized; a later call with a different context returns the existing instance
    	// and never rereads the asset.
    	if (sInstance== null) sInstance = new ConfigParamEx(act);
    	return sInstance;
	}
	static public ConfigParamEx getInstance(Application app){
    	if (sInstance== null) sInstance = new ConfigParamEx(app);
    	return sInstance;
	}
	
	public String E2WAppid;
    public String E2WMchId;
    public String E2wAliAppID;
    public String E2WApiKey;
    public String E2WAliPartner;
    public String E2WAliSeller;
    public String E2WAliRsaPublic;
    public String E2WAliRsaPrivate;
    
	protected ConfigParamEx(Activity act)	{
		String JSONText = Utils.getAssers(act, "parameter");
		// A missing asset only logs an error, leaving every field null.
		if(JSONText==null)		{
			Logger.LOGE("Please check the file [parameter]",true);
		}else {
			setExternalParam(JSONText);
		}
	}
	
	protected ConfigParamEx(Application app)	{
		String JSONText = Utils.getAssers(app,"parameterExt");
		if(JSONText==null)		{
			Logger.LOGE("Please check the file [parameter]",true);
		}else {
			setExternalParam(JSONText);
		}
	}
	protected void setExternalParam(String JSONText){
		JSONTokener jsonTokener = new JSONTokener(JSONText);

		Log.d("EAST2WESTSDK","param");

		try{
			JSONObject objProject = (JSONObject) jsonTokener.nextValue();
			JSONObject objItem = objProject.getJSONObject("TapPay");
			this.E2WAppid = objItem.getString("AppId");
			this.E2WMchId = objItem.getString("MchId");
			this.E2wAliAppID = objItem.getString("AliAppID");
			this.E2WApiKey = objItem.getString("ApiKey");
			this.E2WAliPartner = objItem.getString("AliPartner");
			this.E2WAliSeller = objItem.getString("AliSeller");
			this.E2WAliRsaPublic = objItem.getString("AliRsaPublic");
			this.E2WAliRsaPrivate = objItem.getString("AliRsaPrivate");
		}
		catch (JSONException e1) {
			// If the JSON is malformed or any key is absent, parsing stops there: fields already
			// set keep their values and the rest stay null.
			Log.e("EAST2WESTSDK","app param error["+e1.toString()+"]");
			e1.printStackTrace();
		}

	}
}
