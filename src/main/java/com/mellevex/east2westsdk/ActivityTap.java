/*
 * Checks the app license before play and can end the process. The first check registers a license
 * callback and starts verification against mActivity; on success it reports to mCallback, sets
 * isLienceSucess, checks the anti-addiction state and calls excuteNextAction.
 */
package com.mellevex.east2westsdk;

import com.taptap.antisdk.AntiAddictionKit;
import com.taptap.pay.sdk.library.TapTapLicense;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityTap extends ActivityE2W {
	// TapTap 公钥
	public String PUBLIC_KEY="";
	
	boolean isLienceSucess =  false;
	
	@Override
	public void InitSDK() {
		super.InitSDK();
	}

	@Override
	public void checkLienceAction() {
		// Once a check has passed, later calls report success straight away without verifying
		// again.
		if (isLienceSucess) {
			mCallback.onLicenseSuccess();
		}else {
			TapTapLicense.setLicenseCallback(new TapTapLicense.LicenseCallback() {
			    @Override
			    public void onLicenseSuccess() {
			    	ActivityTap.this.mCallback.onLicenseSuccess();
			    	ActivityTap.this.isLienceSucess = true;
			    	AntiAddictionKit.checkState();
		    		ActivityTap.this.excuteNextAction();
			    }
			});
			TapTapLicense.check(mActivity);
		}
	}
	
	void closeGame()	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// kill the process after a 6 second delay
				TimerTask task = new TimerTask() {
				    @Override
				    public void run () {
				    	android.os.Process.killProcess(android.os.Process.myPid());
				    } 
				}; 
				Timer timer = new Timer(); 
				// The timer thread kills this process 6000 ms later; nothing here keeps the timer
				// to cancel it.
				timer.schedule(task, 6 * 1000L);
			}
		});
	}
}
