/*
 * Lazily creates and returns one shared ApplicationTap as the BaseApplication; the check is not
 * synchronized.
 */
package com.mellevex.east2westsdk;

public class WrapperApp {
    private static BaseApplication mInstance = null;

    public static BaseApplication getInstance() {
        if (mInstance == null) mInstance = new ApplicationTap();
        return mInstance;
    }
}
