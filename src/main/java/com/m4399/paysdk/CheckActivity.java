/*
 * Entry screen for purchase verification, which picks one of two paths in onCreate. If
 * M4399GameBoxClient reports the device is still within its limit time, it shows the checking text
 * and runs a silent check. That check's step-out callback reports onPassInLimitTime. Otherwise it
 * hosts CheckFragment, which runs the visible three-step check. Results for request code 2 are
 * handled here only on the silent path.
 */
package com.m4399.paysdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * CheckActivity
 */
public class CheckActivity extends FragmentActivity {

    /**
     * Null until onCreate picks a path and again after onDestroy. True means the silent path;
     * false means CheckFragment drives the flow and this activity ignores results.
     */
    private Boolean isSilent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, since Android rejects feature
        // requests once content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutId(this, "activity_main"));

        TextView tvChecking = findViewById(ResourcesUtils.getId(this, "tv_checking"));
        if (M4399GameBoxClient.isInLimitTime(this)) {
            // 处理已经在有效期内
            tvChecking.setVisibility(View.VISIBLE);
            isSilent = true;
            M4399GameBoxClient.getInstance().checkSilently(this, new M4399GameBoxClient.OnStepListener() {
                @Override
                public void onStepOut() {
                    M4399GameBoxClient.getInstance().getOnVerifyListener().onPassInLimitTime(CheckActivity.this);
                }
            });

        }else {
            tvChecking.setVisibility(View.GONE);
            isSilent = false;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CheckFragment fragment = new CheckFragment();
            // The fragment fills the container view from activity_main, and replace discards any
            // fragment already in it.
            transaction.replace(ResourcesUtils.getId(this, "container"), fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSilent = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the silent path with non-null data. Result 3 saves the time and reports a
        // full pass. Any other value, including the default 0 for a missing extra, reports
        // onPassInLimitTime. A null intent produces no callback at all.
        if (requestCode == 2) {
            if (isSilent != null && isSilent == true) {
                if (data != null) {
                    int result = data.getIntExtra("result", 0);
                    if (result == 3) {
                        M4399GameBoxClient.getInstance().saveTime(this);
                        M4399GameBoxClient.getInstance().getOnVerifyListener().onVerifyPass(this);
                    }
                    else {
                        M4399GameBoxClient.getInstance().getOnVerifyListener().onPassInLimitTime(this);
                    }
                }
            }

        }
    }
}
