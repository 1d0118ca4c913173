/*
 * Launch screen that hands control to the game-box verification flow before the game starts. init
 * registers a listener whose two success callbacks both start UnityPlayerActivity and finish the
 * activity they are given. It then opens the verification page and finishes itself, so this
 * activity never stays on screen.
 */
package com.mellevex.icelakes.TapTap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.m4399.paysdk.M4399GameBoxClient;

public class SetActivity extends Activity {
	/**
	 * Package name passed to the client's init call; it is public, static and not final, so other
	 * code can change it before onCreate runs.
	 */
	public static String packageName = "com.mellevex.icelakes.ff.m4399";
	private EditText etTime;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}
	public void init() {
		M4399GameBoxClient.getInstance().init(packageName, new M4399GameBoxClient.DefaultVerifyListener() {
				@Override
				public void onPassInLimitTime(Activity activity) {//用户在限时页面验证通过，进入游戏
					//在此处开启游戏
					Log.e("east2west", "onPassInLimitTime onEnter");
					activity.startActivity(new Intent(getApplicationContext(), UnityPlayerActivity.class));
					activity.finish();
					Log.e("east2west", "onPassInLimitTime onSuccess");
				}
		    
				@Override
				public void onVerifyPass(Activity activity) {//用户在普通页面验证通过，进入游戏
					//在此处开启游戏
					Log.e("east2west", "onVerifyPass onEnter");
					activity.startActivity(new Intent(getApplicationContext(), UnityPlayerActivity.class));
					activity.finish();
					Log.e("east2west", "onVerifyPass onSuccess");
				}
		});
		Log.e("east2west", "openCheckFlowPage onEnter");
		M4399GameBoxClient.getInstance().openCheckFlowPage(this);//打开验证流程页面
		Log.e("east2west", "openCheckFlowPage onSuccess");
		finish();
	}
}
