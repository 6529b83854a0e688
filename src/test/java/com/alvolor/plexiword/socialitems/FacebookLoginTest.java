/*
 * Checks that using the store's Facebook social item grants no coins and leaves no claimable
 * social reward when the Facebook login is cancelled. It reaches the game screen by starting once,
 * finishing the tutorial, saving and starting again. It then registers the item as the pending
 * social reward, uses it, and answers the started Facebook activity with RESULT_CANCELED.
 */
package com.alvolor.plexiword.socialitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.models.IAPProduct;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void aCancelledFacebookLogInFromTheStoreItemPaysNoReward() {
        new AppHost().start();
        GameHandler gameHandler = GameHandler.getInstance();
        gameHandler.getUser().setHasFinishedTutorial(true);
        // The save makes the second start open the game screen instead of the tutorial.
        gameHandler.getUser().saveGameState();
        AppHost host = new AppHost();
        host.start();
        Activity gameScreen = host.current();
        // The balance is taken before the item is used, so the end check expects no change.
        int coins = gameHandler.getUser().getHardCoins();

        // what the store does with its Facebook item: the reward waits, then the item is used
        FacebookLogin item = new FacebookLogin(gameHandler);
        item.init("fb", "Facebook", "social.facebook", IAPProduct.IAPType.SOCIAL_ITEM, 50, "0", 1, "", 0, "fb", 1);
        // The reward is registered before use, in the same order the store follows.
        RewardManager.getInstance().setReward(RewardManager.REWARD_TYPE_SOCIAL, item);
        item.use(gameHandler.getAnalyticsManager(), gameHandler.getFacebookManager(), gameHandler.getThemedPuzzleHandler().getActivePuzzle());

        // the SDK's log-in screen is asked for; with no sign-in service it comes back cancelled
        ShadowActivity.IntentForResult login = shadowOf(gameScreen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The cancelled result goes back to the game screen under the same intent.
        shadowOf(gameScreen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

        assertEquals(coins, gameHandler.getUser().getHardCoins());
        // A null claim means the social reward no longer waits to be paid.
        assertNull(RewardManager.getInstance().claim(gameHandler.getUser(), RewardManager.REWARD_TYPE_SOCIAL));
    }
}
