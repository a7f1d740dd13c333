/*
 * Starts the game activity under Robolectric and checks what its setup leaves behind: a
 * callbackManager, the ThirdParty platform table, and a pay bridge that accepts a live public key.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.thirdparty.ThirdParty;
import org.cocos2dx.thirdparty.ThirdPay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpThePlatformsAndThePayBridge() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertNotNull(game.callbackManager);
        ThirdParty thirdParty = ThirdParty.getInstance();
        assertEquals(ThirdParty.PLATFORM.FACEBOOK, thirdParty.getPlatform(0));
        assertEquals(ThirdParty.PLATFORM.WHATSAPP, thirdParty.getPlatform(1));
        assertEquals(ThirdParty.PLATFORM.ALIPAY, thirdParty.getPlatform(2));
        assertEquals(ThirdParty.PLATFORM.JFT, thirdParty.getPlatform(3));
        // Indexes outside 0 to 3, on either side, give INVALIDPLAT instead of failing.
        assertEquals(ThirdParty.PLATFORM.INVALIDPLAT, thirdParty.getPlatform(-1));
        assertEquals(ThirdParty.PLATFORM.INVALIDPLAT, thirdParty.getPlatform(4));
        assertTrue(ThirdPay.getInstance().initBralaRioWithPublicKey("pk_live_1", false));
    }
}
