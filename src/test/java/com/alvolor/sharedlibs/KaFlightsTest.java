/*
 * Tests KaFlights, the client that requests a named flight and raises events on its result. It
 * covers a request that no server answers, the signed query items of a FlightService, the handling
 * of a repeated response through the hash stored in UserDefaults, and the rules of
 * FlightResponseParser. newFlights sets the hash key and puts one recorder on both the retrieved
 * and the failed event, so events keeps them in arrival order. UserDefaults writes in the
 * background, so tests that depend on the stored hash poll it with awaitStoredHash before sending
 * the next response.
 */
package com.alvolor.sharedlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.service.QueryItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaFlightsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Event> events = new ArrayList<>();
    /**
     * One listener object serves both events, so a single list shows which event came and in what
     * order.
     */
    private final EventListener recorder = events::add;

    @Before
    public void forgetTheEditorOfAnEarlierTestsApplication() throws Exception {
        // UserDefaults keeps the editor of the first context it saw; each test has a new one.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        editor.set(null, null);
    }

    private KaFlights newFlights() {
        // app1 and secret are the same values that the signing test hashes.
        KaFlights flights = new KaFlights(context, "app1", "secret");
        // Names the UserDefaults entry that holds the last flight's hash; awaitStoredHash and the
        // reset below use the same key.
        flights.setHashKey("appConfigHash");
        flights.addListener(KaFlights.EVENT_FLIGHT_RETRIEVED, recorder);
        flights.addListener(KaFlights.EVENT_FLIGHT_FAILED, recorder);
        return flights;
    }

    @Test
    public void aFlightRequestWithNoServerAnsweringEndsInTheFailedEvent() throws Exception {
        KaFlights flights = newFlights();

        flights.requestCustomFlight(KaAppUpdates.APP_UPDATE_NAME, KaAppUpdates.APP_UPDATE_VERSION, KaFlights.KaFlightType.Live);

        // The loop idles the main looper so posted callbacks run, and sleeps so the background
        // request can end. It stops at the first event or after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, events.size());
        assertEquals(KaFlights.EVENT_FLIGHT_FAILED, events.get(0).getName());
        // The event's source is this KaFlights object, and the flight number stays 0 because no
        // flight was received.
        assertSame(flights, events.get(0).getSource());
        assertEquals(0, flights.getFlightNum());
    }

    @Test
    public void theRequestNamesTheFlightAndSignsItsValuesWithTheSecret() {
        ArrayList<QueryItem> items = new KaFlights.FlightService("app1", "secret", "platform.kaAppUpdates", "1.0",
                KaFlights.KaFlightType.Test).getQueryItems();

        StringBuilder query = new StringBuilder();
        // Items are joined in the order getQueryItems returns them, so the assertion also fixes
        // that order: appId, name, version, type, then hash.
        for (QueryItem item : items) query.append(item.name).append('=').append(item.value).append(';');
        // The hash covers the values sorted by name (appId, name, type, version), then the secret.
        assertEquals("appId=app1;name=platform.kaAppUpdates;version=1.0;type=test;hash="
                + KaServerUtils.md5("app1platform.kaAppUpdatestest1.0secret") + ";", query.toString());
    }

    @Test
    public void aNewFlightIsDispatchedWithItsNumberAndTheSameFlightAgainOnlyAsSame() throws Exception {
        KaFlights flights = newFlights();
        List<Event> same = new ArrayList<>();
        EventCenter.defaultCenter().addListener(KaFlights.EVENT_FLIGHT_RETRIEVED_SAME, same::add);
        // The same JSONObject is sent three times, so each later call sees an identical flight.
        JSONObject response = new JSONObject("{\"flight\": 7, \"data\": {\"puzzles\": []}}");

        flights.onFlightResponse(response);
        // Waits until the first response's hash is stored; otherwise the second call could still
        // see an empty hash and dispatch the flight again.
        awaitStoredHash(false);
        flights.onFlightResponse(response);

        // Only the first response raises EVENT_FLIGHT_RETRIEVED, with the data object as its user
        // data. The repeat raises EVENT_FLIGHT_RETRIEVED_SAME once, on the default center.
        assertEquals(1, events.size());
        assertEquals(KaFlights.EVENT_FLIGHT_RETRIEVED, events.get(0).getName());
        assertEquals("{\"puzzles\":[]}", events.get(0).getUserData().toString());
        assertEquals(7, flights.getFlightNum());
        assertEquals(1, same.size());

        // Clearing the stored hash, as PlexiwordConfig does when it falls back to the bundled
        // config, makes the same flight new again.
        UserDefaults.putString(context, "appConfigHash", "");
        // Waits for the empty value to be stored before the third response, which is then
        // dispatched as new, making two retrieved events.
        awaitStoredHash(true);
        flights.onFlightResponse(response);
        assertEquals(2, events.size());
    }

    /** UserDefaults commits on a background thread. */
    private void awaitStoredHash(boolean empty) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds. On timeout it returns without failing, and the
        // assertions that follow report the problem.
        long end = System.currentTimeMillis() + 5000;
        while (UserDefaults.getString(context, "appConfigHash").isEmpty() != empty && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void onlyABodyWithAFlightNumberAndDataIsAFlight() throws Throwable {
        // Three bodies that must be refused: text that is not JSON, an object with a flight number
        // but no data, and one with data but no flight number.
        String[] refused = {"Error::0000003", "{\"flight\": 7}", "{\"data\": {}}"};
        for (String body : refused) {
            try {
                new KaFlights.FlightResponseParser(body.getBytes()).getResponse();
                // Reached only if parsing accepted the body, and the body becomes the failure
                // message; a JSONException is the expected outcome.
                fail(body);
            } catch (JSONException expected) {
            }
        }
        // The smallest accepted body has both keys, and data may be an empty object.
        assertTrue(new KaFlights.FlightResponseParser("{\"flight\": 7, \"data\": {}}".getBytes()).getResponse().has("data"));
    }
}
