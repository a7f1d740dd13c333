/*
 * Formats a card-number field as the user types by putting a space after every four digits. It
 * also caps the field length and the CVV length according to the detected card type. Whenever the
 * first six digits change, it asks ActBralaRio.findCreditorDebit to check the card. cardNoPrev
 * keeps those six digits from one edit to the next, so the check runs once per prefix instead of
 * on every keystroke. Any exception is swallowed, and the length filter on the field is then left
 * as it was.
 */
package com.bralario.core;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

class CardTxtWatcher implements TextWatcher {
    private final ImageView imgCard;
    private EditText edtCard;
    private EditText edtcvv;
    /**
     * Digits only, cut down to the first six after each edit; empty until something is typed.
     */
    private String cardNoPrev = "";
    private String cardNoCurr = "";
    private ActBralaRio context;
    private static final char space = ' ';

    CardTxtWatcher(EditText edtCard, ImageView imgCard, ActBralaRio context, EditText edtcvv) {
        this.edtCard = edtCard;
        this.imgCard = imgCard;
        this.context = context;
        this.edtcvv = edtcvv;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            int maxLen = 25;
            int length = s.length();
            cardNoCurr = s.toString().trim().replace(" ", "");
            // Example: going from "4111 1" to "4111 11" makes cardNoCurr "411111", which differs
            // from the stored "41111", so the check runs; the next digit leaves the first six
            // unchanged and the check is skipped.
            if (cardNoCurr.length() >= 6 && (cardNoPrev.equalsIgnoreCase("") || !cardNoPrev.equals(cardNoCurr.substring(0, 6)))) context.findCreditorDebit(cardNoCurr);
            cardNoPrev = s.toString().trim().replace(" ", "");
            if (cardNoPrev.length() > 6) cardNoPrev = cardNoPrev.substring(0, 6);
            // Lengths 5, 10, 15 and 20 are where a space belongs, so a space left at the end there
            // is removed, for example when the user deletes back to it.
            if (length > 0 && length % 5 == 0) {
                final char c = s.charAt(length - 1);
                if (space == c) {
                    s.delete(length - 1, length);
                }
            }

            // Insert char where needed.
            if (length > 0 && length % 5 == 0) {
                char c = s.charAt(length - 1);
                // Only if its a digit where there should be a space we insert a space
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 5) {
                    s.insert(length - 1, String.valueOf(space));
                }
            }

            if (length == 0) {
                imgCard.setVisibility(View.GONE);
            } else {

                CardValidator.Cards cardType = CardValidator.getCardImage(s.toString());
                CardValidator.Cards fullType = CardValidator.getCardType(s.toString());
                String cardName = fullType == null ? "" : fullType.name;
                if (cardType == null) {
                    imgCard.setVisibility(View.GONE);
                } else {
                    int lastlength = 0;
                    // Amex cards take a four-digit CVV and all other types take three.
                    if (cardName.equalsIgnoreCase("amex")) {
                        edtcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    } else {
                        edtcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    }
                    int[] cardLength = cardType.cardLength;
                    imgCard.setVisibility(View.VISIBLE);
                    imgCard.setImageResource(cardType.image);
                    // The last entry of cardLength sets the cap, with room added for the spaces
                    // between groups.
                    lastlength = cardLength[cardLength.length - 1];
                    int spaces = 0;
                    // Worked values: 16 digits give 3 spaces and a cap of 19; 15 digits give 15 %
                    // 4 = 3 spaces and a cap of 18; 19 digits fall to the last branch, 3 spaces
                    // and a cap of 22.
                    if (lastlength % 4 == 0) {
                        spaces = (lastlength / 4) - 1;
                    } else if (lastlength <= 16) {
                        spaces = (lastlength) % 4;
                    } else {
                        spaces = 3;
                    }
                    lastlength = lastlength + spaces;
                    maxLen = lastlength;
                }
            }

            // The filter is set on every edit, so an empty field or an unknown type falls back to
            // the default of 25 characters.
            edtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});

        } catch (Exception ex) {
        }
    }


}
