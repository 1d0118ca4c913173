/*
 * Drives the anti-addiction heartbeat loop. start sends a first heartbeat with duration 0 and
 * registers app lifecycle callbacks. HeartbeatClient posts each heartbeat in the background and
 * feeds the JSON reply back through handleResponse. dispatchResponse parses that reply into the
 * shared FcmConfig and, by response code, restarts or stops CountdownController, shows a floating
 * tip, finishes the activity given to setActivity, or opens HykbFcmActivity. CountdownController
 * calls back onElapsed for the next heartbeat and onItemDue when a countdown item falls due.
 * gameId, uid and currentActivity are captured on each heartbeat and reused later, so start must
 * run first.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.util.ActivityUtil;
import com.m3839.sdk.paid.internal.util.Logger;
import com.m3839.sdk.paid.internal.util.MainThreadExecutor;
import com.m3839.sdk.paid.internal.util.ResourceUtil;
import com.m3839.sdk.paid.internal.util.ScreenUtil;
import com.m3839.sdk.paid.internal.dialog.PopupDialog;
import com.m3839.sdk.paid.internal.dialog.ViewClickHandler;
import com.m3839.sdk.paid.internal.fcm.model.FcmConfig;
import com.m3839.sdk.paid.internal.fcm.model.FcmPopupConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the heartbeat session between calls; it registers itself as
 * CountdownController's listener when constructed.
 */
public class FcmManager implements CountdownController.TickListener{
    private String gameId;
    private String uid;
    /**
     * Strong reference to the activity passed to start, refreshed by every heartbeat; it is the
     * context for dialogs, activity launches and lifecycle registration.
     */
    private Activity currentActivity;
    /**
     * Overwritten in place by each response; its token goes out with the next heartbeat.
     */
    private FcmConfig config;
    /**
     * Set only through setActivity and used only to finish that activity; it is weak so the
     * singleton does not keep the activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Cached floating tip, reused while non-null and reset to null when its close button is
     * tapped.
     */
    private PopupDialog tipDialog;
    /**
     * The link of the tip last shown, which its detail text opens, also after the tip is reused.
     */
    private String tipUrl;

    private HeartbeatClient heartbeatClient = new HeartbeatClient();

    private FcmManager() {
        config = new FcmConfig();
        // Subscribes before any heartbeat is sent, so ticks and due items reach this instance.
        CountdownController.getInstance().setListener(this);
    }

    private String nick;
    private String platform;

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final FcmManager INSTANCE = new FcmManager();
    }

    public static FcmManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reuses the activity, gameId and uid stored by the last sendHeartbeat and reports sec as the
     * duration; before start runs they are null.
     */
    @Override
    public void onElapsed(int sec) {
        sendHeartbeat(currentActivity, gameId, uid, sec);
    }

    /**
     * A type 2 item becomes a floating tip built from its content and link. Any other type is
     * wrapped in a one-element list for showPopups, which opens HykbFcmActivity only for type 1.
     */
    @Override
    public void onItemDue(FcmPopupConfig item) {
        if (item.type == 2) {
            String tip = item.content;
            String detail = item.link == null ? null : item.link.name;
            String url = item.link == null ? null : item.link.url;
            showTipDialog(tip, detail, url);
        } else {
            List<FcmPopupConfig> list = new ArrayList<>();
            list.add(item);
            showPopups(list);
        }
    }


    /**
     * Keeps nick and platform for later HykbFcmActivity launches, then sends the first heartbeat.
     * That call sets currentActivity, which registerLifecycle needs, so the order matters.
     */
    public void start(Activity activity, String gameId, String uid, String nick, String platform) {
        Logger.debug("sdk", "gameId = " + gameId + ", uid = " + uid + ",nick = " + nick);
        this.nick = nick;
        this.platform = platform;
        sendHeartbeat(activity, gameId, uid, 0);
        registerLifecycle();
    }

    /**
     * Records the session values before sending so onElapsed and the UI paths can reuse them. The
     * token is null until the first response is parsed, and HeartbeatClient leaves it out then.
     * Send errors are printed and swallowed, so a tick never throws.
     */
    private void sendHeartbeat(Activity activity, String gameId, String uid, long duration) {
        currentActivity = activity;
        this.gameId = gameId;
        this.uid = uid;
        try {
            heartbeatClient.send(gameId, uid, config.getToken(), duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleResponse(String responseJson) {
        dispatchResponse(responseJson);
    }

    /**
     * Parses the reply into config before the switch so every branch reads the new values. Any
     * throwable, such as a JSONException from a body that is not JSON, leaves through sneakyThrow
     * unchanged.
     */
    private void dispatchResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int code = root.optInt("code");
            String message = root.optString("message");
            JSONObject data = root.optJSONObject("result");
            config.parse(data);
            switch (code) {
                // 200: restart the countdown and ticking, then close the activity given to
                // setActivity if it still exists.
                case 200:
                    CountdownController.getInstance().setCountdown(config.getTimeRemaining(), getSortedCountdowns());
                    CountdownController.getInstance().startTicking(config.getInterval());
                    if (getActivity() != null) {
                        Logger.debug("sdk", "finish");
                        getActivity().finish();
                    }
                    break;
                // 201: restart the countdown and ticking, then show the server's popups.
                case 201:
                    CountdownController.getInstance().setCountdown(config.getTimeRemaining(), getSortedCountdowns());
                    CountdownController.getInstance().startTicking(config.getInterval());
                    showPopups(config.getPopItems());
                    break;
                case 202:
                    CountdownController.getInstance().setCountdown(config.getTimeRemaining(), getSortedCountdowns());
                    CountdownController.getInstance().startTicking(config.getInterval());
                    // With no popups and nothing counting down, the offline item is shown. With
                    // only countdown items, the held activity is closed. Otherwise the popups are
                    // shown. If no offline object was ever received, the list holds null and
                    // showPopups does nothing.
                    if (config.getPopItems().size() == 0 && config.getCountdownItems().size() == 0) {
                        List<FcmPopupConfig> list = new ArrayList<>();
                        list.add(config.getOfflineItem());
                        showPopups(list);
                    } else if (config.getPopItems().size() == 0) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        showPopups(config.getPopItems());
                    }
                    break;
                // 203: show the final popups, then stop ticking and drop the lifecycle callbacks.
                case 203:
                    showPopups(config.getPopItems());
                    CountdownController.getInstance().stopTicking();
                    unregisterLifecycle();
                    break;
                // 100: end the session and open HykbFcmActivity with only the flag extra and no
                // popup data.
                case 100:
                    CountdownController.getInstance().stopTicking();
                    unregisterLifecycle();
                    openFcmActivity();
                    break;
                // 403 and 401 are only logged and reported to the CheckConfig listener; the
                // countdown is left as it was.
                case 403:
                    Logger.info("fcm", message);
                    CheckConfig.getListener().onReject(403, "token异常, 请退出游戏重新登录");
                    break;
                case 401:
                    Logger.info("fcm", message);
                    CheckConfig.getListener().onReject(401, "参数不全");
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw, so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

    /**
     * Sorts the config's countdown list in place by moment, largest first, and returns it; for
     * example, moments 60, 300, 120 become 300, 120, 60. A null list, possible only before the
     * first parse, becomes a fresh empty list.
     */
    private List<FcmPopupConfig> getSortedCountdowns() {
        List<FcmPopupConfig> rawList = config.getCountdownItems();
        List<FcmPopupConfig> safeList = (rawList == null) ? new ArrayList<>() : rawList;
        Collections.sort(safeList, new Comparator<FcmPopupConfig>() {
            @Override
            public int compare(FcmPopupConfig o1, FcmPopupConfig o2) {
                return o2.moment - o1.moment;
            }
        });
        return safeList;
    }


    /**
     * Only two shapes act: one item, or two items where at least one is type 1. An empty list or
     * three or more items are ignored. The work is posted to the main thread because it starts
     * activities and shows dialogs.
     */
    public void showPopups(List<FcmPopupConfig> beans) {
        Logger.debug("sdk", "beans.size = " + beans.size());
        if (beans.size() == 1) {
            FcmPopupConfig bean = beans.get(0);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // A type 1 item opens HykbFcmActivity with the list, and a type 2 item shows
                    // the floating tip and closes the held activity. A null item or any other type
                    // does nothing.
                    if (bean != null && bean.type == 1) {
                        openConfigActivity(beans);
                    } else if (bean != null && bean.type == 2) {
                        String tip = bean.content;
                        String detail = bean.link == null ? null : bean.link.name;
                        String url = bean.link == null ? null : bean.link.url;
                        showTipDialog(tip, detail, url);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        } else if (beans.size() == 2 && (beans.get(0).type == 1 || beans.get(1).type == 1)) {
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    openConfigActivity(beans);
                }
            });
        }
    }

    /**
     * While a tip exists, its two texts and its link are replaced and it is shown again; otherwise
     * a new one is built against currentActivity.
     */
    public void showTipDialog(String tip, String detail, String url) {
        tipUrl = url;
        if (tipDialog != null) {
            tipDialog.setText(ResourceUtil.getId(currentActivity, "tv_tip"), tip);
            tipDialog.setText(ResourceUtil.getId(currentActivity, "tv_detail"), detail);
            tipDialog.show();
        } else {
            // Offsets are minus half the screen width and minus a quarter of its height, e.g. -540
            // and -600 on a 1080 by 2400 screen.
            tipDialog =
                    new PopupDialog(currentActivity)
                            .setDuration(3000)
                            .setContentView(ResourceUtil.getLayoutId(currentActivity, "hykb_float_pop"))
                            .setXOffset(-ScreenUtil.getScreenWidth(currentActivity) / 2).setYOffset(-ScreenUtil.getScreenHeight(currentActivity) / 4)
                            .setText(ResourceUtil.getId(currentActivity, "tv_tip"), tip)
                            .setText(ResourceUtil.getId(currentActivity, "tv_detail"), detail)
                            .setOnClickListener(ResourceUtil.getId(currentActivity, "iv_close"), new ViewClickHandler<ImageView>() {
                                @Override
                                public void onViewClick(PopupDialog dialog, ImageView view) {
                                    dialog.dismiss();
                                    // Clearing the cache makes the next call build a fresh dialog
                                    // rather than reshow a dismissed one.
                                    tipDialog = null;
                                }
                            })
                            .setOnClickListener(ResourceUtil.getId(currentActivity, "tv_detail"), new ViewClickHandler<TextView>() {
                                @Override
                                public void onViewClick(PopupDialog dialog, TextView view) {
                                    // An empty url, which parseLink produces when url_info is
                                    // absent, leaves the detail text without an action.
                                    if (!TextUtils.isEmpty(tipUrl)) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(tipUrl));
                                        currentActivity.startActivity(intent);
                                    }
                                }
                            })
                            .show();
        }
    }

    /**
     * Dismisses any tip first so it does not stay over the new screen. CLEAR_TOP finishes
     * activities above an existing HykbFcmActivity in its task and hands that instance this
     * intent.
     */
    private void openFcmActivity() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, HykbFcmActivity.class);
            intent.putExtra("flag", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Passes uid, nick, platform and the popup list. SINGLE_TOP delivers the intent to an existing
     * HykbFcmActivity at the top instead of stacking another. The lists passed in this code are
     * all ArrayList instances, which the cast relies on.
     */
    private void openConfigActivity(List<FcmPopupConfig> beans) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, HykbFcmActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("nick", nick);
            intent.putExtra("platform", platform);
            intent.putParcelableArrayListExtra("config", (ArrayList<? extends Parcelable>) beans);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            currentActivity.startActivity(intent);
        }
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * True from the app going to the background until the next activity start.
     */
    private boolean resumePending;

    public void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    private Activity getActivity() {
        // Null when setActivity was never called, clearActivity has run, or the activity has been
        // collected.
        return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }

    /**
     * Registered on the Application, so every activity's start and stop is seen, not just
     * currentActivity's. Nothing happens if start received a null activity.
     */
    private void registerLifecycle() {
        if (currentActivity != null) {
            currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void unregisterLifecycle() {
        if (currentActivity != null) {
            currentActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Only start and stop do work: they flip CountdownController's finished flag as the whole app
     * leaves and returns to the foreground.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // 若之前已判断到后台，说明此Activity是来自后台的，即后台切换前台
            if (resumePending) {
                CountdownController.getInstance().setFinished(false);
                resumePending = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 应用切到后台时标记后台状态
            if (ActivityUtil.isAppInBackground(activity)) {
                resumePending = true;
                CountdownController.getInstance().setFinished(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
