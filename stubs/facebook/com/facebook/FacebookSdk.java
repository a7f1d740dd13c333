// Stand-in for the Facebook SDK's FacebookSdk (the sign-in and share service can't be had here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    // The SDK refuses login and share before sdkInitialize.
    public static void checkInitialized() {
        if (!isInitialized())
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
    }
}
