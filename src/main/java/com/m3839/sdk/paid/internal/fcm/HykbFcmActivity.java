/*
 * Shows a blocking popup built from the FcmPopupConfig entries in the launching intent, and maps
 * its buttons to ending the game, a follow-up tip or an identity activity in another app. Each
 * intent is split into a type 1 config, which is displayed, and a type 2 config, which is kept for
 * the follow-up. The activity registers itself with FcmManager while alive. The identity result is
 * handled in onActivityResult, which may report CountdownController's elapsed seconds.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.m3839.sdk.paid.internal.util.ActivityUtil;
import com.m3839.sdk.paid.internal.util.HashUtil;
import com.m3839.sdk.paid.internal.util.Logger;
import com.m3839.sdk.paid.internal.util.ResourceUtil;
import com.m3839.sdk.paid.internal.util.StringCodec;
import com.m3839.sdk.paid.internal.CheckConfig;
import com.m3839.sdk.paid.internal.fcm.model.FcmPopupConfig;
import com.m3839.sdk.paid.internal.fcm.model.LinkConfig;
import com.m4399.paysdk.M4399GameBoxClient;

import java.util.List;

public class HykbFcmActivity extends Activity {

	/**
	 * The type 1 config is the only one that drives the dialog's text and buttons.
	 */
	private FcmPopupConfig primaryConfig;
	/**
	 * The type 2 config is used only by the exit_popup action to show the follow-up tip.
	 */
	private FcmPopupConfig secondaryConfig;

	private TextView publicPolicyText;
	private TextView warmTipText;
	private TextView detailText;
	private Button negativeButton;
	private Button positiveButton;
	private List<FcmPopupConfig> configs;
	private String uid;
	private String nick;
	private String platform;

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		setRequestedOrientation(CheckConfig.getOrientation());

		setContentView(ResourceUtil.getLayoutId(this, "hykb_dialog_fcm"));
		// A true result means the intent carried the flag extra, so the activity closes without
		// showing anything.
		if (!parseIntent(getIntent())) {
			FcmManager.getInstance().setActivity(this);
			bindViews();
			renderDialog();
			bindListeners();
		} else finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!parseIntent(intent)) {
			FcmManager.getInstance().setActivity(this);
			Logger.log("m3839", "onNewIntent:" + configs);
			// Views and listeners from onCreate are reused; the listeners read primaryConfig only
			// when clicked, so they see the newly parsed config.
			renderDialog();
		} else {
			finish();
		}
	}

	/**
	 * 解析intent的参数
	 * @param intent 获取的intent
	 * @return true 设置了别的flag 需要退出
	 */
	private boolean parseIntent(Intent intent) {
		if (intent.getBooleanExtra("flag", false)) {
			return true;
		}

		uid = intent.getStringExtra("uid");
		nick = intent.getStringExtra("nick");
		platform = intent.getStringExtra("platform");
		configs = intent.getParcelableArrayListExtra("config");
		int size = configs.size();
		// 按类型取出配置
		for (int i = 0; i < size; i++) {
			FcmPopupConfig config = configs.get(i);
			if (config == null) continue;

			// When entries share a type, the last one wins; fields are only overwritten, so a type
			// absent from a new intent keeps its earlier value.
			if (config.type == 1) {
				primaryConfig = config;
			} else if (config.type == 2) {
				secondaryConfig = config;
			}
		}

		return false;
	}

	// 绑定UI控件
	private void bindViews() {
		publicPolicyText = findViewById(ResourceUtil.getId(this, "tv_public_policy"));
		warmTipText = findViewById(ResourceUtil.getId(this, "tv_warm_tip"));
		detailText = findViewById(ResourceUtil.getId(this, "tv_detail"));
		negativeButton = findViewById(ResourceUtil.getId(this, "dlg_btn_negative"));
		positiveButton = findViewById(ResourceUtil.getId(this, "dlg_btn_positive"));
	}

	// 渲染对话框内容
	private void renderDialog() {
		if (primaryConfig == null) return;

		if (!TextUtils.isEmpty(primaryConfig.content)) {
			// FROM_HTML_MODE_LEGACY exists only from API 24, so older versions use the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				publicPolicyText.setText(Html.fromHtml(primaryConfig.content, Html.FROM_HTML_MODE_LEGACY));
			} else {
				publicPolicyText.setText(Html.fromHtml(primaryConfig.content));
			}
		}
		// The tip view is hidden when there are no tips, and shown again if a later config has
		// some.
		if (primaryConfig.tips == null || primaryConfig.tips.size() == 0) {
			warmTipText.setVisibility(View.GONE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				warmTipText.setText(Html.fromHtml(joinLines(primaryConfig.tips), Html.FROM_HTML_MODE_LEGACY));
			} else {
				warmTipText.setText(Html.fromHtml(joinLines(primaryConfig.tips)));
			}
			warmTipText.setVisibility(View.VISIBLE);
		}
		if (primaryConfig.link == null || TextUtils.isEmpty(primaryConfig.link.name)) {
			detailText.setVisibility(View.GONE);
		} else {
			detailText.setText(primaryConfig.link.name);
			detailText.setVisibility(View.VISIBLE);
		}
		// Button 0 labels the negative button and button 1 the positive one; with a one-entry
		// list, the positive button is hidden.
		if (primaryConfig.buttons != null && primaryConfig.buttons.size() > 0) {
			negativeButton.setText(primaryConfig.buttons.get(0).name);
		}
		if (primaryConfig.buttons != null && primaryConfig.buttons.size() > 1) {
			positiveButton.setText(primaryConfig.buttons.get(1).name);
			positiveButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 拼接字符串列表
	 */
	private String joinLines(List<String> list) {
		// Entries are joined with no separator, so any line breaks must be HTML inside the
		// strings, because the result goes through Html.fromHtml.
		if (list == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	// 绑定点击事件
	private void bindListeners() {
		detailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (primaryConfig == null || primaryConfig.link == null) return;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The link's url is opened as the URI of a VIEW intent.
				intent.setData(Uri.parse(primaryConfig.link.url));
				startActivity(intent);
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (primaryConfig.buttons != null && primaryConfig.buttons.size() > 0) {
					handleAction(primaryConfig.buttons.get(0).func);
				}
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (primaryConfig.buttons != null && primaryConfig.buttons.size() > 1) {
					handleAction(primaryConfig.buttons.get(1).func);
				}
			}
		});
	}

	// 处理动作命令
	private void handleAction(String action) {
		// Action names not listed here are ignored, and the dialog stays open.
		switch (action) {
			case "exit_game":
				// The activity finishes before the listener is told that the game was rejected
				// with code -1.
				finish();
				CheckConfig.getListener().onReject(-1, "exit game");
				break;
			case "wssfxx":
				launchIdCard();
				break;
			case "exit_popup":
				// The follow-up tip is shown through FcmManager before this activity finishes;
				// without a type 2 config, the popup simply closes.
				if (secondaryConfig != null) {
					LinkConfig link = secondaryConfig.link;
					FcmManager.getInstance().showTipDialog(secondaryConfig.content, link == null ? null : link.name, link == null ? null : link.url);
				}
				finish();
				break;
		}
	}

	private void launchIdCard() {
		String hykbAppVersion = ActivityUtil.getHykbVersion(this);
		Logger.log("m3839", "hykbAppVersion = " + hykbAppVersion);

		// An empty version is taken to mean the target app is missing, and a toast is shown
		// instead of launching.
		if (TextUtils.isEmpty(hykbAppVersion)) {
			Toast.makeText(this, "未安装好游快爆", Toast.LENGTH_SHORT).show();
			return;
		}

		// Versions are compared part by part as numbers against a fixed minimum, and an older one
		// gets an upgrade toast.
		if (M4399GameBoxClient.compareVersion(hykbAppVersion, "1.5.5.1") < 0) {
			Toast.makeText(this, "请前往快爆【我的-设置】中升级到最新版本", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("uid", uid);
		intent.putExtra("nick", nick);
		intent.putExtra("platform", platform);
		intent.putExtra("key", "paysdk");
		intent.putExtra("app_id", CheckConfig.getAppId());

		String signature = ActivityUtil.getAppFingerprint(this);
		// The signing info is a hash of a fixed decoded prefix joined with this app's signature.
		intent.putExtra("sign_info", HashUtil.digest(StringCodec.decode("anJLek1HRkpEMjdt") + signature));
		intent.setComponent(new ComponentName("com.xmcy.hykb","com.xmcy.hykb.app.ui.idcard.IdCardActivity"));
		// Request code 1002 is the one matched in onActivityResult.
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002 && data != null) {
			boolean status = data.getBooleanExtra("status", false);
			String msg = data.getStringExtra("msg");
			Logger.log("m3839", "status = " + status + ", msg = " + msg);

			// A non-empty msg is only shown as a toast; otherwise the status flag is not consulted
			// and the elapsed count is reported.
			if (!TextUtils.isEmpty(msg)) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				// 上报当前已计时的秒数
				FcmManager.getInstance().onElapsed(CountdownController.getInstance().getElapsedSeconds());
			}
		}
	}

	// 不调用父类实现，按键的默认处理（如返回键）不生效
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the setActivity calls in onCreate and onNewIntent.
		FcmManager.getInstance().clearActivity();
	}
}
