/*
 * Lazily creates and then always returns the single ActivityTap used as the BaseWrapper.
 */
package com.mellevex.east2westsdk;

public class Wrapper {
    private static BaseWrapper mInstance = null;

    public static BaseWrapper getInstance() {
        if (mInstance == null) mInstance = new ActivityTap();
        return mInstance;
    }
}
