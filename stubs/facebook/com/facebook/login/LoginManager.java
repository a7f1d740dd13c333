// Stand-in for the Facebook SDK's LoginManager: starts the sign-in screen for a result; its answer
// (token and user, cancelled, or an error) reaches the callback registered on the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    public enum DefaultAudience {NONE, ONLY_ME, FRIENDS, EVERYONE}

    /**
     * Only two of the SDK's login behaviours exist here.
     */
    public enum LoginBehavior {NATIVE_WITH_FALLBACK, WEB_ONLY}

    private static final LoginManager instance = new LoginManager();
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * The stored audience and login behaviour are never used here, whereas the SDK applies them to
     * the login request; this stub just starts an intent for the com.facebook.LOGIN action.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.checkInitialized();
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, callback, data -> {
            String token = data.getStringExtra(CallbackManager.EXTRA_TOKEN);
            if (token == null) return null;
            String user = data.getStringExtra(CallbackManager.EXTRA_USER);
            try {
                return new LoginResult(new AccessToken(token, user == null ? null : new JSONObject(user)));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        });
    }
}
