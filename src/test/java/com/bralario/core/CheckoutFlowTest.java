/*
 * Follows a checkout past the summary screen. Paying by card in live mode loads the API's payment
 * page, whose JavaScript bridge "Android" reports the result to the game's listener. Test mode
 * shows a success screen instead. Back steps through the web view, the form and home. The customer
 * edit form validates and replaces the shown details. Results are checked through PayRun's heard
 * list, which records each OnPayListener call as text.
 */
package com.bralario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.bralario.R;
import com.bralario.models.OrderData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CheckoutFlowTest extends PayRun {

    /**
     * payByCard fills the form and submits it; cardFilled stops before Pay, so a test can change
     * conditions first, such as stopping the API.
     */
    private ActBralaRio payByCard(String orderId, String cardNumber) {
        ActBralaRio checkout = cardFilled(orderId, cardNumber);
        click(checkout, R.id.paybtn);
        return checkout;
    }

    private ActBralaRio cardFilled(String orderId, String cardNumber) {
        ActBralaRio checkout = sendOrder(orderId);
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, "Credit Card");
        type(checkout, R.id.edt_c_no, cardNumber);
        // The fixed expiry 12/2030, CVV 123 and holder name are valid for every card used here.
        type(checkout, R.id.edt_c_expiry, "122030");
        type(checkout, R.id.edt_cvv, "123");
        type(checkout, R.id.edt_f_name, "Ana Lima");
        return checkout;
    }

    // live mode: the pay process answer loads the payment page
    private ActBralaRio payByCardToThePage(String orderId) {
        ActBralaRio checkout = payByCard(orderId, "4111111111111111");
        // The pay answer posts data into the web view; pageFinished then fires onPageFinished on
        // the web view's client.
        await(() -> shadowOf((WebView) checkout.findViewById(R.id.web_view)).getLastLoadData() != null);
        pageFinished(checkout);
        return checkout;
    }

    private static int visibility(ActBralaRio checkout, int id) {
        return checkout.findViewById(id).getVisibility();
    }

    private static void answerDialogYes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Presses Yes on the latest AlertDialog and drains the looper so its click handler runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void livePayPageReportsTheResultThroughItsBridge() {
        order("o1", "live", "creditCard");
        ActBralaRio checkout = payByCardToThePage("o1");
        WebView web = checkout.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, visibility(checkout, R.id.total_layout));
        // File access and universal access from file URLs are both off in the payment web view.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        ActBralaRio.WebAppInterface page = (ActBralaRio.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The bridge is heard only while the page started is the API's own payment page. After
        // onPageStarted with another host, both calls are dropped and the activity keeps running.
        client.onPageStarted(web, "https://bank.example/acs", null);   // a page the payment led to is not heard
        page.onPaymentSuccess("TXN-o1");
        page.onPaymentFailure("TXN-o1", "Failure");
        assertFalse(checkout.isFinishing());
        // bralario.api is the base URL PayRun set, so this is the API's pay/o1 page.
        client.onPageStarted(web, System.getProperty("bralario.api") + "pay/o1", null);   // the API's payment page
        page.onPaymentSuccess("TXN-o1");
        page.onPaymentPending("TXN-o1", "Pending");
        page.onPaymentFailure("TXN-o1", "Failure");

        // On the API page, success reports "complete TXN-o1" and finishes the activity. The later
        // pending and failure calls still reach the listener, each as an error with its status
        // after a comma.
        assertTrue(checkout.isFinishing());
        assertEquals("[complete TXN-o1, error TXN-o1,Pending, error TXN-o1,Failure]", heard.toString());
    }

    @Test
    public void payAnswerWithOnlyAMessageOrNoAnswerEndsInFailure() throws Exception {
        order("o2", "live", "creditCard");
        // A 10-digit number makes the API answer with only a message, which the listener gets as
        // "error ," with an empty transaction id.
        ActBralaRio checkout = payByCard("o2", "4111111111");   // too short for the API
        await(checkout::isFinishing);
        order("o7", "live", "creditCard");
        ActBralaRio unanswered = cardFilled("o7", "4111111111111111");
        // With the API stopped, Pay gets no answer. The listener hears one error whose text holds
        // an exception name, and the screen finishes instead of waiting.
        api.stop();
        click(unanswered, R.id.paybtn);
        await(unanswered::isFinishing);

        assertEquals("error ,Invalid card number", heard.get(0));
        assertTrue(heard.toString(), heard.size() == 2 && heard.get(1).contains("Exception"));
    }

    @Test
    public void testModePayAsksTheTestAddressWhichAnswersUnpaidUnlessMarkedPaid() {
        // Test-mode orders in AED show the currency code before the amount, "AED 12.5".
        api.addOrder("o3", "pk_live_1", "m1", "test", 12.5, "AED", "Ana Lima", "ana@example.com", "9876543210", "creditCard");
        api.addOrder("o4", "pk_live_1", "m1", "test", 12.5, "AED", "Ana Lima", "ana@example.com", "9876543210", "creditCard");
        api.markPaid("o4");

        ActBralaRio unpaid = payByCard("o3", "4111111111111111");
        assertEquals("AED 12.5", ((TextView) unpaid.findViewById(R.id.amount_tv)).getText().toString());
        // Test mode swaps center_layout for the success screen. Its button gives "error
        // TXN-o3,Failure" for the unpaid o3 and "complete TXN-o4" for o4, which was marked paid.
        assertEquals(View.VISIBLE, visibility(unpaid, R.id.test_mode_success_screen));
        assertEquals(View.GONE, visibility(unpaid, R.id.center_layout));
        click(unpaid, R.id.test_success_btn);
        await(unpaid::isFinishing);

        ActBralaRio paid = payByCard("o4", "4111111111111111");
        click(paid, R.id.test_success_btn);
        await(paid::isFinishing);

        assertEquals("[error TXN-o3,Failure, complete TXN-o4]", heard.toString());
    }

    @Test
    public void backLeavesEachScreenAsItShould() {
        order("o5", "live", "creditCard");
        ActBralaRio checkout = payByCardToThePage("o5");
        WebView web = checkout.findViewById(R.id.web_view);
        // Back from the web view asks first, and Yes hides it. Back from a form returns to the
        // modes without asking. Back on home asks again, and Yes gives a single "cancel".
        checkout.onBackPressed();   // web view: yes hides it
        answerDialogYes();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, visibility(checkout, R.id.total_layout));

        checkout.onBackPressed();   // a payment form: back to the modes
        assertEquals(View.VISIBLE, visibility(checkout, R.id.paymode_rv));
        assertEquals(View.GONE, visibility(checkout, R.id.paybtn));
        assertEquals(View.GONE, visibility(checkout, R.id.paymentmode_layout));

        checkout.onBackPressed();   // home: yes cancels the payment
        answerDialogYes();
        assertTrue(checkout.isFinishing());
        assertEquals("[cancel]", heard.toString());
    }

    @Test
    public void editCustomerChecksAndReplacesTheShownValues() {
        order("o6", "live", "creditCard");
        // An OrderData holding only an id and customerEditable goes through
        // BralaRioPay.makePayment instead of sendOrder, so the started Intent is taken from the
        // game here.
        OrderData editable = new OrderData();
        editable.setOrderId("o6");
        editable.setCustomerEditable(true);
        BralaRioPay.makePayment(editable);
        Intent opened = shadowOf(game).getNextStartedActivity();
        ActBralaRio checkout = open(opened);

        // edit_tv opens the edit form filled with the order's customer details.
        click(checkout, R.id.edit_tv);
        assertEquals(View.VISIBLE, visibility(checkout, R.id.customerEditayout));
        assertEquals("Ana Lima", ((EditText) checkout.findViewById(R.id.firstNameEditText)).getText().toString());
        // Each case breaks one field and expects its toast: an empty name, an email with no
        // domain, a nine-digit mobile.
        String[][] cases = {
                {"", "ana@example.com", "9876543210", "Please enter a valid name"},
                {"Ana Souza", "ana@", "9876543210", "Please enter a valid email"},
                {"Ana Souza", "ana@example.com", "987654321", "Please enter a valid mobile number"},
        };
        for (String[] c : cases) {
            ((EditText) checkout.findViewById(R.id.firstNameEditText)).setText(c[0]);
            ((EditText) checkout.findViewById(R.id.emailEditText)).setText(c[1]);
            ((EditText) checkout.findViewById(R.id.numberEditText)).setText(c[2]);
            click(checkout, R.id.confirmCustEdit);
            assertEquals(c[3], toast());
        }
        ((EditText) checkout.findViewById(R.id.numberEditText)).setText("9123456780");
        click(checkout, R.id.confirmCustEdit);

        assertEquals("Ana Souza", ((TextView) checkout.findViewById(R.id.custname_tv)).getText().toString());
        assertEquals("9123456780", ((TextView) checkout.findViewById(R.id.mobile_num_Tv)).getText().toString());
        assertEquals(View.VISIBLE, visibility(checkout, R.id.total_Layout));
        assertEquals(View.GONE, visibility(checkout, R.id.customerEditayout));
    }
}
