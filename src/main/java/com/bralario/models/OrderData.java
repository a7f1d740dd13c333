/*
 * Order request carried between components as a Parcelable: order id, custom colour, whether the
 * customer may edit their details, and the Customer. writeToParcel and the private Parcel
 * constructor must use the same order and types: id and colour as strings, the flag as an int, the
 * customer as Serializable. If they differ, every later value is read from the wrong place.
 */
package com.bralario.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderData implements Parcelable {

    /**
     * Starts empty rather than null, but a null written into a Parcel comes back null.
     */
    private String orderId = "";
    private String customColor;
    private boolean customerEditable;
    private Customer customer;

    public OrderData() {
    }

    private OrderData(Parcel in) {
        orderId = in.readString();
        customColor = in.readString();
        // Any value other than 1 reads as false; writeToParcel only writes 0 or 1.
        customerEditable = in.readInt() == 1;
        // A null customer comes back as null; a Serializable of another type would fail this cast
        // with ClassCastException.
        customer = (Customer) in.readSerializable();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCustomColor(String customColor) {
        this.customColor = customColor;
    }

    public void setCustomerEditable(boolean customerEditable) {
        this.customerEditable = customerEditable;
    }

    public boolean ipisCustomerEditable() {
        return customerEditable;
    }

    /**
     * customer has no setter and is only set when unparcelling, so a newly constructed OrderData
     * returns null here.
     */
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(customColor);
        dest.writeInt(customerEditable ? 1 : 0);
        dest.writeSerializable(customer);
    }

    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel in) {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };
}
