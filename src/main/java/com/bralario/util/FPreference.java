/*
 * Persists the merchant public key, the order id and four payment-option flags in the app's
 * default SharedPreferences, reached through the context from BralaRioPay. One editor is created
 * in the constructor and reused by every setter. Each setter calls apply, so its write is
 * committed asynchronously right away. Getters read values back through FUtils.clearNull with an
 * empty-string default.
 */
package com.bralario.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralario.core.BralaRioPay;

public class FPreference {

    private SharedPreferences preference;
    private SharedPreferences.Editor editor;

    private static final String PUBLIC_KEY = "key_foloosi_merchant";
    private static final String ORDER_ID = "orderid_bralario";
    private static final String CREDIT_CARD = "credit_card";
    private static final String DEBIT_CARD = "debit_card";
    private static final String NET_BANKING = "net_banking";
    private static final String UPI = "upi_option";

    public FPreference() {
        preference = PreferenceManager.getDefaultSharedPreferences(BralaRioPay.getContext());
        editor = preference.edit();
        editor.apply();
    }

    private void storeString(String key,String val){
        editor.putString(key,val);
        editor.apply();
    }
    /**
     * putBoolean takes a primitive, so passing a null Boolean here throws a NullPointerException
     * on unboxing.
     */
    private void storeBoolean(String key, Boolean val){
        editor.putBoolean(key,val);
        editor.apply();
    }

    /**
     * Clears the whole default preferences file, not only the keys defined in this class.
     */
    public void clearAll(){
        editor.clear();
        editor.apply();
    }
    public void setPublicKey(String publicKey) {
        storeString(PUBLIC_KEY,publicKey);
    }

    public void setOrderID(String orderID) {
        storeString(ORDER_ID,orderID);
    }

    public String getOrderId() {
        return getString(ORDER_ID);
    }

    public String getPublicKey() {
        return getString(PUBLIC_KEY);
    }

    public void storeCreditCard(Boolean mIsCreditCard) {
        storeBoolean(CREDIT_CARD, mIsCreditCard);
    }

    public void storedebitCard(Boolean mIsDebitCard) {
        storeBoolean(DEBIT_CARD, mIsDebitCard);
    }

    public void storeNetBanking(Boolean mIsNetBanking) {
        storeBoolean(NET_BANKING, mIsNetBanking);
    }
    public void storeUpiPayment(Boolean mIsUPIpayment) {
        storeBoolean(UPI, mIsUPIpayment);
    }

    /**
     * A missing key reads as the empty string before it is passed to clearNull.
     */
    private String getString(String key){
        return FUtils.clearNull(preference.getString(key, ""));
    }
}
