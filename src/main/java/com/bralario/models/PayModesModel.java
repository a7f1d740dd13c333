/*
 * Immutable value made of a title, a description, a mode string and an int image, set once in the
 * constructor and read through getters.
 */
package com.bralario.models;

public class PayModesModel {

    private final String title;
    private final String desc;
    private final String mode;
    private final int modetypeimage;

    public PayModesModel(String title, String desc, String mode, int image) {
        this.title = title;
        this.desc = desc;
        this.mode = mode;
        this.modetypeimage = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getMode() {
        return mode;
    }

    public int getModetypeimage() {
        return modetypeimage;
    }
}
