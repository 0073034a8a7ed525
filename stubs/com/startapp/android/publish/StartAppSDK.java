/*
 * Stand-in for the StartApp ad SDK, which is not built here: the app only initialises it, and this
 * shows no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
