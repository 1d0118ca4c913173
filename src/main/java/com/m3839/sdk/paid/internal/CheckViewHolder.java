/*
 * Binds the check screen's views by resource name and renders each of the four check rows from one
 * of three states: initial, passed or rejected. Each row setter sets the icon, the row text and
 * whether its action button shows, and only the rejected state reveals a button. The bottom tip is
 * shared by all rows and toggles its selected flag along with the text.
 */
package com.m3839.sdk.paid.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3839.sdk.paid.internal.util.ResourceUtil;

/**
 * 更新界面的显示
 */
public class CheckViewHolder {

    private TextView headerText;
    private ImageView networkIcon;
    private TextView networkText;
    private ImageView appIcon;
    private TextView appText;
    private Button downloadButton;
    private ImageView userIcon;
    private TextView userText;
    private Button loginButton;
    private ImageView purchaseIcon;
    private TextView purchaseText;
    private Button purchaseButton;
    private TextView bottomTipText;
    private TextView logoText;

    private Activity activity;
    /**
     * The activity's layout must already be set, since the views are looked up in it. Defaults are
     * applied right away, so every row starts in the initial state.
     */
    public CheckViewHolder(Activity activity){
        this.activity = activity;
        bindViews();
        setDefaultTexts();
    }

    private void bindViews(){
        // Ids are resolved by name through ResourceUtil. A view absent from the layout is null,
        // and only the icons and the logo are null-checked later.
        headerText = activity.findViewById(ResourceUtil.getId(activity, "tv_header"));
        networkIcon = activity.findViewById(ResourceUtil.getId(activity, "iv_check_network_item"));
        networkText = activity.findViewById(ResourceUtil.getId(activity, "tv_check_network"));
        appIcon = activity.findViewById(ResourceUtil.getId(activity, "iv_check_app_item"));
        appText = activity.findViewById(ResourceUtil.getId(activity, "tv_check_app"));
        downloadButton = activity.findViewById(ResourceUtil.getId(activity, "btn_check_download"));
        userIcon = activity.findViewById(ResourceUtil.getId(activity, "iv_check_user_item"));
        userText = activity.findViewById(ResourceUtil.getId(activity, "tv_check_user"));
        loginButton = activity.findViewById(ResourceUtil.getId(activity, "btn_check_login"));
        purchaseIcon = activity.findViewById(ResourceUtil.getId(activity, "iv_check_purchase_item"));
        purchaseText = activity.findViewById(ResourceUtil.getId(activity, "tv_check_purchase"));
        purchaseButton = activity.findViewById(ResourceUtil.getId(activity, "btn_check_purchase"));
        bottomTipText = activity.findViewById(ResourceUtil.getId(activity, "tv_check_bottom_tip"));
        logoText = activity.findViewById(ResourceUtil.getId(activity, "tv_logo"));
    }

    private void setDefaultTexts(){
        headerText.setText("正在为你进行安全检测");
        downloadButton.setText("前往下载");
        loginButton.setText("前往登录");
        purchaseButton.setText("前往购买");
        setNetworkState(STATE_INIT);
        setAppState(STATE_INIT);
        setUserState(STATE_INIT);
        setPurchaseState(STATE_INIT);
        // The logo text is optional in the layout, so it is null-checked.
        if(logoText != null) {
            logoText.setText("我们游戏爱好者自己的APP");
        }
    }

    /**
     * HykbCheckActivity passes these values in. Any other value falls to the default branch and
     * renders like STATE_INIT.
     */
    static final int STATE_INIT = 0;
    static final int STATE_PASS = 1;
    static final int STATE_REJECT = 2;

    public void setNetworkState(int state){
        setIconState(networkIcon, state);
        // Clearing the tip first means a pass removes an earlier network warning, while a reject
        // sets it again.
        setBottomTip("");
        switch (state){
            case STATE_PASS:
                networkText.setText("网络连接正常");
                break;
            case STATE_REJECT:
                networkText.setText("是否已连接网络");
                setBottomTip("请检测网络");
                break;
            default:
                networkText.setText("是否已连接网络");
                break;
        }
    }

    public void setAppState(int state){
        setIconState(appIcon, state);
        // The button is hidden first and shown only on reject, so moving from reject to pass hides
        // it again.
        downloadButton.setVisibility(View.GONE);
        switch (state){
            case STATE_PASS:
                appText.setText("已安装好游快爆");
                break;
            case STATE_REJECT:
                appText.setText("未检测到好游快爆");
                downloadButton.setVisibility(View.VISIBLE);
                break;
            default:
                appText.setText("是否安装好游快爆");
                break;
        }
    }

    /**
     * Also clears the bottom tip, so callers that want a message, such as the login failure path,
     * must set it after this call.
     */
    public void setUserState(int state){
        setIconState(userIcon, state);
        loginButton.setVisibility(View.GONE);
        setBottomTip("");
        switch (state){
            case STATE_PASS:
                userText.setText("已登录快爆账号");
                break;
            case STATE_REJECT:
                userText.setText("未登录快爆账号");
                loginButton.setVisibility(View.VISIBLE);
                break;
            default:
                userText.setText("是否已登录快爆账号");
                break;
        }
    }



    /**
     * Unlike the network and user rows, this leaves the bottom tip alone, so a tip set just before
     * a purchase update stays visible.
     */
    public void setPurchaseState(int state){
        setIconState(purchaseIcon, state);
        purchaseButton.setVisibility(View.GONE);
        switch (state){
            case STATE_PASS:
                purchaseText.setText("快爆账号已购买过该游戏");
                break;
            case STATE_REJECT:
                purchaseText.setText("快爆账号未购买过该游戏");
                purchaseButton.setVisibility(View.VISIBLE);
                break;
            default:
                purchaseText.setText("快爆账号是否已购买过该游戏");
                break;
        }
    }

    public void setBottomTip(String tip){
        if (!TextUtils.isEmpty(tip)) {
            // An empty or null tip only unselects the view and keeps its previous text on screen.
            bottomTipText.setSelected(true);
            bottomTipText.setText(tip);
        } else {
            bottomTipText.setSelected(false);
        }
    }

    /**
     * One listener handles all three buttons; HykbCheckActivity tells them apart by view id.
     */
    public void setClickListener(View.OnClickListener listener){
        downloadButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        purchaseButton.setOnClickListener(listener);
    }

    private void setIconState(ImageView icon, int state){
        // A missing icon view is skipped, so a layout without that icon still gets its text
        // updated.
        if(icon!= null) {
            switch (state) {
                case STATE_PASS:
                    icon.setImageResource(ResourceUtil.getDrawableId(activity,
                            "hykb_icon_check_item_pass"));
                    break;
                case STATE_REJECT:
                    icon.setImageResource(ResourceUtil.getDrawableId(activity,
                            "hykb_icon_check_item_reject"));
                    break;
                default:
                    icon.setImageResource(ResourceUtil.getDrawableId(activity,
                            "hykb_icon_check_item_default"));
                    break;
            }
        }
    }
}
