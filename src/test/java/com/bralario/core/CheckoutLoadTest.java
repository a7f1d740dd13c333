/*
 * Checks what the checkout shows once an order loads: the merchant's name and colours, the amount
 * with a rupee sign for INR, the customer details, and the pay modes both the order and the
 * merchant allow. Orders that cannot be paid, and an API that cannot be reached, finish the screen
 * with one error each. An intlCards order skips the mode list, and bad customer data opens the
 * edit form.
 */
package com.bralario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralario.R;

import org.junit.Test;

public class CheckoutLoadTest extends PayRun {

    private static String text(ActBralaRio checkout, int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    private static int visibility(ActBralaRio checkout, int id) {
        return checkout.findViewById(id).getVisibility();
    }

    @Test
    public void checkoutShowsTheOrderTheMerchantAndTheModesBothAllow() {
        order("o1", "live", "creditCard", "netBanking", "upi");
        // Replaces PayRun's merchant m1 with one enabling only credit card, debit card and net
        // banking. The order allows credit card, net banking and UPI, so the list shows the two
        // that both allow.
        api.addMerchant("m1", "Rio Games", "Rio Games Pvt Ltd", "#780991", "#FFFFFF", true, "credit_card", "debit_card", "net_banking");

        ActBralaRio checkout = sendOrder("o1");

        assertEquals("Rio Games Pvt Ltd", text(checkout, R.id.merchant_name_tv));
        assertEquals("\u20B9 250.0", text(checkout, R.id.amount_tv));
        assertEquals("Ana Lima", text(checkout, R.id.custname_tv));
        assertEquals("9876543210", text(checkout, R.id.mobile_num_Tv));
        assertEquals("ana@example.com", text(checkout, R.id.email_tv));
        // The merchant name takes the second colour, #FFFFFF, and the toolbar takes the first,
        // #780991.
        assertEquals(Color.WHITE, ((TextView) checkout.findViewById(R.id.merchant_name_tv)).getCurrentTextColor());
        assertEquals(Color.parseColor("#780991"), ((ColorDrawable) checkout.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(View.GONE, visibility(checkout, R.id.view_progress));
        assertEquals(View.VISIBLE, visibility(checkout, R.id.total_layout));
        assertEquals(View.VISIBLE, visibility(checkout, R.id.powered_bottom));
        RecyclerView modes = checkout.findViewById(R.id.paymode_rv);
        assertEquals(2, modes.getAdapter().getItemCount());
        assertEquals("[Credit Card, Net Banking]", rows(modes, R.id.paymodeTitle_tv).toString());
    }

    @Test
    public void ordersThatCannotBePaidEndInFailure() throws Exception {
        // o2 is marked paid, o3 belongs to another public key and o4 does not exist, and each one
        // finishes the screen at once. The paid order reports "TXN-o2,paid"; the other two report
        // "Invalid order id or public key" with an empty transaction id.
        order("o2", "live", "creditCard").addProperty("status", "paid");
        api.addOrder("o3", "pk_other", "m1", "live", 250.0, "INR", "Ana Lima", "ana@example.com", "9876543210", "upi");

        assertTrue(sendOrder("o2").isFinishing());
        assertTrue(sendOrder("o3").isFinishing());
        assertTrue(sendOrder("o4").isFinishing());
        api.stop();   // the payment API can't be reached: one failure, not a screen that waits for ever
        // The fourth error, from the unreachable API, holds an exception name instead of a fixed
        // message.
        assertTrue(sendOrder("o2").isFinishing());

        assertEquals("[error TXN-o2,paid, error ,Invalid order id or public key, error ,Invalid order id or public key]", heard.subList(0, 3).toString());
        assertTrue(heard.toString(), heard.size() == 4 && heard.get(3).contains("Exception"));
    }

    @Test
    public void internationalCardsGoStraightToTheCreditCardForm() {
        // With intlCards among the modes, the mode list is hidden and the credit card form and Pay
        // button show directly, titled "Credit Card".
        order("o5", "live", "creditCard", "debitCard", "intlCards");

        ActBralaRio checkout = sendOrder("o5");

        assertEquals(View.GONE, visibility(checkout, R.id.paymode_rv));
        assertEquals(View.VISIBLE, visibility(checkout, R.id.credit_card_layout));
        assertEquals(View.VISIBLE, visibility(checkout, R.id.paybtn));
        assertEquals("Credit Card", text(checkout, R.id.paymodeTitle_tv));
    }

    @Test
    public void invalidCustomerDataOpensTheEditForm() {
        // "ana.example.com" has no @ and "98765" has five digits. The edit form opens with these
        // values as received and the summary hidden.
        api.addOrder("o6", "pk_live_1", "m1", "live", 250.0, "INR", "Ana Lima", "ana.example.com", "98765", "upi");

        ActBralaRio checkout = sendOrder("o6");

        assertEquals(View.VISIBLE, visibility(checkout, R.id.customerEditayout));
        assertEquals(View.GONE, visibility(checkout, R.id.total_Layout));
        assertEquals("ana.example.com", text(checkout, R.id.emailEditText));
        assertEquals("98765", text(checkout, R.id.numberEditText));
    }
}
