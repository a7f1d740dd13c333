/*
 * Runs one HTTP request with OkHttp on an AsyncTask background thread and hands the parsed result
 * to a listener on the main thread. Callers must set the listener, and call setTypeGet for a GET,
 * before calling any request method, because those methods call execute. An AsyncTask instance
 * runs only once, so each request needs a new FRestApi. doInBackground returns the raw body text.
 * onPostExecute maps it to an FApiResult with Gson and, for some responses, stores a pay_process
 * object or a card type in static fields shared by all instances.
 */
package com.bralario.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralario.models.Customer;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class FRestApi extends AsyncTask<String, Integer, String> {

    final static String BASE_URL = "https://api.payments.example/api/v2/";
    private final static String CARDBASE_URL = "https://lookup.binlist.net/";

    public void setTypeGet() {
        this.httpType = REQ_TYPE.GET;
    }

    public enum REQ_TYPE {POST, GET}

    /**
     * Holds the last pay_process object seen by any instance; it stays null until a response
     * containing the redirect marker has been handled.
     */
    private static JSONObject data;
    private static String cardType;
    /**
     * Set only by requestCardType, so that onPostExecute knows to read the card type field.
     */
    private boolean iscardapi;
    private OkHttpClient client;
    private Request.Builder request;
    private RequestBody requestBody;
    private ResponseListener listener;
    private REQ_TYPE httpType = REQ_TYPE.POST;
    private Gson gson;


    public interface ResponseListener {
        void onResponse(FApiResult result);
    }

    public void setCallBackListener(ResponseListener mCallBackLister) {
        listener = mCallBackLister;
    }

    public void requestTestApi(String Orderid, String Token, Customer mCustomer, JSONObject mObject) {
        requestBody = createBody(mObject.toString());
        String name = mCustomer.getName();
        String email = mCustomer.getEmail();
        String phoneno = mCustomer.getPhoneObj().getMobNumber();
        // Name, email and phone are URI-encoded into the query, while the order id and token are
        // appended as given.
        this.execute(FUtils.apiUrl("https://api.payments.example/apitest/v1/transaction/open/order/" + Orderid + "/response?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&phone=" + Uri.encode(phoneno) + "&order_id=" + Token));
    }

    public void requestApi(String url, JSONObject mObject) {
        // The body must be set before execute, since doInBackground reads it; it is ignored if
        // setTypeGet was called.
        requestBody = createBody(mObject.toString());
        requestApi(url);
    }

    private RequestBody createBody(String json) {
        return RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
    }

    public void requestApi(String url) {
        this.execute(FUtils.apiUrl(BASE_URL + url));
        Log.e("::", BASE_URL + url);
    }

    public void requestCardType(String cardNumber) {
        iscardapi = true;
        this.execute(FUtils.apiUrl(CARDBASE_URL + issuerPrefix(cardNumber)));
    }

    private static String issuerPrefix(String cardNumber) {
        if (cardNumber == null)
            return "";
        // Strips non-digits and keeps at most eight, so "4111 1111 1111 1111" becomes "41111111";
        // a null card number gives an empty prefix.
        String digits = cardNumber.replaceAll("\\D", "");
        return digits.length() > 8 ? digits.substring(0, 8) : digits;
    }

    @Override
    protected String doInBackground(String... params) {
        String mResponse = "";
        try {
            if (client == null) {
                client = new OkHttpClient.Builder().
                        followRedirects(true)
                        .followSslRedirects(true)
                        .retryOnConnectionFailure(true)
                        .cache(null)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(3000, TimeUnit.SECONDS)
                        .readTimeout(3000, TimeUnit.SECONDS).build();
            }
            if (request == null) {
                request = new Request.Builder();
                request.addHeader("Content-Type", "application/json");
            }
            request.url(params[0]);
            if (httpType == REQ_TYPE.GET)
                request.get();
            else
                request.post(requestBody);
            // Any exception here leaves mResponse empty, and onPostExecute then reports it as
            // Payment Error.
            ResponseBody mBody = client.newCall(request.build()).execute().body();
            if (mBody != null) {
                mResponse = FUtils.clearNull(mBody.string());
            }
        } catch (Exception e) {
        }
        return mResponse;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            Log.e("::", "Response ::" + s);
            // Returning here also skips updating the static data and cardType fields.
            if (listener == null)
                return;
            if (s.isEmpty() || s.contains("504 Gateway Time-out")) {
                // This result has no data, so isSuccess returns false.
                FApiResult result = new FApiResult();
                result.setMessage("Payment Error");
                listener.onResponse(result);

            } else if (s.contains("Redirectng...")) {
                // Redirecting responses carry the pay_process payload needed for the next step
                data = new JSONObject(s).getJSONObject("data").getJSONObject("pay_process");
                // data is set before this call, so the listener can already read it through
                // getdataGson.
                listener.onResponse(getGSONObj().fromJson(s, FApiResult.class));
            } else {
                if (iscardapi) {
                    iscardapi = false;
                    // If the lookup response has no type field, the JSONException is caught below
                    // and the listener is never called.
                    cardType = new JSONObject(s).getString("type");
                }
                listener.onResponse(getGSONObj().fromJson(s, FApiResult.class));
            }
            Log.e("", "Response ::" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static JSONObject getdataGson(){
        return data;
    }
    /**
     * Null until a card lookup response has been handled.
     */
    public static String getCardType(){
        return cardType;
    }
    private Gson getGSONObj() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
