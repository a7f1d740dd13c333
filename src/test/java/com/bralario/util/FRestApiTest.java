/*
 * Drives FRestApi against the server whose orders, banks and BINs are registered through the
 * PayRun base class's helpers, and reads each answer from the callback listener. Every client()
 * reports into the same results list, and awaitResult blocks until an answer arrives and takes the
 * oldest one, so answers are consumed in the order they came. The cases are a GET order preview, a
 * POST payment, answers that are empty or an HTML 504 page, and a card-type lookup whose failure
 * must not spoil a later request.
 */
package com.bralario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralario.core.PayRun;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;

public class FRestApiTest extends PayRun {

    private final List<FApiResult> results = new ArrayList<>();

    private FRestApi client() {
        FRestApi api = new FRestApi();
        api.setCallBackListener(results::add);
        return api;
    }

    private FApiResult awaitResult() {
        // Waits until some callback has fired; remove(0) takes the oldest answer, so a later step
        // never reads an earlier step's answer.
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void getAndPostReachTheApi() throws Exception {
        order("o1", "live", "netBanking");
        // The payment below sends nb_code HDFC, so that bank is registered first; the icon address
        // is null.
        api.addBank("HDFC", "HDFC Bank", null);
        FRestApi get = client();
        get.setTypeGet();
        get.requestApi("pg/open/order/preview/o1?public_key=pk_live_1");
        assertEquals("TXN-o1", awaitResult().getData().getPaymentMode().transactionId);

        JSONObject pay = new JSONObject().put("pay_mode_id", "nb").put("amount", 250.0).put("nb_code", "HDFC");
        client().requestApi("transaction/open/payment/process/order/o1?version=2.0.6&source=androidsdk", pay);
        assertEquals("Redirectng...", awaitResult().getMessage());
        // getdataGson is static and is read after the answer; net banking expects the GET redirect
        // method.
        assertEquals("GET", FRestApi.getdataGson().getJSONObject("redirect_data").getString("method"));
    }

    @Test
    public void emptyOrGatewayTimeoutAnswersArePaymentErrors() throws Exception {
        FRestApi unknown = client();
        unknown.setTypeGet();
        unknown.requestApi("no/such/path");
        FApiResult empty = awaitResult();
        assertEquals("Payment Error", empty.getMessage());
        assertNull(empty.getData());

        MockWebServer gateway = new MockWebServer();
        gateway.enqueue(new MockResponse().setResponseCode(504).setBody("<html><h1>504 Gateway Time-out</h1></html>"));
        // Points the bralario.api setting at the 504 server before this request is made.
        System.setProperty("bralario.api", gateway.url("/").toString());
        FRestApi timedOut = client();
        timedOut.setTypeGet();
        timedOut.requestApi("merchant/auth/info/m1");
        assertEquals("Payment Error", awaitResult().getMessage());
        gateway.shutdown();
    }

    @Test
    public void cardTypeLookupKeepsTheTypeAndOnlyItsOwn() {
        api.addBin("510510", "debit");
        FRestApi lookup = client();
        lookup.setTypeGet();
        lookup.requestCardType("5105 1051 0510 5100");
        // This answer is only drained; the type is read through the static getCardType.
        awaitResult();
        assertEquals("debit", FRestApi.getCardType());

        FRestApi unknownBin = client();   // a lookup that fails leaves other requests alone
        unknownBin.setTypeGet();
        unknownBin.requestCardType("9999 9999");
        assertEquals("Payment Error", awaitResult().getMessage());
        order("o1", "live", "creditCard");
        FRestApi preview = client();
        preview.setTypeGet();
        preview.requestApi("pg/open/order/preview/o1?public_key=pk_live_1");
        assertEquals("TXN-o1", awaitResult().getData().getPaymentMode().transactionId);
    }
}
