/*
 * Declares Retrofit endpoints for merchant details, order preview, the bank list, order payment
 * processing, and two calls whose full URL is passed in at call time. Each method returns a Call
 * that the caller must execute or enqueue.
 */
package com.bralario.util;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {


    @GET("merchant/auth/info/{merchantid}")
    Call<FApiResult> getMerchantDetail(@Path("merchantid") String inviteCode);
    @GET("pg/open/order/preview/{orderid}")
    Call<FApiResult> getOrderPreview(@Path("orderid") String mOrderId,
                                     @Query("public_key") String mPublicKey);
    @GET("transaction/open/payment/nblist")
    Call<FApiResult> getBankList();


    @Headers({ "Content-type: application/json","Accept: */*"})
    @POST("transaction/open/payment/process/order/{orderid}")
    Call<Object> payProcess(@Path("orderid") String mOrderId
            , @Query("version") String appVersion
            , @Query("source") String source
            , @Body JsonObject body);

    @Headers({ "Content-type: application/json","Accept: */*"})
    @POST
    Call<FApiResult> getTestResponse(@Url String mOrderId, @Body JsonObject body);

    @GET
    Call<Object> getCardType(@Url String cardnumber);

}
