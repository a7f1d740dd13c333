/*
 * Runs the ThirdParty sign-in and share flows inside a Robolectric game activity. Each Facebook
 * flow starts a screen for a result; answerScreen checks the screen's action, feeds back a result
 * code and extras through the game's onActivityResult, and drains the main looper so the listener
 * has fired before anything is asserted. The listeners write every call as one line of text into
 * heard, so one check on that list proves both which callbacks ran and their order. Facebook is
 * configured on the shared ThirdParty instance before each test.
 */
package org.cocos2dx.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    private AppActivity game;
    /**
     * Each listener call appends one line here, so one comparison shows which callbacks ran and in
     * what order.
     */
    private final List<String> heard = new ArrayList<>();

    private final ThirdParty.OnLoginListener loginListener = new ThirdParty.OnLoginListener() {
        // Only a success is recorded without a prefix, because its message is parsed as JSON in
        // the login test.
        public void onLoginStart(ThirdParty.PLATFORM platform, String msg) { heard.add("start " + msg); }
        public void onLoginSuccess(ThirdParty.PLATFORM platform, String msg) { heard.add(msg); }
        public void onLoginFail(ThirdParty.PLATFORM platform, String msg) { heard.add("fail " + msg); }
        public void onLoginCancel(ThirdParty.PLATFORM platform, String msg) { heard.add("cancel " + msg); }
    };

    private final ThirdParty.OnShareListener shareListener = new ThirdParty.OnShareListener() {
        // The int argument is not recorded; each line is the platform name followed by the
        // message.
        public void onComplete(ThirdParty.PLATFORM platform, int i, String msg) { heard.add(platform + " " + msg); }
        public void onCancel(ThirdParty.PLATFORM platform) { heard.add(platform + " cancel"); }
        public void onError(ThirdParty.PLATFORM platform, String msg) { heard.add(platform + " " + msg); }
    };

    @Before
    public void startGame() {
        // setup() carries the activity through create, start and resume, so the game's own
        // start-up work has run before each test.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // getInstance() returns one instance kept across tests, and Facebook is configured on it
        // again each time.
        ThirdParty.getInstance().configThirdParty(ThirdParty.PLATFORM.FACEBOOK, "fb-app-id");
    }

    // plays the sign-in or share screen: its answer comes back through the game's onActivityResult
    private Intent answerScreen(String action, int resultCode, Intent answer) {
        // Takes the screen the flow just started for a result; with none, started is null and the
        // test fails here.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Robolectric pairs the intent with its request code and calls the game's onActivityResult
        // with this result code and answer.
        shadowOf(game).receiveResult(started.intent, resultCode, answer);
        // Runs callbacks posted to the main thread, so the listeners have been called before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    @Test
    public void facebookLoginHandsTheSignedInUserToTheGame() throws Exception {
        ThirdParty.getInstance().thirdPartyLogin(ThirdParty.PLATFORM.FACEBOOK, loginListener);
        // The extras use CallbackManager's access_token and user keys, with the user given as a
        // JSON string.
        answerScreen(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAB-token")
                .putExtra("user", "{\"id\":\"10042\",\"name\":\"Ana Lima\",\"gender\":\"female\",\"email\":\"ana@example.com\"}"));

        assertEquals(1, heard.size());
        // The success message is JSON: the token, the user id as unionid, the name as screen_name,
        // and the gender.
        JSONObject login = new JSONObject(heard.get(0));
        assertEquals("EAAB-token", login.getString("token"));
        assertEquals("10042", login.getString("unionid"));
        assertEquals("Ana Lima", login.getString("screen_name"));
        assertEquals("female", login.getString("gender"));
    }

    @Test
    public void facebookLoginFailures() {
        ThirdParty.getInstance().thirdPartyLogin(ThirdParty.PLATFORM.FACEBOOK, loginListener);
        // A cancelled screen reaches onCancel, whose message is recorded as onCancel.
        answerScreen(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        ThirdParty.getInstance().thirdPartyLogin(ThirdParty.PLATFORM.FACEBOOK, loginListener);
        // An OK answer that carries an error extra goes to onError, and the failure message
        // carries the error text.
        answerScreen(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "Login blocked"));
        new ThirdParty().thirdPartyLogin(ThirdParty.PLATFORM.FACEBOOK, loginListener);   // before init

        assertEquals("cancel onCancel", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("fail ") && heard.get(1).contains("Login blocked"));
        // The unconfigured instance fails at once with the message --, after the two screen
        // answers, and starts no screen.
        assertEquals("fail --", heard.get(2));
    }

    @Test
    public void facebookShareSendsTheLink() {
        ThirdDefine.ShareParam param = new ThirdDefine.ShareParam();
        // Target 0 is the index that getPlatform maps to Facebook.
        param.nTarget = 0;
        param.sTargetURL = "https://game.example/invite/77";
        ThirdParty.getInstance().targetShare(shareListener, param);
        // An OK answer with no error extra counts as a successful share.
        Intent shared = answerScreen(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent());

        // The URL travels as a Uri in the link extra of the share screen's intent.
        assertEquals(Uri.parse("https://game.example/invite/77"), shared.getParcelableExtra("link"));
        assertEquals("[FACEBOOK share Success]", heard.toString());
    }

    @Test
    public void facebookShareOfAnImageAndItsFailures() {
        ThirdDefine.ShareParam param = new ThirdDefine.ShareParam();
        param.bImageOnly = true;
        param.sMedia = "assets/share.png";
        ThirdParty.getInstance().targetShare(shareListener, param);
        // The image is sent as a list of Bitmaps in the photos extra; the error extra makes the
        // share fail even though the code is OK.
        Intent shared = answerScreen(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("error", "upload failed"));
        ArrayList<Bitmap> photos = shared.getParcelableArrayListExtra("photos");
        assertNotNull(photos.get(0));

        ThirdParty.getInstance().targetShare(shareListener, new ThirdDefine.ShareParam());   // neither URL nor image
        // With neither a URL nor an image, no screen is started, yet the listener still gets an
        // error, which is the second identical entry.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("[FACEBOOK share Error, FACEBOOK share Error]", heard.toString());
    }

    @Test
    public void whatsappShareSendsTheUrlAsText() {
        ThirdDefine.ShareParam param = new ThirdDefine.ShareParam();
        param.nTarget = 1;
        param.sTargetURL = "https://game.example/invite/77";
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no app
        // resolves an intent, as on a device without WhatsApp.
        shadowOf(game.getApplication()).checkActivities(true);
        ThirdParty.getInstance().targetShare(shareListener, param);   // WhatsApp not installed: nothing breaks
        // targetShare returned without an exception, and no activity was recorded.
        assertNull(shadowOf(game).getNextStartedActivity());

        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new android.content.pm.ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        // Registers an activity for a plain-text SEND aimed at com.whatsapp, so the share can now
        // resolve.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        ThirdParty.getInstance().targetShare(shareListener, param);

        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://game.example/invite/77", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The WhatsApp path reports nothing to the share listener, neither for the failed first
        // try nor for the sent one.
        assertTrue(heard.isEmpty());
    }
}
