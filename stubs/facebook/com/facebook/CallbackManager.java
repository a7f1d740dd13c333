// Stand-in for the Facebook SDK's CallbackManager: hands the answer of the sign-in or share screen
// (started with startActivityForResult) to the callback registered for that screen's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in the Facebook SDK CallbackManager is an interface and Factory.create returns its
 * implementation.
 */
public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    // extras of the screens' answers
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_ERROR = "error";

    // turns a screen's answer into the callback's result; null when the answer holds none
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) return false;
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String error = data == null ? "No answer from the screen" : data.getStringExtra(EXTRA_ERROR);
            RESULT result = error == null && resultCode == Activity.RESULT_OK ? reader.read(data) : null;
            if (result != null) callback.onSuccess(result);
            else callback.onError(new FacebookException(error == null ? "Unexpected answer " + resultCode : error));
        }
    }
}
