/*
 * Runnable that dismisses a PopupDialog when run, holding it only weakly so that a pending task
 * does not keep the dialog reachable.
 */
package com.m3839.sdk.paid.internal.dialog;

import java.lang.ref.WeakReference;

/**
 * Task holding a weak reference to a dialog; dismisses it if it is still showing.
 */
final class WeakCleanupTask extends WeakReference<PopupDialog> implements Runnable {
    /**
     * @param dialog The dialog instance to associate weak reference with
     */
    WeakCleanupTask(PopupDialog dialog) {
        super(dialog);
    }

    @Override
    public void run() {
        // This is null once the dialog has been collected.
        PopupDialog dialog = get();
        // Dismiss dialog if still valid and showing
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
