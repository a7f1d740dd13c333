/*
 * Static entry point for merchants: init creates the shared PayHandler and stores the public key,
 * and the listener, payment, clearing and payment-method calls are then forwarded to that handler.
 * Calls that check for a missing handler only log a warning and do nothing, so init must run
 * first. getPayListener returns null instead of logging.
 */
package com.bralario.core;

import android.content.Context;

import com.bralario.models.OrderData;
import com.bralario.util.FUtils;

public class BralaRioPay {

    private static PayHandler handler;

    //          Initialize                //
    public static void init(Context context, String publicKey) {
        if (context == null) {
            BralaRioLog.v("Context should not be null");
        } else if (FUtils.clearNull(publicKey).isEmpty()) {
            BralaRioLog.v("Merchant Key should not be empty");
        }else {
            // A repeat init reuses the existing handler, so the first context is kept while the
            // new key is still stored.
            handler = PayHandler.getInstance(context);
            handler.storePublicKey(publicKey);

        }
    }

    //          Set Payment Listener                //
    public static void setPaymentListener(BralaRioListener payListener) {
        if (handler == null) {
            BralaRioLog.needInit();
        } else {
            handler.setPayListener(payListener);
        }
    }

    //          Get Payment Listener                //
    public static BralaRioListener getPayListener() {
        if (handler == null) {
            return null;
        } else {
            return handler.getPayListener();
        }
    }

    //          Make Payment                //
    public static void makePayment(OrderData orderData) {
        if (handler == null) {
            BralaRioLog.needInit();
        } else if (orderData == null) {
            BralaRioLog.v("Builder or Order Data is null");
        } else {
            handler.makePayment(orderData);
        }
    }

    // Clear User Data
    public static void clearUserData() {
        try {
            if (handler == null) {
                BralaRioLog.needInit();
            } else {
                handler.clearUserData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get Context Data
    public static Context getContext() {
        // This method and the payment-method setters below use handler without a null check, so
        // they need init to have run.
        return handler.getContext();
    }

    // Credit Card Payment
    public static void CreditCardPayment(Boolean credit_Card) {
        // Each of these setters persists one payment-method flag through the handler's preference
        // storage.
        handler.storeCreditCardPayment(credit_Card);

    }
    // Debit Card Payment
    public static void DebitCardPayment(boolean debit_Card) {
        handler.storedebitCard(debit_Card);

    }
    // Net Banking Payment
    public static void NetBankingPayment(boolean NetBanking) {
        handler.storeNetBanking(NetBanking);

    }
    // UPI Payment
    public static void UpiPayment(boolean Upi_Payment) {
        handler.storeupiPayment(Upi_Payment);

    }



}
