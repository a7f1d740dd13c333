/*
 * Verbose logger whose messages, including the not-initialized warning, are dropped until
 * setLogVisible(true) turns the static flag on.
 */
package com.bralario.core;

import android.util.Log;

public class BralaRioLog {
    private static boolean isLog = false;

    public static void setLogVisible(boolean visible) {
        isLog = visible;
    }

    static void needInit() {
        v("BralaRio Pay " + "is not initialized yet. Call BralaRio.init()");
    }

    static void v(String msg) {
        if (isLog)
            Log.v("BralaRio SDK ::", msg);
    }
}
