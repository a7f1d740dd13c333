/*
 * Checks the checkout's card form. As digits are typed one at a time, the number is grouped in
 * fours, the expiry gains a slash, and the brand icon and CVV length follow the prefix. A BIN
 * lookup against the API sets the card type. Pay then either posts the payment form into the web
 * view or refuses with a toast naming one problem, including a credit card used as debit or a
 * debit card used as credit.
 */
package com.bralario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralario.R;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;

public class CardPayTest extends PayRun {

    // the card type that the BIN lookup set, once its answer is in
    private static void awaitCardType(ActBralaRio checkout, String type) {
        // mcardType is private to ActBralaRio and is set when the BIN answer arrives on another
        // thread, so each poll reads it by reflection until it equals the expected type.
        await(() -> {
            try {
                Field cardType = ActBralaRio.class.getDeclaredField("mcardType");
                cardType.setAccessible(true);
                return type.equals(cardType.get(checkout));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * All four fields are cleared first because type only appends, and the same form is reused
     * from case to case.
     */
    private static void fillCard(ActBralaRio checkout, String number, String expiry, String cvv, String name) {
        for (int id : new int[]{R.id.edt_c_no, R.id.edt_c_expiry, R.id.edt_cvv, R.id.edt_f_name})
            ((EditText) checkout.findViewById(id)).setText("");
        type(checkout, R.id.edt_c_no, number);
        type(checkout, R.id.edt_c_expiry, expiry);
        type(checkout, R.id.edt_cvv, cvv);
        type(checkout, R.id.edt_f_name, name);
    }

    @Test
    public void cardNumberIsSpacedBrandedAndLookedUpAsTyped() {
        order("o1", "live", "creditCard", "debitCard");
        // Prefix 4111 is registered as a credit BIN, so the lookup agrees with the chosen Credit
        // Card mode.
        api.addBin("4111", "credit");
        ActBralaRio checkout = sendOrder("o1");
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, "Credit Card");

        // The expiry is typed as MMYYYY digits: "122030" shows as "12/2030".
        fillCard(checkout, "4111111111111111", "122030", "123", "Ana Lima");
        EditText number = checkout.findViewById(R.id.edt_c_no);
        ImageView brand = checkout.findViewById(R.id.img_card);
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertEquals("12/2030", ((EditText) checkout.findViewById(R.id.edt_c_expiry)).getText().toString());
        assertEquals(R.drawable.cd_visa, shadowOf(brand.getDrawable()).getCreatedFromResId());
        awaitCardType(checkout, "credit");

        click(checkout, R.id.paybtn);
        WebView web = checkout.findViewById(R.id.web_view);
        await(() -> shadowOf(web).getLastLoadData() != null);
        // The posted form carries the order id as JSON, "order_id":"o1".
        assertTrue(shadowOf(web).getLastLoadData().data.contains("\"order_id\":\"o1\""));

        number.setText("");
        // Typing an Amex number after clearing the field switches the icon to cd_amex and the CVV
        // length filter to 4.
        type(checkout, R.id.edt_c_no, "378282246310005");
        assertEquals(R.drawable.cd_amex, shadowOf(brand.getDrawable()).getCreatedFromResId());
        InputFilter cvvLength = ((EditText) checkout.findViewById(R.id.edt_cvv)).getFilters()[0];
        assertEquals(4, ((InputFilter.LengthFilter) cvvLength).getMax());
    }

    @Test
    public void payRefusesIncompleteOrMismatchedCards() {
        order("o2", "live", "creditCard", "debitCard");
        api.addBin("5105", "debit");
        api.addBin("4111", "credit");
        ActBralaRio checkout = sendOrder("o2");
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, "Credit Card");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Builds last month as a two-digit month followed by the four-digit year. Calendar.add
        // rolls January back into December of the year before, so this is always a past but
        // well-formed expiry.
        String past = String.format("%02d%d", lastMonth.get(Calendar.MONTH) + 1, lastMonth.get(Calendar.YEAR));

        // Each case holds number, expiry, CVV, name and the expected toast, and breaks one field.
        // Month 13, last month and the four-digit "1230" all give the expiry message; a two-digit
        // CVV fails for a Visa.
        String[][] cases = {
                {"", "122030", "123", "Ana Lima", "Please enter the card number"},
                {"4111111111111111", "132030", "123", "Ana Lima", "Please enter a valid expiry date"},
                {"4111111111111111", past, "123", "Ana Lima", "Please enter a valid expiry date"},
                {"4111111111111111", "1230", "123", "Ana Lima", "Please enter a valid expiry date"},
                {"4111111111111111", "122030", "12", "Ana Lima", "Please enter a valid CVV"},
                {"4111111111111111", "122030", "123", "", "Please enter the card holder name"},
        };
        for (String[] c : cases) {
            fillCard(checkout, c[0], c[1], c[2], c[3]);
            click(checkout, R.id.paybtn);
            assertEquals(String.join("|", c), c[4], toast());
        }

        // 5105 is registered as debit, so Pay in Credit Card mode refuses it. The test waits for
        // the lookup first so the toast does not depend on timing.
        fillCard(checkout, "5105105105105100", "122030", "123", "Ana Lima");
        awaitCardType(checkout, "debit");
        click(checkout, R.id.paybtn);
        assertEquals("This is not a credit card", toast());

        checkout.onBackPressed();
        choose(checkout, R.id.paymode_rv, R.id.paymodeTitle_tv, "Debit Card");
        fillCard(checkout, "4111111111111111", "122030", "123", "Ana Lima");
        awaitCardType(checkout, "credit");
        click(checkout, R.id.paybtn);
        assertEquals("This is not a debit card", toast());
        // After a refused Pay the summary stays visible, since no page was opened.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.total_layout).getVisibility());
    }
}
