/*
 * Runs the redeem-credits flow against StandIn servers started from the folder rule and checks
 * three cases. First, a server credit is paid only once: it lands in pending coins and moves into
 * hard coins only when the success alert's positive button is clicked. Second, a credit whose hash
 * the device has already stored is not delivered again, even from a server started with fresh
 * state. Third, with no server listening, the service reports one error to its result handler.
 * Background work is waited for with StandIn.await and StandIn.settle before each assertion.
 */
package com.alvolor.sharedlibs.redeemcredits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.events.Events;
import com.alvolor.plexiword.managers.RedeemCreditsManager;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedeemCreditsServerTest {
    /**
     * Owns the temporary folders and starts each StandIn server, so each test begins from its own
     * folders.
     */
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every checker from newChecker, so its size counts deliveries across both runs in
     * one test.
     */
    private final List<RedeemCreditResult> received = new ArrayList<>();
    private StandIn standIn;

    @Before
    public void player() {
        // Runs before each test; the package name set here is also the appName in the credits file
        // the second test writes.
        EagerPlayerSettings.init("com.alvolor.plexiwordandroid", "1.1.10.15", "Device-1");
    }

    /**
     * A new checker per run, bound to the test context, whose listener appends every
     * RedeemCreditResult to received; the second test's repeat check therefore does not reuse the
     * first checker instance.
     */
    private RedeemCreditsChecker newChecker() {
        RedeemCreditsChecker checker = new RedeemCreditsChecker();
        checker.setContext(context);
        checker.setListener(received::add);
        return checker;
    }

    @Test
    public void aCreditOfTheServerIsPaidOnceThroughTheSuccessAlert() throws Exception {
        // Started with no arguments, so the server uses its own default credits.
        standIn = folder.start();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // made on the main thread, as the application does, before a save reports to it
        KaErrorLog.getSharedInstance().setContext(context);
        // The hard coin count is read first so the final check can be relative to whatever the
        // saved game already holds.
        User user = User.loadGame(context);
        int coins = user.getHardCoins();
        List<Event> successes = new ArrayList<>();
        EventListener recorder = successes::add;
        EventCenter.defaultCenter().addListener(Events.REDEEM_SUCCESSFULL, recorder);
        RedeemCreditsManager manager = RedeemCreditsManager.sharedInstance();
        manager.setContext(context);
        manager.setUser(user);

        // The first check must raise exactly one REDEEM_SUCCESSFULL event.
        manager.checkRedeemCredits();
        StandIn.await(() -> successes.size() == 1);
        manager.checkRedeemCredits();
        // The second check is waited for through the server's answer count rather than an event,
        // since a correct run raises no second event; settle then lets any posted work finish
        // before counting.
        StandIn.await(() -> standIn.server.requestsAnswered() == 2);
        StandIn.settle();
        EventCenter.defaultCenter().removeListener(Events.REDEEM_SUCCESSFULL, recorder);

        assertEquals(1, successes.size());
        // Until the alert is confirmed, the 100 coins are held as pending coins only.
        assertEquals(100, user.getPendingCoins());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The event's user data is the RedeemCreditResult, which the dialog turns into its
        // message.
        manager.showRedeemSuccessDialog((RedeemCreditResult) successes.get(0).getUserData(), activity);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You have just received 100 coins.", shadowOf(alert).getMessage().toString());
        // Clicking the positive button pays out: hard coins become coins + 100 and pending drops
        // to 0.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();
        assertEquals(coins + 100, user.getHardCoins());
        assertEquals(0, user.getPendingCoins());
    }

    @Test
    public void aCreditWhoseHashWasRedeemedIsNotReceivedAgain() throws Exception {
        // a credit with its own time comes with the same hash from a server that forgot it was claimed
        File data = new File(folder.newFolder(), "data");
        // In seconds, matching the credit's "time" field.
        long now = System.currentTimeMillis() / 1000;
        String credits = "[{\"id\":\"gift\",\"uid\":\"device-1\",\"appName\":\"com.alvolor.plexiwordandroid\","
                + "\"type\":\"noAds\",\"amount\":\"1\",\"time\":" + now + "}]";
        data.mkdirs();
        java.nio.file.Files.write(new File(data, "credits.json").toPath(), credits.getBytes());
        // Both servers read the same data folder, but each has its own state folder, so the second
        // one has no record that the credit was claimed.
        standIn = folder.start(data, folder.newFolder("state1"));
        newChecker().check();
        // The wait also requires the checker's FILENAME file to exist, so the hash is on disk
        // before the first server stops.
        StandIn.await(() -> received.size() == 1 && context.getFileStreamPath(RedeemCreditsChecker.FILENAME).exists());
        standIn.stop();

        standIn = folder.start(data, folder.newFolder("state2"));
        newChecker().check();
        // Waits for the one answer and then settles, so a late second delivery would be counted
        // before the assertion.
        StandIn.await(() -> standIn.server.requestsAnswered() == 1);
        StandIn.settle();

        // Still one result: the stored hash kept the re-offered credit from being delivered again.
        assertEquals(1, received.size());
        assertEquals(RedeemCreditType.NOADS, received.get(0).creditType);
    }

    @Test
    public void withTheServerStoppedTheCheckEndsInTheServicesError() throws Exception {
        // Points the service at a server that is not running, so the request has nothing to reach.
        StandIn.pointAtAStoppedServer(folder.newFolder());
        RedeemCreditsService service = new RedeemCreditsService();
        List<Throwable> errors = new ArrayList<>();
        // onComplete stays empty because only the error path is being counted.
        service.resultHandler = new ServiceQueryResultHandler<JSONObject>() {
            @Override
            public void onComplete(QueryResult<JSONObject> result) {
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        };

        service.execute();
        StandIn.await(() -> errors.size() == 1);

        assertNotNull(errors.get(0));
        assertEquals(0, received.size());
    }
}
