// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, with the
// requested fields of the user that the sign-in screen returned with the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // No network request is made, unlike the SDK; the answer is built from the user data
        // carried by the token.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject user = me();
            // The callback always gets an empty GraphResponse, whereas the SDK's response carries
            // the raw JSON and any request error.
            callback.onCompleted(user, new GraphResponse());
        });
    }

    private JSONObject me() {
        JSONObject user = accessToken == null ? null : accessToken.getUser();
        String fields = parameters.getString("fields");
        if (user == null || fields == null) return user;
        JSONObject me = new JSONObject();
        try {
            for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (Arrays.asList(fields.split(",")).contains(key)) me.put(key, user.get(key));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
