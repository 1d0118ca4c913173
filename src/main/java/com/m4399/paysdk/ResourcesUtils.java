/*
 * Resource ids by name in the app's package; the lookups are shared with the second store's SDK.
 */
package com.m4399.paysdk;

import android.content.Context;

import com.m3839.sdk.paid.internal.util.ResourceUtil;

public class ResourcesUtils extends ResourceUtil {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
