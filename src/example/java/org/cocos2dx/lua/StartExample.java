package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralario.R;
import com.bralario.core.ActBralaRio;
import com.bralario.stub.PayApiServer;

import org.cocos2dx.thirdparty.ThirdPay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start, as the game's host runs it, under Robolectric: the payment API stand-in with one merchant and one
// order, then AppActivity, and the calls the game's Lua code makes. Prints what the checkout screen shows.
// Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        PayApiServer api = new PayApiServer();
        // The property must be set before any client is built, because FUtils.apiUrl reads it on
        // every call and swaps the scheme and host of each API address for this one.
        System.setProperty("bralario.api", api.start());
        api.addMerchant("m1", "Rio Games", "Rio Games Pvt Ltd", "#780991", "#FFFFFF", true,
                "credit_card", "debit_card", "net_banking", "upi");
        // Order o1 belongs to merchant m1 and to key pk_live_1, the same key passed to
        // initBralaRioWithPublicKey below, for 250.0 INR.
        api.addOrder("o1", "pk_live_1", "m1", "live", 250.0, "INR", "Ana Lima", "ana@example.com", "9876543210",
                "creditCard", "debitCard", "netBanking", "upi");

        // setup() runs onCreate, so ThirdPay.init has been given this activity before the ThirdPay
        // calls below.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ThirdPay.getInstance().initBralaRioWithPublicKey("pk_live_1", false);
        ThirdPay.getInstance().SendIPPOOrder("o1", "#780991", false, new ThirdPay.OnPayListener() {
            public void onComplete(ThirdPay.PayEnum enPay, int i, String msg) { System.out.println("paid " + msg); }
            public void onCancel(ThirdPay.PayEnum enPay) { System.out.println("cancelled"); }
            public void onError(ThirdPay.PayEnum enPay, String msg) { System.out.println("error " + msg); }
        });

        // Robolectric records started activities instead of launching them, so the checkout is
        // built by hand from the intent the order call produced.
        Intent opened = shadowOf(game).getNextStartedActivity();
        ActBralaRio checkout = Robolectric.buildActivity(ActBralaRio.class, opened).setup().get();
        View form = checkout.findViewById(R.id.total_layout);
        // Polls up to 500 times, 10 ms apart (about 5 s), letting API replies posted to the main
        // looper run, until the total form is visible or the checkout is finishing.
        for (int i = 0; i < 500 && form.getVisibility() != View.VISIBLE && !checkout.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs any tasks still queued on the main looper after the loop ends.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = checkout.getWindow().getDecorView();
        System.out.println("merchant: " + text(screen, R.id.merchant_name_tv));
        System.out.println("amount:   " + text(screen, R.id.amount_tv));
        System.out.println("customer: " + text(screen, R.id.custname_tv) + ", " + text(screen, R.id.mobile_num_Tv)
                + ", " + text(screen, R.id.email_tv));
        RecyclerView modes = checkout.findViewById(R.id.paymode_rv);
        RecyclerView.Adapter adapter = modes.getAdapter();
        // Each row is created and bound straight through the adapter, with view type 0 for every
        // row, so no layout pass is needed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(modes, 0);
            adapter.bindViewHolder(row, i);
            System.out.println("pay by:   " + text(row.itemView, R.id.paymodeTitle_tv));
        }
        api.stop();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
