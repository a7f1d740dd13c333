/*
 * Shared checkout helpers: null-safe string cleanup, name and email checks, the "bralario.api"
 * address override, progress-bar tinting and the cancel-payment dialog. The one-argument
 * showAlertDialog connects the dialog's Yes to cancelTransaction. That tells the listener from
 * BralaRioPay.getPayListener, if one exists, and finishes the activity. The three static fields
 * are mutable state that all callers share.
 */
package com.bralario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;

import com.bralario.core.BralaRioListener;
import com.bralario.core.BralaRioPay;

public class FUtils {

    public static boolean IPONLYCREDITCARD = false;
    public static int UPI_PAYMENT = 0;
    public static View currentbankline;

    public interface IPBackListener {
        void onBackClicked(String msgType);
    }

    public static String clearNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null becomes empty before trimming, so this never returns null.
     */
    public static String clearWhiteSpace(String value) {
        return clearNull(value).trim();
    }

    public static boolean isInvalidName(String name) {
        // Accepts letters of any script plus space, dot, apostrophe and hyphen, with at least one
        // character after trimming: "O'Neil-Smith" is valid, while "Ana2", a blank name or null is
        // invalid.
        return !clearWhiteSpace(name).matches("[\\p{L} .'-]+");
    }

    public static boolean isInValidEmail(String email) {
        // Null or blank becomes empty, which the pattern rejects, so it counts as invalid.
        return !Patterns.EMAIL_ADDRESS.matcher(clearWhiteSpace(email)).matches();
    }

    // The payment API and card lookup addresses; the "bralario.api" system property (e.g. http://127.0.0.1:8080/)
    // takes the place of their scheme and host.
    public static String apiUrl(String url) {
        String api = System.getProperty("bralario.api");
        return api == null ? url : url.replaceFirst("^https?://[^/]+/", api);
    }

    public static String changeProgressColor(ProgressBar progressBar, String color) {
        // Color.parseColor throws IllegalArgumentException when it does not recognise the colour
        // string.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return color;
    }

    public static AlertDialog showAlertDialog(Activity activity, String msgType, IPBackListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Do you want to cancel this payment?")
                .setPositiveButton("Yes", (d, which) -> listener.onBackClicked(msgType))
                .setNegativeButton("No", null)
                .create();
        // The dialog is already showing when it is returned, so the caller can later close it with
        // dismissDialog.
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Activity activity) {
        return showAlertDialog(activity, "home", msgType -> cancelTransaction(activity));
    }

    public static void cancelTransaction(Activity activity) {
        BralaRioListener payListener = BralaRioPay.getPayListener();
        // The listener hears of the cancel before the activity finishes; if no listener is
        // registered, the activity still finishes.
        if (payListener != null) payListener.onTransactionCancelled();
        activity.finish();
    }

    public static void dismissDialog(AlertDialog dialog) {
        // Does nothing for a null dialog or one that is already hidden.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
