/*
 * Shows a three-step verification checklist: network connection, the presence and minimum version
 * of the game box app, and a purchase check whose result comes back through onActivityResult.
 * resolveUI re-reads the device state and repaints the steps. It runs on every onResume and
 * whenever the registered receiver sees a connectivity or package change. The purchase check
 * starts only once steps one and two pass, and currentState, shouldCheck and isChecking decide
 * whether to start it again. A result of 3 saves the time and, after a delay and an optional
 * collapse animation, reports onVerifyPass to the listener.
 */
package com.m4399.paysdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CheckFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout checkingView;
    private TextView tvPassTip;
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;

    private TextView tvNetworkTitle;
    private TextView tvInstallTitle;
    private TextView tvPurchaseTitle;

    private View lineNetwork;
    private View lineInstall;
    private View linePurchase;

    private ImageView ivNetworkOk;
    private ImageView ivInstalledOk;
    private ImageView ivPurchasedOk;

    private TextView btnSetNetworkAction;
    private TextView btnInstallAction;
    private TextView btnPurchaseAction;

    private ProgressBar pbNetwork;
    private ProgressBar pbInstall;
    private ProgressBar pbPurchase;

    /**
     * ARGB colours for the title text: translucent black while a step is pending, near-opaque
     * black while it runs, green on success and red on failure.
     */
    public final int COLOR_UN_CHECK = Color.parseColor("#42000000");
    public final int COLOR_CHECKING = Color.parseColor("#DE000000");
    public final int COLOR_OK = Color.parseColor("#54BA3D");
    public final int COLOR_NOT_OK = Color.parseColor("#FF5436");

    /**
     * Last purchase result from onActivityResult: 1, 2, 3, or 4 for a missing intent, or whatever
     * integer the extra held. Null means no result since the last pause, which lets resolveUI
     * start a fresh check. onClick also ignores the purchase button while it is null.
     */
    private Integer currentState = null;

    /**
     * Set after the user is sent to login or the game detail page, so that resolveUI re-runs the
     * check even if a result is already held. It is cleared when a result arrives.
     */
    private boolean shouldCheck = false;

    private NetworkConnectChangedReceiver receiver;//广播接收器

    private View contentView;

    /**
     * True from the moment resolveUI starts a check until onActivityResult receives a result, so
     * repeated resumes or broadcasts do not start overlapping checks.
     */
    private boolean isChecking = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All views are looked up by name through ResourcesUtils rather than through generated R
        // ids, so the layout must contain every id named below or the later calls on these fields
        // fail.
        contentView = inflater.inflate(ResourcesUtils.getLayoutId(getActivity(), "layout_checking_flow"), container, false);
        // 初始化控件
        checkingView = contentView.findViewById(ResourcesUtils.getId(getActivity(), "rl_checking"));
        tvPassTip = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_verify_pass_tip"));
        tvStep1 = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_step1"));
        tvStep2 = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_step2"));
        tvStep3 = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_step3"));

        tvNetworkTitle = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_network_title"));
        tvInstallTitle = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_install_title"));
        tvPurchaseTitle = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_purchase_title"));

        lineNetwork = contentView.findViewById(ResourcesUtils.getId(getActivity(), "line_network"));
        lineInstall = contentView.findViewById(ResourcesUtils.getId(getActivity(), "line_install"));
        linePurchase = contentView.findViewById(ResourcesUtils.getId(getActivity(), "line_purchase"));

        ivNetworkOk = contentView.findViewById(ResourcesUtils.getId(getActivity(), "iv_network_ok"));
        ivInstalledOk = contentView.findViewById(ResourcesUtils.getId(getActivity(), "iv_installed_ok"));
        ivPurchasedOk = contentView.findViewById(ResourcesUtils.getId(getActivity(), "iv_purchased_ok"));

        btnSetNetworkAction = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_set_network_action"));
        btnInstallAction = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_install_action"));
        btnPurchaseAction = contentView.findViewById(ResourcesUtils.getId(getActivity(), "tv_purchase_action"));

        pbNetwork = contentView.findViewById(ResourcesUtils.getId(getActivity(), "progress_network"));
        pbInstall = contentView.findViewById(ResourcesUtils.getId(getActivity(), "progress_install"));
        pbPurchase = contentView.findViewById(ResourcesUtils.getId(getActivity(), "progress_purchase"));

        // 点击事件
        btnSetNetworkAction.setOnClickListener(this);
        btnInstallAction.setOnClickListener(this);
        btnPurchaseAction.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every step starts grey and unchecked before the first resolveUI in onResume paints the
        // real state.
        showNetworkUnCheck();
        showInstallUnCheck();
        showPurchaseUnCheck();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onViewCreated. The receiver holds this fragment and calls
        // resolveUI, so it must not outlive the fragment.
        getActivity().unregisterReceiver(receiver);//注销广播接收器
    }

    private void registerReceiver() {
        //注册广播接收器，监听网络变化以及应用的安装、更新和卸载
        IntentFilter intentFilter = new IntentFilter();
        // Connectivity changes can flip step one. Package additions, replacements and removals can
        // change whether the game box is installed or which version it is.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        receiver = new NetworkConnectChangedReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming after the user visits network settings, the download page, login or the store
        // re-evaluates every step with fresh device state.
        resolveUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // A result of any kind ends the running check and cancels a pending re-check request,
            // so the next resolveUI will not restart it while currentState holds this value.
            isChecking = false;
            shouldCheck = false;
            if (data == null) {
                currentState = 4;
                showPurchaseNotOk(4);
            } else {
                // A missing extra yields 0. That falls to the failure display below, but
                // currentState stays 0, so the purchase button does nothing for it in onClick.
                currentState = data.getIntExtra("result", 0);

                if (currentState == 1) {
                    showPurchaseNotOk(1);
                } else if (currentState == 2) {
                    showPurchaseNotOk(2);
                } else if (currentState == 3) {
                    showPurchaseOk();
                    M4399GameBoxClient.getInstance().saveTime(getActivity());
                    // The pass is recorded before any animation runs, so the saved time survives
                    // even if the user leaves during the delay.
                    delayShowPassAlert();
                } else {
                    showPurchaseNotOk(4);
                }
            }
        }
    }

    private void delayShowPassAlert() {
        // Waits 500 ms so the green purchase step is visible before the screen changes. The client
        // then decides between the animated pass alert and calling back straight away.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (M4399GameBoxClient.getInstance().shouldShowPassAnimation()) {
                    showVerifyPassAlert();
                } else {
                    // 直接回调
                    openPlay();
                }
            }
        }, 500);
    }

    private void showVerifyPassAlert() {
        // Collapses the whole content view from the checklist's measured height down to 74 dp over
        // 500 ms. With the 500 ms delay before it and the 800 ms pause after it, onVerifyPass
        // fires about 1800 ms after the result arrives.
        int srcHeight = checkingView.getMeasuredHeight();
        int dstHeight = DensityUtils.dip2px(getContext(), 74);

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(srcHeight, dstHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The checklist is hidden at the start so only the shrinking container is seen.
                // The pass tip is shown in its place once the height settles.
                checkingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvPassTip.setVisibility(View.VISIBLE);

                // Holds the pass tip on screen for 800 ms before reporting the pass.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPlay();
                    }
                }, 800);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                // Each animation frame writes the interpolated pixel height into the container's
                // layout params and reapplies them to trigger a relayout.
                layoutParams.height = (int) animation.getAnimatedValue();
                contentView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    private void openPlay() {
        // The listener is null-checked here, so a missing listener simply produces no callback.
        M4399GameBoxClient.OnVerifyListener onVerifyListener = M4399GameBoxClient.getInstance().getOnVerifyListener();
        if (onVerifyListener != null) {
            onVerifyListener.onVerifyPass(getActivity());
        }
    }

    /**
     * Evaluates the steps in order and stops at the first that fails. When the network is down,
     * only step one is repainted and steps two and three keep whatever they showed before. The
     * purchase check starts only when the network is up and the installed version is at least the
     * minimum supported one.
     */
    private void resolveUI() {
        boolean connected = M4399GameBoxClient.isNetworkAvailable(getActivity());
        if (!connected) {
            showNetworkNotOk();
        } else {
            showNetworkOK();
            String version = M4399GameBoxClient.getGameBoxVersion(getActivity());
            // An empty or null version is taken to mean the game box is not installed. The
            // purchase step is reset to grey because it cannot be checked yet.
            if (TextUtils.isEmpty(version)) {
                showInstallNotOk(false);
                showPurchaseUnCheck();
            } else {
                // A negative comparison means the installed version is older than the minimum, so
                // the install step offers an upgrade instead of an install.
                int result = M4399GameBoxClient.compareVersion(version, M4399GameBoxClient.GAME_BOX_MIN_VERSION_SUPPORT);
                if (result < 0) {
                    showInstallNotOk(true);
                    showPurchaseUnCheck();
                } else {
                    showInstallOK();
                    // Starts a check when there is no result since the last pause or a re-check
                    // was requested, and no check is already running. Setting isChecking first
                    // blocks a second start from a broadcast arriving meanwhile.
                    if ((currentState == null || shouldCheck) && !isChecking) {
                        isChecking = true;
                        showPurchaseChecking();
                        M4399GameBoxClient.startCheck(this);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the result on pause makes the next onResume run a new purchase check. The
        // exception is when onActivityResult has just stored a fresh result, which Android
        // delivers before onResume.
        currentState = null;
    }

    @Override
    public void onClick(View v) {
        // 根据v的ID判断执行什么操作
        if (v.getId() == ResourcesUtils.getId(getActivity(), "tv_set_network_action")) {
            M4399GameBoxClient.openNetworkSetting(getActivity());
        } else if (v.getId() == ResourcesUtils.getId(getActivity(), "tv_install_action")) {
            M4399GameBoxClient.openDownloadGameBox(getActivity());
        } else if (v.getId() == ResourcesUtils.getId(getActivity(), "tv_purchase_action")) {
            // A null state means no result is held, so the button does nothing.
            if (currentState == null) {
                return;
            }
            if (currentState == 1) {
                // 启动登录界面
                M4399GameBoxClient.openLogin(getActivity());
                // Login and purchase happen in other screens. The flag makes the returning
                // resolveUI re-check the purchase.
                shouldCheck = true;
            } else if (currentState == 2) {
                // 启动购买界面
                M4399GameBoxClient.openGameDetail(getActivity());
                shouldCheck = true;
            } else if (currentState == 4) {
                // Retry restarts the check at once, here rather than on the next resume.
                showPurchaseChecking();
                M4399GameBoxClient.startCheck(this);
            }
        }
    }

    // 接收网络变化及应用包变化的系统广播，并处理
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes always re-evaluate the steps.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                resolveUI();
            } else {
                String data = intent.getDataString();
                // A replaced or removed package of any name re-evaluates the steps. An added
                // package does so only when its data string equals the game box package name.
                if ((!TextUtils.isEmpty(data) && data.equals("com.m4399.gamecenter") && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
                        || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                        || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    resolveUI();
                }
            }

        }
    }

    private void showNetworkUnCheck() {
        tvStep1.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvNetworkTitle.setTextColor(COLOR_UN_CHECK);
        tvNetworkTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_connect_network"));

        ivNetworkOk.setVisibility(View.GONE);
        pbNetwork.setVisibility(View.GONE);

        // In the unchecked state the connector line, tick, spinner and action button are all
        // hidden, leaving only the grey circle and title.
        lineNetwork.setVisibility(View.GONE);

        btnSetNetworkAction.setVisibility(View.GONE);
    }

    private void showNetworkChecking() {
        tvStep1.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvNetworkTitle.setTextColor(COLOR_CHECKING);
        tvNetworkTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_connect_network"));

        ivNetworkOk.setVisibility(View.GONE);
        pbNetwork.setVisibility(View.VISIBLE);

        lineNetwork.setVisibility(View.VISIBLE);

        btnSetNetworkAction.setVisibility(View.GONE);
    }

    private void showNetworkOK() {
        tvStep1.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_green"));
        tvNetworkTitle.setText(ResourcesUtils.getStringId(getActivity(), "connected_network"));
        tvNetworkTitle.setTextColor(COLOR_OK);

        lineNetwork.setVisibility(View.VISIBLE);

        ivNetworkOk.setVisibility(View.VISIBLE);
        pbNetwork.setVisibility(View.GONE);

        btnSetNetworkAction.setVisibility(View.GONE);
    }

    private void showNetworkNotOk() {
        tvStep1.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_red"));
        tvNetworkTitle.setText(ResourcesUtils.getStringId(getActivity(), "un_connect_network"));
        tvNetworkTitle.setTextColor(COLOR_NOT_OK);

        lineNetwork.setVisibility(View.VISIBLE);

        ivNetworkOk.setVisibility(View.GONE);
        btnSetNetworkAction.setVisibility(View.VISIBLE);
        pbNetwork.setVisibility(View.GONE);
    }

    private void showInstallUnCheck() {
        tvStep2.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvInstallTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_install_game_box"));
        tvInstallTitle.setTextColor(COLOR_UN_CHECK);

        lineInstall.setVisibility(View.GONE);

        ivInstalledOk.setVisibility(View.GONE);

        pbInstall.setVisibility(View.GONE);

        btnInstallAction.setVisibility(View.GONE);
    }

    private void showInstallChecking() {
        tvStep2.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvInstallTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_connect_network"));
        tvInstallTitle.setTextColor(COLOR_CHECKING);

        lineInstall.setVisibility(View.VISIBLE);

        ivInstalledOk.setVisibility(View.GONE);
        pbInstall.setVisibility(View.VISIBLE);

        btnInstallAction.setVisibility(View.GONE);
    }

    private void showInstallOK() {
        tvStep2.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_green"));
        tvInstallTitle.setText(ResourcesUtils.getStringId(getActivity(), "installed_game_box"));
        tvInstallTitle.setTextColor(COLOR_OK);

        lineInstall.setVisibility(View.VISIBLE);

        ivInstalledOk.setVisibility(View.VISIBLE);

        btnInstallAction.setVisibility(View.GONE);

        pbInstall.setVisibility(View.GONE);
    }

    /**
     * The upgrade flag picks between the too-old-version text with an upgrade button and the
     * not-installed text with an install button. Both lead to the same download action in onClick.
     */
    private void showInstallNotOk(boolean upgrade) {
        tvStep2.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_red"));
        tvInstallTitle.setText(ResourcesUtils.getStringId(getActivity(), upgrade ? "game_box_version_is_lower" : "not_installed_game_box"));
        tvInstallTitle.setTextColor(COLOR_NOT_OK);

        lineInstall.setVisibility(View.VISIBLE);

        ivInstalledOk.setVisibility(View.GONE);

        btnInstallAction.setVisibility(View.VISIBLE);

        pbInstall.setVisibility(View.GONE);

        btnInstallAction.setText(ResourcesUtils.getStringId(getActivity(), upgrade ? "upgrade_now" : "install_now"));
    }

    private void showPurchaseUnCheck() {
        tvStep3.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvPurchaseTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_purchased"));
        tvPurchaseTitle.setTextColor(COLOR_UN_CHECK);

        linePurchase.setVisibility(View.GONE);

        ivPurchasedOk.setVisibility(View.GONE);

        btnPurchaseAction.setVisibility(View.GONE);

        pbPurchase.setVisibility(View.GONE);
    }

    private void showPurchaseChecking() {
        tvStep3.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_gray"));
        tvPurchaseTitle.setText(ResourcesUtils.getStringId(getActivity(), "check_purchased"));
        tvPurchaseTitle.setTextColor(COLOR_CHECKING);

        linePurchase.setVisibility(View.VISIBLE);

        ivPurchasedOk.setVisibility(View.GONE);

        btnPurchaseAction.setVisibility(View.GONE);

        pbPurchase.setVisibility(View.VISIBLE);
    }

    /**
     * Only states 1, 2 and 4 have texts: login, purchase and retry respectively. These are the
     * only values this class passes, and for any other value both ids stay 0.
     */
    private void showPurchaseNotOk(int state) {
        tvStep3.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_red"));
        int textId = 0;
        int btnTextId = 0;

        if (state == 1) {
            textId = ResourcesUtils.getStringId(getActivity(), "un_login");
            btnTextId = ResourcesUtils.getStringId(getActivity(), "login_now");
        } else if (state == 2) {
            textId = ResourcesUtils.getStringId(getActivity(), "un_purchase");
            btnTextId = ResourcesUtils.getStringId(getActivity(), "purchase_now");
        } else if (state == 4) {
            textId = ResourcesUtils.getStringId(getActivity(), "failure");
            btnTextId = ResourcesUtils.getStringId(getActivity(), "retry");
        }

        tvPurchaseTitle.setText(textId);
        tvPurchaseTitle.setTextColor(COLOR_NOT_OK);

        linePurchase.setVisibility(View.VISIBLE);

        ivPurchasedOk.setVisibility(View.GONE);

        pbPurchase.setVisibility(View.GONE);

        btnPurchaseAction.setVisibility(View.VISIBLE);
        btnPurchaseAction.setText(btnTextId);
    }

    /**
     * Shows the green tick and hides the action button, so no further purchase action can be taken
     * once the check passes.
     */
    private void showPurchaseOk() {
        tvStep3.setBackgroundResource(ResourcesUtils.getDrawableId(getActivity(), "shape_round_green"));
        tvPurchaseTitle.setText(ResourcesUtils.getStringId(getActivity(), "purchased_this_game"));
        tvPurchaseTitle.setTextColor(COLOR_OK);

        linePurchase.setVisibility(View.VISIBLE);

        ivPurchasedOk.setVisibility(View.VISIBLE);
        btnPurchaseAction.setVisibility(View.GONE);

        pbPurchase.setVisibility(View.GONE);
    }
}
