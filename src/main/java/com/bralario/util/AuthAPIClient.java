package com.bralario.util;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthAPIClient {

    // The Retrofit for APIInterface on the payment API; callbacks arrive on the main thread.
    public static Retrofit getAuthUserClient() {
        return new Retrofit.Builder()
                .baseUrl(FUtils.apiUrl(FRestApi.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
