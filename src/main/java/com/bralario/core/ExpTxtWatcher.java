/*
 * TextWatcher chosen by etname: for an expiry field it keeps the input in MM/ form and moves focus
 * when the field is complete; for the other field it just moves focus at four characters.
 */
package com.bralario.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

class ExpTxtWatcher  implements TextWatcher {
    EditText nextEdt;
    private static final char slash = '/';
    String etname;
    public ExpTxtWatcher(EditText nextEdt, String etname) {
        this.nextEdt = nextEdt;
        this.etname = etname;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            int len = editable.length();
            if (etname.equalsIgnoreCase("gotocvv")) {
                char endChar = editable.charAt(len - 1);

                // At 3 characters a trailing slash is removed, and a trailing digit gets a slash
                // inserted before it, so 123 becomes 12/3; the split check stops a second slash.
                // Both edits re-enter this method.
                if (len > 0 && len % 3 == 0 && slash == endChar) {
                    editable.delete(len - 1, len);
                }

                if (len > 0 && len % 3 == 0 && Character.isDigit(endChar)) {
                    if (TextUtils.split(editable.toString(), String.valueOf(slash)).length <= 1)
                        editable.insert(len - 1, String.valueOf(slash));
                }
                // Seven characters (a two-digit month, a slash and four digits) complete the field
                // and move focus to nextEdt.
                if (len==7)
                {
                    nextEdt.requestFocus();
                }

            } else if (etname.equalsIgnoreCase("gotoname")) {
                if (len==4) {
                    nextEdt.requestFocus();
                }
            }
        }catch (Exception e)
        {

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
