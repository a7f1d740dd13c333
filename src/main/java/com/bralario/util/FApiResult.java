/*
 * Holds a parsed API response; it counts as successful only when the data field was filled, and
 * otherwise message carries the error text.
 */
package com.bralario.util;

import com.bralario.models.ModelData;

public class FApiResult {
    public ModelData getData() {
        return data;
    }

    private ModelData data;
    private String  message;

    public boolean isSuccess(){
        return data!= null;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
