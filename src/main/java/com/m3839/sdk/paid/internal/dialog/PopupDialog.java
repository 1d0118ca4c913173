/*
 * Floating tip shown over an Activity in a PopupWindow. The setters return the dialog so calls
 * chain; show places it by the offsets from the screen's centre and, with a duration set,
 * dismisses it that long later through a WeakCleanupTask.
 */
package com.m3839.sdk.paid.internal.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupDialog {
    private final Activity activity;
    private final PopupWindow window;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View contentView;
    private long duration;
    private int xOffset;
    private int yOffset;
    private WeakCleanupTask cleanupTask;

    public PopupDialog(Activity activity) {
        this.activity = activity;
        this.window = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopupDialog setDuration(long millis) {
        duration = millis;
        return this;
    }

    public PopupDialog setContentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        window.setContentView(contentView);
        return this;
    }

    public PopupDialog setXOffset(int x) {
        xOffset = x;
        return this;
    }

    public PopupDialog setYOffset(int y) {
        yOffset = y;
        return this;
    }

    public PopupDialog setText(int viewId, CharSequence text) {
        ((TextView) contentView.findViewById(viewId)).setText(text);
        return this;
    }

    public PopupDialog setOnClickListener(int viewId, ViewClickHandler<? extends View> clickHandler) {
        new ClickBinding(this, contentView.findViewById(viewId), clickHandler);
        return this;
    }

    public PopupDialog show() {
        if (!window.isShowing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, xOffset, yOffset);
        }
        if (duration > 0) {
            handler.removeCallbacks(cleanupTask);
            cleanupTask = new WeakCleanupTask(this);
            handler.postDelayed(cleanupTask, duration);
        }
        return this;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Callable from any thread: off the main thread the window is closed on the main looper. */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        handler.removeCallbacks(cleanupTask);
        if (window.isShowing()) window.dismiss();
    }
}
