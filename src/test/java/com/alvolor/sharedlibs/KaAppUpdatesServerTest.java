/*
 * Drives KaAppUpdates against the StandIn server. flight writes a live update flight into the
 * server's folder, a new KaAppUpdates then requests it, and the test waits for
 * EVENT_APPUPDATE_CONFIG_UPDATED before reading the update state. The second test points at a
 * stopped server and instead waits for the failed event of the KaFlights held in the private
 * flights field. Setup clears UserDefaults' cached editor and registers the recorder on the shared
 * EventCenter, and teardown removes it so later tests are not reached by this one's listener.
 */
package com.alvolor.sharedlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaAppUpdatesServerTest {
    /**
     * The rule owns the temporary folders, and start and pointAtAStoppedServer are each given one
     * of them.
     */
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Event> updates = new ArrayList<>();
    /**
     * One listener object is kept in a field so that teardown removes exactly the object that
     * setup added.
     */
    private final EventListener recorder = updates::add;
    private StandIn standIn;

    @Before
    public void listen() throws Exception {
        // UserDefaults keeps a static editor, and clearing it by reflection makes the next write
        // use this test's application context instead of an earlier test's.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        editor.set(null, null);
        EventCenter.defaultCenter().addListener(KaAppUpdates.EVENT_APPUPDATE_CONFIG_UPDATED, recorder);
    }

    @After
    public void removeTheListener() {
        EventCenter.defaultCenter().removeListener(KaAppUpdates.EVENT_APPUPDATE_CONFIG_UPDATED, recorder);
    }

    private void flight(String latestBuild, String isOptional) throws Exception {
        // Builds the live flight body for platform.kaAppUpdates: flight number 3, one config entry
        // and one entry for the app's key, with latestBuild and isOptional taken from the
        // arguments. Every value is written as a string.
        standIn.write("flights/platform.kaAppUpdates/live.json", "{\"flight\":3,\"data\":{"
                + "\"config\":[{\"key\":\"ShowOptionalPopupDelayHrs\",\"value\":\"24\"}],"
                + "\"applications\":[{\"key\":\"com.alvolor.plexiwordandroid\",\"latestBuild\":\"" + latestBuild + "\","
                + "\"showUpdate\":\"1\",\"lowestSupportedSystemVersion\":\"21\",\"optionalReminderInterval\":\"2\","
                + "\"isOptional\":\"" + isOptional + "\"}]}}");
    }

    @Test
    public void aNewerRequiredBuildInTheUpdateFlightIsShown() throws Exception {
        standIn = folder.start();
        flight("1.1.11", "0");

        // The constructor starts the flight request by itself, and the wait below returns once
        // exactly one config-updated event has been recorded.
        KaAppUpdates appUpdates = new KaAppUpdates(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
        StandIn.await(() -> updates.size() == 1);

        // isOptional "0" gives the Required type, and 1.1.11 is expected to count as newer than
        // the running build.
        assertTrue(appUpdates.currentAppHasNewUpdate());
        assertEquals(KaAppUpdates.kaAppUpdateType.Required, appUpdates.updateType());
        assertTrue(appUpdates.shouldShowAppUpdate());
        // Asked twice: a required update keeps answering true, so asking does not use up the
        // prompt.
        assertTrue(appUpdates.shouldShowAppUpdate());
    }

    @Test
    public void withTheServerStoppedTheUpdateFlightFailsAndNothingIsShown() throws Exception {
        // Points the client at a server that is not running, so the request fails on connecting.
        StandIn.pointAtAStoppedServer(folder.newFolder());
        KaAppUpdates appUpdates = new KaAppUpdates(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
        // flights is private, so reflection reaches it to let the test wait on that object's
        // failed event.
        Field flightsField = KaAppUpdates.class.getDeclaredField("flights");
        flightsField.setAccessible(true);
        List<Event> failures = new ArrayList<>();
        ((KaFlights) flightsField.get(appUpdates)).addListener(KaFlights.EVENT_FLIGHT_FAILED, failures::add);

        StandIn.await(() -> failures.size() == 1);

        // No config-updated event was raised, and with no config received no update is offered.
        assertEquals(0, updates.size());
        assertFalse(appUpdates.shouldShowAppUpdate());
    }
}
