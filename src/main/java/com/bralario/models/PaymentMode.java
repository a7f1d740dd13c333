/*
 * Containers for an order's status, mode, transaction id, amount, currency, customer and merchant,
 * and for which payment modes it allows; ModelData holds an Order as its paymentMode.
 */
package com.bralario.models;

public class PaymentMode {

    public static class Order {
        public String status;
        public String mode;
        public String transactionId;
        public double amount;
        public String currency;
        public Customer customer;
        public Merchant merchant;
        public PaymentModes paymentModes;
    }

    public static class PaymentModes {
        public String intlCards;
        public boolean creditCard;
        public boolean debitCard;
        public boolean netBanking;
        public boolean upi;
    }
}
