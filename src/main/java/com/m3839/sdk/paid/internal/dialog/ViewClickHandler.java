package com.m3839.sdk.paid.internal.dialog;

import android.view.View;

/**
 * Generic handler for view click events.
 *
 * @param <V> Type of View this handler expects
 */
public interface ViewClickHandler<V extends View> {
    /**
     * Callback triggered when a view is clicked.
     *
     * @param dialog The dialog where the view is located
     * @param view   The clicked view
     */
    void onViewClick(PopupDialog dialog, V view);
}
