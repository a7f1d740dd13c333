/*
 * Drives the checkout's net banking and UPI modes end to end through PayRun. Each test adds banks
 * or a UPI app the package manager can resolve, then opens order "o1", which allows credit card,
 * net banking and UPI. It picks a mode from the mode list and checks what Pay does. Net banking
 * loads a payment URL in the web view with the bank code as its query. UPI hands an ACTION_VIEW
 * intent to the installed app for its result, or posts a form for a typed UPI ID. The app's
 * answers come back through receiveResult and are judged by whether the web view is hidden again.
 */
package com.bralario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralario.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BankAndUpiPayTest extends PayRun {

    /**
     * The mode name must match a row's paymodeTitle_tv text exactly, or choose throws "no row".
     */
    private ActBralaRio openWithMode(String mode) {
        order("o1", "live", "creditCard", "netBanking", "upi");
        ActBralaRio checkout = sendOrder("o1");
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, mode);
        return checkout;
    }

    private static String loadedUrl(ActBralaRio checkout) {
        WebView web = checkout.findViewById(R.id.web_view);
        // The URL is loaded only after the API answers on another thread, so the main looper is
        // pumped until the shadow records one.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void netBankingPaysWithTheFirstTopBank() {
        // Both banks carry logo URLs, and without a chosen bank Pay takes HDFC, the one added
        // first, giving bank=HDFC.
        api.addBank("HDFC", "HDFC Bank", "http://127.0.0.1:9/hdfc.png");
        api.addBank("SBIN", "State Bank of India", "http://127.0.0.1:9/sbin.png");
        ActBralaRio checkout = openWithMode("Net Banking");

        click(checkout, R.id.paybtn);

        // The first loadedUrl call is only the failure message; the second is the value checked.
        assertTrue(loadedUrl(checkout), loadedUrl(checkout).endsWith("/pay/o1?bank=HDFC"));
    }

    @Test
    public void bankSheetListsSearchesAndChoosesABank() {
        api.addBank("HDFC", "HDFC Bank", null);
        api.addBank("SBIN", "State Bank of India", null);
        api.addBank("ICIC", "ICICI Bank", null);
        ActBralaRio checkout = openWithMode("Net Banking");
        // With these banks, whose logo URLs are null, Pay with no bank chosen shows a toast
        // instead of loading a page.
        click(checkout, R.id.paybtn);
        assertEquals("Please select a bank", toast());

        click(checkout, R.id.bank_name_et);
        // The bank list opens as a DialogFragment tagged "bank_list"; idle lets its RecyclerView
        // bind its rows before they are counted.
        DialogFragment sheet = (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("bank_list");
        RecyclerView banks = sheet.getView().findViewById(R.id.list_view);
        idle();
        assertEquals(3, banks.getAdapter().getItemCount());
        EditText search = sheet.getView().findViewById(R.id.bank_search_et);
        // A search with no match toasts "No Bank Available"; the lowercase "state" still matches
        // "State Bank of India" and leaves one row.
        search.setText("zzz");
        assertEquals("No Bank Available", toast());
        search.setText("state");
        idle();
        assertEquals(1, banks.getAdapter().getItemCount());
        InputMethodManager keyboard = (InputMethodManager) checkout.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());   // stays up while a few banks match
        // Clicking the one remaining row fills bank_name_et and dismisses the sheet, so the next
        // Pay sends the code SBIN.
        banks.getChildAt(0).performClick();
        idle();

        assertEquals("State Bank of India", ((EditText) checkout.findViewById(R.id.bank_name_et)).getText().toString());
        assertTrue(checkout.getSupportFragmentManager().findFragmentByTag("bank_list") == null);
        click(checkout, R.id.paybtn);
        assertTrue(loadedUrl(checkout).endsWith("/pay/o1?bank=SBIN"));
    }

    // the underline of a row whose view the list reuses for another bank or app
    private static int underline(RecyclerView list, int reusedFor) {
        // Rebinds the holder of the first visible row to another adapter position, as RecyclerView
        // does when it recycles a view, then reads the btm_line background colour.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(row, reusedFor);
        return ((ColorDrawable) row.itemView.findViewById(R.id.btm_line).getBackground()).getColor();
    }

    /**
     * Position 0 is the chosen item at first, so rebinding row 0's view to position 1 must clear
     * the underline to transparent. Rebinding it back to 0 must restore #780991, the merchant
     * colour PayRun registers. The same check then runs on the UPI app grid.
     */
    @Test
    public void reusedRowsUnderlineOnlyTheChosenBankOrApp() {
        installUpiApp();
        api.addBank("HDFC", "HDFC Bank", "http://127.0.0.1:9/hdfc.png");
        api.addBank("SBIN", "State Bank of India", "http://127.0.0.1:9/sbin.png");
        ActBralaRio checkout = openWithMode("Net Banking");
        RecyclerView grid = checkout.findViewById(R.id.bankrecyclerview);
        assertEquals(Color.TRANSPARENT, underline(grid, 1));
        assertEquals(Color.parseColor("#780991"), underline(grid, 0));

        // Back from a payment form returns to the mode list, so UPI can be chosen on the same
        // screen.
        checkout.onBackPressed();
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, "UPI");
        RecyclerView apps = checkout.findViewById(R.id.apprecyclerview);
        assertEquals(Color.TRANSPARENT, underline(apps, 1));
        assertEquals(Color.parseColor("#780991"), underline(apps, 0));
    }

    private void installUpiApp() {
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = "RioPay";
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.riopay";
        app.activityInfo.name = "com.example.riopay.PayActivity";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.example.riopay";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);
    }

    // the UPI app the checkout started for its result (the started list also holds the checkout's own start)
    private static Intent awaitUpiApp(ActBralaRio checkout) {
        // A one-element array lets the lambda keep the intent it finds. Each poll takes the next
        // started-for-result entry and skips any that is not ACTION_VIEW.
        Intent[] upi = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(checkout).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_VIEW.equals(next.intent.getAction())) upi[0] = next.intent;
            return upi[0] != null;
        });
        return upi[0];
    }

    @Test
    public void upiAppPaysThroughTheIntentTheApiGives() {
        installUpiApp();
        ActBralaRio checkout = openWithMode("UPI");
        // The installed app's row comes first, then the fixed "UPI ID" row.
        assertEquals("[RioPay, UPI ID]", rows(checkout.findViewById(R.id.apprecyclerview), R.id.upiappnameTv).toString());

        click(checkout, R.id.paybtn);
        Intent upi = awaitUpiApp(checkout);
        assertEquals("com.example.riopay", upi.getPackage());
        // The UPI link is aimed at the app's package, and its data carries the amount 250.0 and
        // the reference TXN-o1 of order o1.
        assertEquals("upi://pay?pa=payee@examplebank&pn=Rio%20Games&tr=TXN-o1&am=250.0&cu=INR", upi.getDataString());

        // PayRun's pageFinished fires onPageFinished on the web view's client before the app's
        // result is delivered.
        pageFinished(checkout);
        // A FAILURE status hides the web view and brings the order summary back, so another mode
        // can be tried.
        shadowOf(checkout).receiveResult(upi, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=1&Status=FAILURE"));
        idle();
        assertEquals(View.GONE, checkout.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.total_layout).getVisibility());
    }

    @Test
    public void upiResultsAreParsedAsTheAppAnswers() {
        installUpiApp();
        ActBralaRio checkout = openWithMode("UPI");
        click(checkout, R.id.paybtn);
        Intent upi = awaitUpiApp(checkout);
        // Each row holds the result code, the app's response extra (or no data) and the web view
        // visibility expected after it. Only a SUCCESS status with the matching txnRef keeps the
        // page showing; a failure, missing data or a cancel hides it.
        Object[][] answers = {
                {Activity.RESULT_OK, "txnId=1&responseCode=00&Status=SUCCESS&txnRef=TXN-o1", View.VISIBLE},
                {Activity.RESULT_OK, "Status=FAILURE&txnRef=TXN-o1", View.GONE},
                {Activity.RESULT_OK, null, View.GONE},
                {Activity.RESULT_CANCELED, null, View.GONE},
        };
        for (Object[] answer : answers) {
            pageFinished(checkout);
            // A null answer sends no data Intent at all, rather than an Intent without the extra.
            Intent data = answer[1] == null ? null : new Intent().putExtra("response", (String) answer[1]);
            shadowOf(checkout).receiveResult(upi, (Integer) answer[0], data);
            idle();
            // String.valueOf turns a null answer into "null" for the failure message.
            assertEquals(String.valueOf(answer[1]), answer[2], checkout.findViewById(R.id.web_view).getVisibility());
        }
    }

    @Test
    public void upiIdMustBeAValidVpa() {
        ActBralaRio checkout = openWithMode("UPI");
        // The "UPI ID" row is listed even with no UPI app installed, and choosing it shows
        // other_upi_layout.
        choose(checkout, R.id.apprecyclerview, R.id.upiappnameTv, "UPI ID");
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.other_upi_layout).getVisibility());

        // "ana@1" is refused as a UPI ID. "ana.lima@okbank" passes, and Pay then posts data into
        // the web view (getLastLoadData) rather than loading a URL.
        type(checkout, R.id.edt_upi, "ana@1");
        click(checkout, R.id.paybtn);
        assertEquals("Please enter a valid UPI ID", toast());

        ((EditText) checkout.findViewById(R.id.edt_upi)).setText("ana.lima@okbank");
        click(checkout, R.id.paybtn);
        WebView web = checkout.findViewById(R.id.web_view);
        await(() -> shadowOf(web).getLastLoadData() != null);
    }
}
