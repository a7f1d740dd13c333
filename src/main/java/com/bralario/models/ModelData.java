/*
 * Top-level data shape that groups the order's payment mode, the payment data with its transaction
 * id, the merchant and the bank list; absent parts stay null.
 */
package com.bralario.models;

public class ModelData {

    private PaymentMode.Order paymentMode;
    private PaymentData paymentData;
    private Merchant merchant;
    private BankList bankData;

    public PaymentMode.Order getPaymentMode() {
        return paymentMode;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public BankList getbankData() {
        return bankData;
    }

    public static class PaymentData {
        public String transaction_id;
    }
}
