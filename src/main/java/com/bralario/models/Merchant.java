/*
 * Merchant record with an id, business and merchant names, branding settings and on/off
 * payment-mode flags. The private fields have no setters, so only deserialisation fills them. A
 * missing part stays null.
 */
package com.bralario.models;

public class Merchant {

    public String id;
    private Name business;
    private Name merchantName;
    private Settings settings;
    private Payment_modes payment_modes;

    public Name getBusiness() {
        return business;
    }

    public Name getMerchantName() {
        return merchantName;
    }

    public Settings getSettings() {
        return settings;
    }

    public Payment_modes getPayment_modes() {
        return payment_modes;
    }

    public static class Name {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * is_bralario_branding is a primitive, so it reads false when the data leaves it out.
     */
    public static class Settings {
        public Branding branding;
        public boolean is_bralario_branding;
    }

    public static class Branding {
        public String text_color;
        public String theme_color;
    }

    /**
     * All flags are primitives defaulting to false, so a mode missing from the data counts as off;
     * upiIntent is read through isUpiIntent, not a get-prefixed getter.
     */
    public static class Payment_modes {
        private boolean credit_card;
        private boolean debit_card;
        private boolean net_banking;
        private boolean upi;
        private boolean upiIntent;

        public boolean getCredit_card() {
            return credit_card;
        }

        public boolean getDebit_card() {
            return debit_card;
        }

        public boolean getNet_banking() {
            return net_banking;
        }

        public boolean getUpi() {
            return upi;
        }

        public boolean isUpiIntent() {
            return upiIntent;
        }
    }
}
