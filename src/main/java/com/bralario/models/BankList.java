/*
 * Bank list in two parts: top entries with value, label and icon URL, and all entries with value
 * and label only; unset fields stay null.
 */
package com.bralario.models;

import java.util.ArrayList;
import java.util.List;

public class BankList {

    public List<Top> top;
    public ArrayList<All> all;

    public List<Top> getTop() {
        return top;
    }

    public ArrayList<All> getAll() {
        return all;
    }

    public static class Top {
        public String value;
        public String label;
        public String iconUrl;
    }

    public static class All {
        public String value;
        public String label;
    }
}
