/*
 * Routes clicks from one view to a ViewClickHandler and passes along the owning PopupDialog; the
 * constructor registers the binding on the view, so creating it is all that is needed.
 */
package com.m3839.sdk.paid.internal.dialog;

import android.view.View;

/**
 * Binds a view to a {@link ViewClickHandler} by setting itself as the click listener.
 */
final class ClickBinding implements View.OnClickListener {
    private final PopupDialog owner;
    private final ViewClickHandler handler;

    /**
     * @param owner   The dialog that the view belongs to
     * @param v       The view to attach the click listener to
     * @param handler The handler to process click events
     */
    ClickBinding(PopupDialog owner, View v, ViewClickHandler handler) {
        this.owner = owner;
        this.handler = handler;
        // This replaces any click listener already set on the view.
        v.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // 交由外部 handler 统一处理点击事件
        handler.onViewClick(owner, view);
    }
}
