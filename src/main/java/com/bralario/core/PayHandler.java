/*
 * Process-wide singleton behind the public facade. It keeps the first context passed in and the
 * merchant's listener, persists the key and payment-method flags through FPreference, and launches
 * the payment screen. makePayment checks the order ID and the network before starting ActBralaRio
 * with the order as an intent extra.
 */
package com.bralario.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.bralario.models.OrderData;
import com.bralario.util.FPreference;

class PayHandler {

    final static String ORDER_DATA = "order_builder";

    private static PayHandler handler;

    private BralaRioListener payListener;

    private Context context;


    /**
     * Only the first context is kept; later calls return the same instance and ignore their
     * argument.
     */
    static PayHandler getInstance(Context context) {
        if (handler == null) {
            handler = new PayHandler(context);
        }
        return handler;
    }

    private PayHandler(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    BralaRioListener getPayListener() {
        return payListener;
    }

    void storePublicKey(String key) {
        new FPreference().setPublicKey(key);
    }


    void storeOrderIDKey(String orderID) {
        new FPreference().setOrderID(orderID);
    }

    void storeCreditCardPayment(boolean credit_Card) {
        new FPreference().storeCreditCard(credit_Card);
    }
    void storedebitCard(boolean debit_card) {
        new FPreference().storedebitCard(debit_card);
    }
    void storeNetBanking(boolean NetBanking) {
        new FPreference().storeNetBanking(NetBanking);
    }
    void storeupiPayment(boolean upiPayment) {
        new FPreference().storeUpiPayment(upiPayment);
    }

    void setPayListener(BralaRioListener payListener) {
        this.payListener = payListener;
    }


    /**
     * The public key is read before clearAll and written back afterwards, so clearing user data
     * leaves the SDK initialised.
     */
    void clearUserData() {
        FPreference pref = new FPreference();
        String public_key = pref.getPublicKey();
        pref.clearAll();
        pref.setPublicKey(public_key);
    }

    void makePayment(OrderData orderData) {
        try {

            // An empty order ID or a missing connection only logs, so the listener is not called
            // in these cases.
            if (orderData.getOrderId().isEmpty()) {
                BralaRioLog.v("Order ID can not be empty");

            }  else if (!isNetConnected(context)) {
                BralaRioLog.v("No Internet connection. Please try again.");
            } else {

                Intent intent = new Intent(context, ActBralaRio.class);
                // NEW_TASK is required because the stored context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ORDER_DATA, orderData);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * API 29 and later count only cellular or Wi-Fi transports as connected, while older versions
     * use the active NetworkInfo. A missing service or any exception gives false.
     */
    private static boolean isNetConnected(Context cntxt) {
        ConnectivityManager c_manager = null;
        try {
            c_manager = (ConnectivityManager) cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (c_manager == null) return false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network activeNetwork = c_manager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = c_manager.getNetworkCapabilities(activeNetwork);
                return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            } else {
                NetworkInfo networkInfo = c_manager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
