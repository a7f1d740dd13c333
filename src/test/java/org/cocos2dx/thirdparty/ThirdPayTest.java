/*
 * Checks the ThirdPay bridge between the game and the BralaRio SDK: initialising with a public
 * key, opening the checkout for an order, and turning the SDK's transaction callbacks into calls
 * on the game's pay listener. It also checks the SDK's own guards: bad init arguments, payments
 * made before init or with no order, and which stored data clearUserData drops. The game activity,
 * payListener and heard come from the PayRun base class.
 */
package org.cocos2dx.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bralario.core.ActBralaRio;
import com.bralario.core.BralaRioListener;
import com.bralario.core.BralaRioPay;
import com.bralario.core.PayRun;
import com.bralario.models.OrderData;
import com.bralario.util.FPreference;

import org.junit.Test;

public class ThirdPayTest extends PayRun {

    @Test
    public void initStoresTheKeyAndTheSdkCallbacksReachTheGame() {
        ThirdPay.getInstance().init(game);   // the game starts again: the SDK is set up anew
        assertTrue(ThirdPay.getInstance().initBralaRioWithPublicKey("pk_live_2", true));
        // A fresh FPreference reads the key back, so init stored it.
        assertEquals("pk_live_2", new FPreference().getPublicKey());

        // An empty order id opens no checkout, but the listener is still handed to the SDK, as the
        // calls below show.
        ThirdPay.getInstance().SendIPPOOrder("", "#ff0000", false, payListener);
        BralaRioListener sdk = BralaRioPay.getPayListener();
        sdk.onTransactionSuccess("TXN-1");
        sdk.onTransactionFailure("Failure", "TXN-2");
        sdk.onTransactionPending("TXN-3", "Pending");
        sdk.onTransactionCancelled();

        // Failure yields the transaction id and then the message, and pending yields the id and
        // then the status.
        assertEquals("[complete TXN-1, error TXN-2,Failure, error TXN-3,Pending, cancel]", heard.toString());
    }

    @Test
    public void sendOrderOpensTheCheckoutWithTheOrder() {
        ThirdPay.getInstance().SendIPPOOrder("o1", "#ff0000", false, payListener);

        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(ActBralaRio.class.getName(), opened.getComponent().getClassName());
        assertEquals("o1", ((OrderData) opened.getParcelableExtra("order_builder")).getOrderId());

        ThirdPay.getInstance().SendIPPOOrder("", "#ff0000", false, payListener);
        assertNull(shadowOf(game).getNextStartedActivity());
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default or active network, the checkout is not opened, even for a valid order.
        shadowOf(network).setDefaultNetworkActive(false);
        shadowOf(network).setActiveNetworkInfo(null);
        ThirdPay.getInstance().SendIPPOOrder("o1", "#ff0000", false, payListener);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theSdkRefusesBadInitAndPaymentsBeforeIt() throws Exception {
        OrderData order = new OrderData();
        order.setOrderId("o1");
        newProcess();
        // Neither a null context nor an empty key counts as an init: the payments after them open
        // nothing and leave no listener.
        BralaRioPay.init(null, "pk_live_1");
        BralaRioPay.makePayment(order);
        BralaRioPay.init(game, "");
        BralaRioPay.makePayment(order);
        assertNull(BralaRioPay.getPayListener());
        assertNull(shadowOf(game).getNextStartedActivity());

        BralaRioPay.init(game, "pk_live_1");
        BralaRioPay.makePayment(null);
        assertNull(shadowOf(game).getNextStartedActivity());

        new FPreference().setOrderID("o1");
        BralaRioPay.clearUserData();
        // clearUserData empties the stored order id but keeps the public key.
        assertEquals("", new FPreference().getOrderId());
        assertEquals("pk_live_1", new FPreference().getPublicKey());
    }
}
