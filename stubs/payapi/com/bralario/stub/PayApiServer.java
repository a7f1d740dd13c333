// Stand-in for the BralaRio payment API, its test-mode address and the card BIN lookup (servers that can't be
// had here): a small HTTP server on 127.0.0.1 (okhttp's MockWebServer with a Dispatcher). It holds what its
// caller registers, playing the merchant's own server, and computes every answer from that and the request.
// As a billing stand-in it answers unpaid unless its caller has marked the order paid.
package com.bralario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PayApiServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonObject> merchants = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, String> publicKeys = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final JsonArray topBanks = new JsonArray();
    private final JsonArray allBanks = new JsonArray();
    private final Map<String, String> binTypes = new HashMap<>();

    /** Starts on 127.0.0.1 and returns the base address, the value of the "bralario.api" setting. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** modes: any of credit_card, debit_card, net_banking, upi, upiIntent; businessName may be null. */
    public JsonObject addMerchant(String id, String merchantName, String businessName, String themeColor, String textColor,
                                  boolean bralarioBranding, String... modes) {
        JsonObject branding = new JsonObject();
        branding.addProperty("theme_color", themeColor);
        branding.addProperty("text_color", textColor);
        JsonObject settings = new JsonObject();
        settings.add("branding", branding);
        settings.addProperty("is_bralario_branding", bralarioBranding);
        JsonObject merchant = new JsonObject();
        merchant.addProperty("id", id);
        merchant.add("merchantName", named(merchantName));
        if (businessName != null) merchant.add("business", named(businessName));
        merchant.add("settings", settings);
        merchant.add("payment_modes", flags(modes, "credit_card", "debit_card", "net_banking", "upi", "upiIntent"));
        merchants.put(id, merchant);
        return merchant;
    }

    /** mode: live or test; modes: any of creditCard, debitCard, netBanking, upi, intlCards. Status starts pending. */
    public JsonObject addOrder(String id, String publicKey, String merchantId, String mode, double amount, String currency,
                               String name, String email, String mobile, String... modes) {
        JsonObject phone = new JsonObject();
        phone.addProperty("mobNumber", mobile);
        JsonObject customer = new JsonObject();
        customer.addProperty("name", name);
        customer.addProperty("email", email);
        customer.add("phone", phone);
        JsonObject merchant = new JsonObject();
        merchant.addProperty("id", merchantId);
        JsonObject paymentModes = flags(modes, "creditCard", "debitCard", "netBanking", "upi");
        paymentModes.addProperty("intlCards", String.valueOf(Arrays.asList(modes).contains("intlCards")));
        JsonObject order = new JsonObject();
        order.addProperty("status", "pending");
        order.addProperty("mode", mode);
        order.addProperty("transactionId", "TXN-" + id);
        order.addProperty("amount", amount);
        order.addProperty("currency", currency);
        order.add("customer", customer);
        order.add("merchant", merchant);
        order.add("paymentModes", paymentModes);
        orders.put(id, order);
        publicKeys.put(id, publicKey);
        return order;
    }

    /** iconUrl null: the bank is in the full list only, else in the top banks too. */
    public void addBank(String value, String label, String iconUrl) {
        JsonObject bank = new JsonObject();
        bank.addProperty("value", value);
        bank.addProperty("label", label);
        allBanks.add(bank);
        if (iconUrl != null) {
            JsonObject top = bank.deepCopy();
            top.addProperty("iconUrl", iconUrl);
            topBanks.add(top);
        }
    }

    /** type: credit or debit, for card numbers that start with binPrefix. */
    public void addBin(String binPrefix, String type) {
        binTypes.put(binPrefix, type);
    }

    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        List<String> segments = url.pathSegments();
        String last = segments.get(segments.size() - 1);
        boolean get = request.getMethod().equals("GET");
        if (get && path.startsWith("/api/v2/pg/open/order/preview/"))
            return preview(last, url.queryParameter("public_key"));
        if (get && path.startsWith("/api/v2/merchant/auth/info/"))
            return merchantInfo(last);
        if (get && path.equals("/api/v2/transaction/open/payment/nblist"))
            return bankList();
        if (!get && path.startsWith("/api/v2/transaction/open/payment/process/order/"))
            return payProcess(last, request.getBody().readUtf8());
        if (!get && path.startsWith("/apitest/v1/transaction/open/order/") && last.equals("response"))
            return testResponse(segments.get(4), url.queryParameter("order_id"));
        if (path.startsWith("/pay/"))
            return payPage(last);
        if (get && segments.size() == 1 && last.matches("\\d{6,}"))
            return binLookup(last);
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse preview(String orderId, String publicKey) {
        JsonObject order = orders.get(orderId);
        if (order == null || !publicKeys.get(orderId).equals(publicKey))
            return answer("Invalid order id or public key", null);
        return answer("Order preview", data("paymentMode", order));
    }

    private MockResponse merchantInfo(String merchantId) {
        JsonObject merchant = merchants.get(merchantId);
        return merchant == null ? answer("Merchant not found", null) : answer("Merchant info", data("merchant", merchant));
    }

    private MockResponse bankList() {
        JsonObject banks = new JsonObject();
        banks.add("top", topBanks);
        banks.add("all", allBanks);
        return answer("Bank list", data("bankData", banks));
    }

    private MockResponse payProcess(String orderId, String body) {
        JsonObject order = orders.get(orderId);
        if (order == null) return answer("Order not found", null);
        if (!order.get("status").getAsString().equals("pending")) return answer("Order is not pending", null);
        JsonObject pay = new JsonParser().parse(body).getAsJsonObject();
        String payMode = text(pay, "pay_mode_id");
        String error = payError(order, payMode, pay);
        if (error != null) return answer(error, null);

        String transactionId = order.get("transactionId").getAsString();
        JsonObject form = new JsonObject();
        form.addProperty("order_id", orderId);
        form.addProperty("pay_mode", payMode);
        form.addProperty("amount", order.get("amount").getAsDouble());
        if (payMode.equals("upi-intent")) {
            String payee = merchants.get(order.getAsJsonObject("merchant").get("id").getAsString())
                    .getAsJsonObject("merchantName").get("name").getAsString();
            form.addProperty("upi_intent", "upi://pay?pa=" + text(pay, "vpa") + "&pn=" + payee.replace(" ", "%20")
                    + "&tr=" + transactionId + "&am=" + order.get("amount").getAsDouble() + "&cu=" + order.get("currency").getAsString());
        }
        JsonObject headers = new JsonObject();
        headers.addProperty("Content-Type", "application/x-www-form-urlencoded");
        JsonObject redirect = new JsonObject();
        boolean netBanking = payMode.equals("nb");
        redirect.addProperty("method", netBanking ? "GET" : "POST");
        redirect.addProperty("url", server.url("/pay/" + orderId).toString() + (netBanking ? "?bank=" + text(pay, "nb_code") : ""));
        redirect.add("headers", headers);
        redirect.add("data", form);
        JsonObject process = new JsonObject();
        process.addProperty("action", payMode.equals("upi-intent") ? "intent" : "redirect");
        process.add("redirect_data", redirect);
        return answer("Redirectng...", data("pay_process", process));
    }

    // null when the body is right for the pay mode that the order allows
    private String payError(JsonObject order, String payMode, JsonObject pay) {
        JsonObject modes = order.getAsJsonObject("paymentModes");
        String allowedBy = payMode.equals("cc") ? "creditCard" : payMode.equals("dc") ? "debitCard"
                : payMode.equals("nb") ? "netBanking" : payMode.startsWith("upi") ? "upi" : null;
        if (allowedBy == null || !modes.get(allowedBy).getAsBoolean()) return "Pay mode not allowed: " + payMode;
        if (pay.get("amount") == null || pay.get("amount").getAsDouble() != order.get("amount").getAsDouble())
            return "Amount does not match the order";
        if (payMode.equals("cc") || payMode.equals("dc")) {
            JsonObject card = pay.getAsJsonObject("card");
            if (card == null || !text(card, "number").matches("\\d{12,19}")) return "Invalid card number";
            JsonObject expiry = card.getAsJsonObject("expiry");
            if (expiry == null || !text(expiry, "month").matches("0[1-9]|1[0-2]") || !text(expiry, "year").matches("\\d{2}|\\d{4}"))
                return "Invalid card expiry";
            if (!text(card, "cvv").matches("\\d{3,4}")) return "Invalid cvv";
            if (text(card, "holder_name").trim().isEmpty()) return "Invalid card holder name";
        } else if (payMode.equals("nb")) {
            for (JsonElement bank : allBanks)
                if (text(bank.getAsJsonObject(), "value").equals(text(pay, "nb_code"))) return null;
            return "Invalid bank";
        } else if (!text(pay, "vpa").matches("[\\w.\\-]+@[A-Za-z]+")) {
            return "Invalid vpa";
        }
        return null;
    }

    private MockResponse testResponse(String outcome, String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || !order.get("mode").getAsString().equals("test"))
            return answer("No test-mode order " + orderId, null);
        String transactionId = order.get("transactionId").getAsString();
        boolean paid = paidOrders.contains(orderId) && !outcome.equals("failure");
        JsonObject paymentMode = new JsonObject();
        paymentMode.addProperty("transactionId", transactionId);
        paymentMode.addProperty("status", paid ? "paid" : "failed");
        JsonObject data = data("paymentMode", paymentMode);
        JsonObject paymentData = new JsonObject();
        paymentData.addProperty("transaction_id", transactionId);
        data.add("paymentData", paymentData);
        return answer(paid ? "Success" : "Failure", data);
    }

    private MockResponse payPage(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) return new MockResponse().setResponseCode(404);
        String transactionId = order.get("transactionId").getAsString();
        String call = paidOrders.contains(orderId) ? "Android.onPaymentSuccess('" + transactionId + "')"
                : "Android.onPaymentFailure('" + transactionId + "', 'Failure')";
        return new MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<html><body>Order " + orderId + "<script>" + call + "</script></body></html>");
    }

    private MockResponse binLookup(String cardNumber) {
        String type = null;
        int matched = 0;
        for (Map.Entry<String, String> bin : binTypes.entrySet())
            if (cardNumber.startsWith(bin.getKey()) && bin.getKey().length() > matched) {
                type = bin.getValue();
                matched = bin.getKey().length();
            }
        if (type == null) return new MockResponse().setResponseCode(404);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        return json(answer);
    }

    private static MockResponse answer(String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        return json(answer);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JsonObject data(String key, JsonObject value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    private static JsonObject named(String name) {
        JsonObject named = new JsonObject();
        named.addProperty("name", name);
        return named;
    }

    private static JsonObject flags(String[] chosen, String... keys) {
        JsonObject flags = new JsonObject();
        for (String key : keys) flags.addProperty(key, Arrays.asList(chosen).contains(key));
        return flags;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
