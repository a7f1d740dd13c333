// Stand-in for the Facebook SDK's AccessToken: the token the sign-in screen returned, with the user it signed in.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String token;
    private final JSONObject user;

    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    /**
     * The SDK's AccessToken has no getUser; this stub carries the user with the token.
     */
    JSONObject getUser() {
        return user;
    }
}
