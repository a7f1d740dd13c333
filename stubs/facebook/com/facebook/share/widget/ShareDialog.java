// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for a result; its answer
// (OK, cancelled, or an error) reaches the callback registered on the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public static void show(Activity activity, ShareContent content) {
        FacebookSdk.checkInitialized();
        Intent intent = new Intent(ACTION_SHARE);
        content.putInto(intent);
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
