/*
 * Host activity that creates its CallbackManager in onCreate and then initialises ThirdParty and
 * ThirdPay with itself. Every activity result is handed to that CallbackManager, which routes it
 * by request code to the callback registered for it.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;

import org.cocos2dx.thirdparty.ThirdParty;
import org.cocos2dx.thirdparty.ThirdPay;

public class AppActivity extends Activity {

    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before ThirdParty and ThirdPay are initialised, so anything their init registers
        // on it finds it non-null.
        callbackManager = CallbackManager.Factory.create();
        ThirdParty.getInstance().init(this);
        ThirdPay.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
