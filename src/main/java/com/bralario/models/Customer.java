/*
 * Serializable customer with a name, an email and a nested Phone holding the mobile number;
 * OrderData parcels it with writeSerializable, so Phone has to stay Serializable too.
 */
package com.bralario.models;

import java.io.Serializable;

public class Customer implements Serializable {

    private String name;
    private String email;
    private Phone phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Has no setter, so it returns null unless deserialisation filled phone.
     */
    public Phone getPhoneObj() {
        return phone;
    }

    public static class Phone implements Serializable {

        private String mobNumber;

        public String getMobNumber() {
            return mobNumber;
        }

        public void setMobNumber(String mobNumber) {
            this.mobNumber = mobNumber;
        }
    }
}
