/*
 * Stand-in for the store's anti-addiction kit (outside code): checkState only logs that it was
 * asked.
 */
package com.taptap.antisdk;

import android.util.Log;

public class AntiAddictionKit {

    public static void checkState() {
        Log.i("AntiAddictionKit", "anti-addiction stand-in: state checked");
    }
}
