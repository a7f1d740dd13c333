package com.bralario.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralario.R;
import com.bralario.stub.PayApiServer;
import com.bralario.util.FUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.thirdparty.ThirdPay;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// Runs the pay jobs as the game does: AppActivity starts, ThirdPay inits BralaRio and sends the order,
// against the payment API stand-in on 127.0.0.1 (the bralario.api setting points the app at it).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")   // tall enough to lay out every row
public abstract class PayRun {

    protected PayApiServer api;
    protected AppActivity game;
    protected final List<String> heard = new ArrayList<>();   // what the game's OnPayListener heard

    protected final ThirdPay.OnPayListener payListener = new ThirdPay.OnPayListener() {
        public void onComplete(ThirdPay.PayEnum enPay, int i, String msg) { heard.add("complete " + msg); }
        public void onCancel(ThirdPay.PayEnum enPay) { heard.add("cancel"); }
        public void onError(ThirdPay.PayEnum enPay, String msg) { heard.add("error " + msg); }
    };

    @Before
    public void startGameAndApi() throws Exception {
        // The handlers are static, so they are cleared before each test so no earlier setup
        // carries over.
        newProcess();
        api = new PayApiServer();
        System.setProperty("bralario.api", api.start());
        api.addMerchant("m1", "Rio Games", "Rio Games Pvt Ltd", "#780991", "#FFFFFF", true,
                "credit_card", "debit_card", "net_banking", "upi", "upiIntent");
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ThirdPay.getInstance().initBralaRioWithPublicKey("pk_live_1", false);
    }

    // as in a new process: the SDK not yet set up
    protected static void newProcess() throws Exception {
        // PayHandler and BralaRioPay each keep a static field named handler, and renaming either
        // breaks every test's setup.
        for (Class<?> holder : new Class<?>[]{PayHandler.class, BralaRioPay.class}) {
            Field handler = holder.getDeclaredField("handler");
            handler.setAccessible(true);
            handler.set(null, null);
        }
        // This static flag would also carry over between tests.
        FUtils.IPONLYCREDITCARD = false;
    }

    @After
    public void stopApi() throws Exception {
        // Cleared so nothing after this test reaches the stopped server's address.
        System.clearProperty("bralario.api");
        api.stop();
    }

    protected JsonObject order(String id, String mode, String... payModes) {
        return api.addOrder(id, "pk_live_1", "m1", mode, 250.0, "INR", "Ana Lima", "ana@example.com", "9876543210", payModes);
    }

    // ThirdPay.SendIPPOOrder as the Lua code calls it; returns the checkout screen it opened, or null
    protected ActBralaRio sendOrder(String orderId) {
        ThirdPay.getInstance().SendIPPOOrder(orderId, "#ff0000", false, payListener);
        // getNextStartedActivity takes the entry off the list. It is null when nothing was
        // started.
        Intent opened = shadowOf(game).getNextStartedActivity();
        return opened == null ? null : open(opened);
    }

    protected ActBralaRio open(Intent opened) {
        ActivityController<ActBralaRio> controller = Robolectric.buildActivity(ActBralaRio.class, opened).setup();
        ActBralaRio checkout = controller.get();
        // Wait until the checkout either gives up and finishes or shows its summary.
        await(() -> checkout.isFinishing() || checkout.findViewById(R.id.total_layout).getVisibility() == View.VISIBLE);
        idle();
        return checkout;
    }

    // clicks the row of a list that shows this text
    protected static void choose(ActBralaRio checkout, int listId, int textId, String text) {
        RecyclerView list = checkout.findViewById(listId);
        idle();
        // Only laid-out children are listed, so the index is also the child index. The tall screen
        // keeps every row laid out.
        int i = rows(list, textId).indexOf(text);
        if (i < 0) throw new AssertionError("no row " + text);
        View row = list.getChildAt(i);
        (row.findViewById(R.id.parentLayout) != null ? row.findViewById(R.id.parentLayout) : row).performClick();
        idle();
    }

    // the texts of the rows a RecyclerView shows
    protected static List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return rows;
    }

    protected static void click(ActBralaRio checkout, int id) {
        checkout.findViewById(id).performClick();
        idle();
    }

    // types as a user does, one character at a time
    protected static void type(ActBralaRio checkout, int id, String text) {
        EditText field = checkout.findViewById(id);
        // Appending one character at a time runs the text watchers on each keystroke, which the
        // spacing, slash and brand logic react to.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        idle();
    }

    // the payment page has loaded in the web view (Robolectric loads no page itself)
    protected static WebView pageFinished(ActBralaRio checkout) {
        WebView web = checkout.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // the API answers on other threads: run the main looper until the condition holds
    protected static void await(BooleanSupplier condition) {
        // Up to 500 passes with a 10 ms sleep each, so about five seconds plus looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met on the last pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
