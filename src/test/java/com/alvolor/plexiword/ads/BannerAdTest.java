/*
 * Checks the game-screen banner through AdPlayer. A normal player gets bannerView and its
 * Advertisement text, while a player flagged no-ads before start gets no such text.
 */
package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void theGameScreenShowsABanner() {
        player.start();
        assertNotNull(player.host.find("bannerView"));
        assertNotNull(player.host.find("Advertisement"));
    }

    @Test
    public void aNoAdsPlayerSeesNoBanner() {
        player.game.getUser().setHasNoAds(true);
        player.start();
        assertNull(player.host.find("Advertisement"));
    }
}
