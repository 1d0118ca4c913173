/*
 * Receives the result of a WeChat OAuth login hand-off and turns it into one login callback on
 * ActivityTap.taptap. onCreate and onNewIntent pass the incoming intent to the SDK's IWXAPI, which
 * calls back onReq or onResp on this handler. For a successful SendAuth response, onResp hands the
 * one-time code to getAccessToken. That method exchanges the code over HTTP GET on a background
 * thread, then chains to getUserInfo on a second thread to fetch the profile. Each path ends in
 * LoginCallBack with 0 and a JSON profile on success, or a distinct negative code for each failure
 * point.
 */
package com.mellevex.theescapists2.TapTap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellevex.east2westsdk.ActivityTap;
import com.mellevex.east2westsdk.ConfigParamEx;
import com.mellevex.east2westsdk.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set there.
	 */
	IWXAPI api = null;
	 
	/**
	 * The game's activity, not this one; it serves as the context for config lookups, including
	 * from the worker threads after this activity has finished.
	 */
	protected Activity mActivity = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // Must run before the API is created, because the app id is read through mActivity.
        mActivity = ActivityTap.taptap.GetActivity();
        
        api = WXAPIFactory.createWXAPI(this, ConfigParamEx.getInstance(mActivity).E2WAppid);
        api.registerApp(ConfigParamEx.getInstance(mActivity).E2WAppid);
        
       // This is what triggers onReq or onResp for the intent that launched the activity.
       api.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	 super.onNewIntent(intent);
    	// Replaces the stored intent so that later getIntent calls see this intent rather than the
    	// launching one.
    	setIntent(intent);
         api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {		  
        // Requests from the client are only logged; no branch replies or finishes the activity.
        switch (req.getType()) {  
        // ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX
        case 3:  
        	Logger.LOGE("ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
            break;  
        // ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
        case 4:  
        	Logger.LOGE("ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
              break;  
        default:  
        	Logger.LOGE("ConstantsAPI.default");       
              break;  
        }  
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Log.e("info", "resp:" + resp);
		// Only SendAuth responses drive login; any other response type goes straight to finish.
		if(resp instanceof SendAuth.Resp){
			SendAuth.Resp newResp = (SendAuth.Resp) resp;
			Log.e("info", "SendAuth:" + newResp.errCode);
			// errCode 0 means the user authorised; any other value reports -1 at once without a
			// network call.
			if (newResp.errCode == 0) {
				getAccessToken(newResp.code);
			}else{
				ActivityTap.taptap.LoginCallBack(-1, "login fail");
			}
		}
		
		// Runs for every response, so the activity closes before the token exchange finishes;
		// results reach the game only through LoginCallBack.
		finish();
	}
	
	
	
	
	/**
	 * Network I/O runs off the main thread; the wechat.api.host system property, if set, replaces
	 * the default host here and in getUserInfo.
	 */
	void getAccessToken(final String code) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";
				String appid = ConfigParamEx.getInstance(mActivity).E2WAppid;
				String secret = ConfigParamEx.getInstance(mActivity).E2WApiKey;
				String grant_type = "authorization_code";
			
				// Parameters are joined without URL encoding, so the code is sent exactly as the
				// SDK returned it.
				String req = sendGet(url+"?"+
						"appid="+appid+"&"+
						"secret="+secret+"&"+
						"code="+code +"&"+
						"grant_type="+grant_type);
				
				// the app secret is masked in the log
				Log.e("info", url+"?"+
						"appid="+appid+"&"+
						"secret=***&"+
						"code="+code +"&"+
						"grant_type="+grant_type);
				
				
				// sendGet returns null on any connection or read failure, including its 5 s
				// timeouts, and that case lands in the -4 branch.
				if(req != null && !req.isEmpty()){
					
					try {
						JsonParser parse = new JsonParser();
						// The cast throws if the body is not a JSON object, and
						// get(...).getAsString throws when a required field is missing; both reach
						// the catch and report -3.
						JsonObject reqObj = (JsonObject)parse.parse(req);
						if (null != reqObj)
						{
							// A response that carries errcode is an API-level error, and its
							// absence counts as success.
							if(reqObj.get("errcode") == null )
							{
								
								String access_token = reqObj.get("access_token").getAsString();
								String expires_in = reqObj.get("expires_in").getAsString();
								String refresh_token = reqObj.get("refresh_token").getAsString();
								String openid = reqObj.get("openid").getAsString();
								String scope = reqObj.get("scope").getAsString();
								// unionid is optional, so it is read only when present; the other
								// five fields are required.
								String unionid = reqObj.has("unionid") ? reqObj.get("unionid").getAsString() : null;
								
								// Starts the second request on its own thread; this thread goes on
								// to log and then ends.
								getUserInfo(access_token,openid);
								
								Logger.LOGE("expires_in-"+expires_in);
								Logger.LOGE("openid-"+openid);
								Logger.LOGE("scope-"+scope);
								Logger.LOGE("unionid-"+unionid);
							}
							else
							{
								String errmsg = reqObj.get("errmsg").getAsString();
								Logger.LOGE("get access err:"+reqObj.get("errcode").getAsString() +" mes:"+errmsg);
								ActivityTap.taptap.LoginCallBack(-2, "wx-login-fail");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ActivityTap.taptap.LoginCallBack(-3, "get access err:"+e);
					}
				}
				else
				{
					ActivityTap.taptap.LoginCallBack(-4, "getAccessToken get err!"+"null!");				
				}
			}
		}).start();
	}
	
	/**
	 * Second step of the chain, called only from getAccessToken with the token and openid from a
	 * successful exchange.
	 */
	void getUserInfo(final String accessToken, final String openID){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/userinfo";
				String req = sendGet(url+"?"+
						"access_token="+accessToken+"&"+
						"openid="+openID
						);
				
				// the access token is masked in the log
				Log.e("info", url+"?"+"access_token=***&"+"openid="+openID);
				
				if(req != null && !req.isEmpty()){
					Log.e("info", "req="+req);
					try {
						JsonParser parse = new JsonParser();
						JsonObject reqObj = (JsonObject)parse.parse(req);
						if (null != reqObj)
						{
							if(reqObj.get("errcode") == null )
							{
								
								String openid			= reqObj.get("openid").getAsString();
								String nickname = reqObj.get("nickname").getAsString();
								String sex = reqObj.get("sex").getAsString();
								String province = reqObj.get("province").getAsString();
								String city = reqObj.get("city").getAsString();
								String country = reqObj.get("country").getAsString();
								String headimgurl = reqObj.get("headimgurl").getAsString();
													
								
								Logger.LOGE("openid-"+openid);
								Logger.LOGE("nickname-"+nickname);
								Logger.LOGE("sex-"+sex);
								Logger.LOGE("province-"+province);
								Logger.LOGE("city-"+city);
								Logger.LOGE("country-"+country);
								Logger.LOGE("headimgurl-"+headimgurl);
								
								// Only this path reports 0, and the payload carries just three
								// fields, e.g.
								// {"PlayerUid":openid,"PlayerName":nickname,"PlayerImgURL":headimgurl}.
								JSONObject allData	=	new JSONObject();
								try
								{
									allData.put("PlayerUid",				openid);
									allData.put("PlayerName",				nickname);
									allData.put("PlayerImgURL",					headimgurl);
									ActivityTap.taptap.LoginCallBack(0, allData.toString());
								} catch (JSONException e)
								{
									e.printStackTrace();
									ActivityTap.taptap.LoginCallBack(-8, "json err");
								}
							}
							else
							{
								// errmsg is required here; if it is absent, the resulting
								// exception is caught below and reported as -6 instead of -5.
								String errmsg = reqObj.get("errmsg").getAsString();
								Logger.LOGE("get access err:"+reqObj.get("errcode").getAsString() +" mes:"+errmsg);
								ActivityTap.taptap.LoginCallBack(-5, "get access err-"+errmsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.LOGE("get access err:"+e);
						ActivityTap.taptap.LoginCallBack(-6, "get access err");
					}
				}
				else
				{
					Logger.LOGE("getAccessToken get err!"+"null!");
					ActivityTap.taptap.LoginCallBack(-7, "getAccessToken err");
				}
			}
		}).start();
	}
	
	/**
	 * Writes param as the request body to strUrl and joins the response lines with no separators.
	 * On failure it logs and returns whatever was read so far, which is the empty string if
	 * nothing was read, whereas sendGet returns null.
	 */
	static String sendPost(String strUrl, String param) {
		String result = "";
		PrintWriter out = null;
		BufferedReader in = null;
		Log.e("IAP", param);
		try {
			URL realUrl = new URL( strUrl );
			// 根据URL连接URL
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()  ));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			Log.e( "IAP", "\ufffd\ufffd\ufffd\ufffd POST \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd?"+e);
			e.printStackTrace();
		}
		// 使用finally块来关闭输出流、输入流
		finally{
			try{
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
			}
			catch(IOException ex){
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the body with line breaks removed, or null on any exception, such as a malformed
	 * URL, a timeout or an HTTP error status.
	 */
	public static String sendGet(String url) {
		
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			URLConnection connection = realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			// Connecting and reading each get 5000 ms, so a stalled server makes the call give up
			// after roughly that long per phase.
			connection.setConnectTimeout(5*1000); //超时  
			connection.setReadTimeout(5*1000); //超时 

			connection.connect();

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("info","Exception occur when send http get request!" + e);
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Reached only after an exception, since the success path returns inside the try; the
		// finally block still closes the reader first.
		return null;
	}
}
