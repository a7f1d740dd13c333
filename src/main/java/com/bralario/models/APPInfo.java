/*
 * Immutable holder for a name, a package name and an icon Drawable, set once in the constructor
 * and read back through getters.
 */
package com.bralario.models;

import android.graphics.drawable.Drawable;

public class APPInfo {

    private final String appname;
    private final String packagename;
    private final Drawable appicon;

    public APPInfo(String appname, String packagename, Drawable appicon) {
        this.appname = appname;
        this.packagename = packagename;
        this.appicon = appicon;
    }

    public String getAppname() {
        return appname;
    }

    public String getPackagename() {
        return packagename;
    }

    public Drawable getAppicon() {
        return appicon;
    }
}
