/*
 * Checks how PlexiwordConfig loads its flight from a StandIn server. newConfig records each
 * EVENT_CONFIG_UPDATED in updates, and the tests await that list or the server's answered-request
 * count before asserting. serve rewrites both the live and test flight files, so builds of either
 * kind see the same data. The cases cover turning arrays into keyed objects, the cache write, a
 * rejected flight with a section missing, the timed re-request, and a stopped server.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvolor.events.Event;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.KaFlights;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlexiwordConfigServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the config's listener. Tests wait on its size, so each entry stands for one
     * accepted flight.
     */
    private final List<Event> updates = new ArrayList<>();
    private StandIn standIn;

    @Before
    public void userDefaultsOfThisTestsApplication() throws Exception {
        // Nulls the static editor and data holders of both libraries and calls init again, so
        // preferences start out bound to this application.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        editor.set(null, null);
        for (String name : new String[]{"_data", "_editor"}) {
            Field field = com.alvolor.sharedlibs.core.UserDefaults.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.alvolor.sharedlibs.core.UserDefaults.init(context);
    }

    private PlexiwordConfig newConfig() {
        PlexiwordConfig config = new PlexiwordConfig(context);
        config.addListener(PlexiwordConfig.EVENT_CONFIG_UPDATED, updates::add);
        return config;
    }

    /** The stand-in's shipped config flight. */
    private JSONObject shippedFlight() throws Exception {
        // Read fresh from the server's data folder on each call, so a test can edit its own copy
        // and then hand it to serve.
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(standIn.data, "flights/com.alvolor.plexiwordandroid/live.json").toPath())));
    }

    /** Has the stand-in answer this flight, to release and debug builds alike. */
    private void serve(String flight) throws Exception {
        standIn.write("flights/com.alvolor.plexiwordandroid/live.json", flight);
        standIn.write("flights/com.alvolor.plexiwordandroid/test.json", flight);
    }

    @Test
    public void theStandInsFlightUpdatesTheConfigAndItsCache() throws Exception {
        standIn = folder.start();
        PlexiwordConfig config = newConfig();

        config.loadFromServer();
        StandIn.await(() -> updates.size() == 1);

        // the flight's new theme and its puzzles, and its settings
        assertEquals("Space", config.getThemes().getJSONObject("space").getString("name"));
        // a bought pack, not a cross-promotion tile
        assertFalse(new com.alvolor.plexiword.models.Theme(config.getThemes().getJSONObject("space")).isSpecialOffer());
        assertEquals("rocket", config.getPuzzles().getJSONObject("9").getString("word"));
        assertEquals("https://www.servers.example/pictures/space_rocket.zip",
                config.getPictures().getJSONObject("space_rocket").getString("url"));
        assertEquals(30, config.getGameConfigs().getInt("updateConfigInterval"));
        // The same flight number is exposed two ways: getFlight gives the int 2 and
        // getSyncedFlightNumber gives the string "2".
        assertEquals(2, config.getFlight());
        assertEquals("2", config.getSyncedFlightNumber());
        // and it is cached for the next start
        StandIn.await(() -> config.loadFromCache() != null && config.loadFromCache().optJSONObject("themes") != null);
        assertTrue(config.loadFromCache().getJSONObject("themes").has("space"));
    }

    @Test
    public void aFlightsSectionsReplaceTheConfigsAndThoseItDoesNotCarryAreEmptied() throws Exception {
        standIn = folder.start();
        PlexiwordConfig config = newConfig();
        // Starting with one entry each for mediation, quests and share shows which sections a
        // flight empties and which it leaves alone.
        config.updateConfig(new JSONObject("{\"puzzles\":{},\"picture\":{},\"iap\":{},\"boost\":{},\"gameConfig\":{},"
                + "\"enableFeatures\":{},\"flight\":0,\"themes\":{},\"interstitialMediation\":{\"m\":{}},"
                + "\"quests\":{\"q\":{}},\"share\":{\"s\":{}}}"));
        // Each array uses a different key field (id, key, name or networkID), and gameConfig and
        // enableFeatures carry pairs that are expected to be flattened.
        serve("{\"flight\":7,\"data\":{"
                + "\"puzzles\":[{\"id\":\"p1\",\"word\":\"sun\"}],\"iAP\":[{\"id\":\"i1\"}],\"boost\":[{\"name\":\"Shuffle\"}],"
                + "\"pictures\":[{\"key\":\"k1\",\"url\":\"u\"}],\"gameConfig\":[{\"configKey\":\"updateConfigInterval\",\"configValue\":5}],"
                + "\"enableFeatures\":[{\"name\":\"bannerAdsEnabled\",\"enable\":\"1\"}],\"themes\":[{\"key\":\"t1\"}],"
                + "\"KooAdsProvidersAdvanced\":[],\"KooAdsProvidersBasic\":[],\"DataNetworks\":[{\"id\":\"d1\"}],"
                + "\"analyticsNetworks\":[{\"networkID\":\"n1\"}]}}");

        config.loadFromServer();
        StandIn.await(() -> updates.size() == 1);

        // arrays keyed by their id, key or name; gameConfig and enableFeatures flattened to values
        assertEquals("sun", config.getPuzzles().getJSONObject("p1").getString("word"));
        assertTrue(config.getIaps().has("i1") && config.getBoosts().has("Shuffle") && config.getPictures().has("k1"));
        assertEquals(5, config.getGameConfigs().getInt("updateConfigInterval"));
        // Worked mapping: an enableFeatures entry name bannerAdsEnabled with enable "1" becomes
        // bannerAdsEnabled → "1", just as configKey updateConfigInterval with value 5 became
        // updateConfigInterval → 5.
        assertEquals("1", config.getFeatrues().getString("bannerAdsEnabled"));
        assertTrue(config.getThemes().has("t1") && config.getDataNetworks().has("d1") && config.getAnalyticsNetworks().has("n1"));
        assertEquals(0, config.getGoogleCertifiedAdNetworks().length());
        assertEquals(7, config.getFlight());
        // no flight carries quests, share items or interstitial mediation: the first two are emptied,
        // the mediation the config had stays
        assertEquals(0, config.getQuests().length());
        assertEquals(0, config.getShareItems().length());
        assertTrue(config.getmInterstitialMediation().has("m"));
    }

    @Test
    public void aFlightsQuestsAndShareItemsAreKeyedByIdAndKey() throws Exception {
        standIn = folder.start();
        JSONObject flight = shippedFlight();
        // Adds one quest and one share item to an otherwise shipped flight, so the rest of the
        // flight still passes as valid.
        flight.getJSONObject("data").put("quests", new org.json.JSONArray("[{\"id\":\"q1\",\"repeatCount\":2}]"))
                .put("share", new org.json.JSONArray("[{\"key\":\"s1\",\"name\":\"Email\"}]"));
        serve(flight.toString());
        PlexiwordConfig config = newConfig();

        config.loadFromServer();
        StandIn.await(() -> updates.size() == 1);

        assertEquals(2, config.getQuests().getJSONObject("q1").getInt("repeatCount"));
        assertEquals("Email", config.getShareItems().getJSONObject("s1").getString("name"));
    }

    @Test
    public void aFlightWithoutARequiredSectionLeavesTheConfigAsItWas() throws Exception {
        standIn = folder.start();
        PlexiwordConfig config = newConfig();
        config.loadFromServer();
        StandIn.await(() -> updates.size() == 1);
        // Taken after the first load so the wait below counts only the requests this second load
        // makes.
        int answered = standIn.server.requestsAnswered();
        JSONObject flight = shippedFlight();
        // Flight 3 without themes must be rejected: the config keeps flight 2 and its space theme,
        // and no second update event fires.
        flight.put("flight", 3);
        flight.getJSONObject("data").remove("themes");
        serve(flight.toString());

        config.loadFromServer();
        // the bad flight, then the one retry the config makes
        StandIn.await(() -> standIn.server.requestsAnswered() == answered + 2);

        assertEquals(1, updates.size());
        assertEquals(2, config.getFlight());
        assertTrue(config.getThemes().has("space"));
    }

    @Test
    public void theConfigIsAskedForAgainEveryUpdateConfigIntervalMinutes() throws Exception {
        standIn = folder.start();
        PlexiwordConfig config = newConfig();
        config.loadFromServer();
        StandIn.await(() -> updates.size() == 1);

        // The shipped flight sets updateConfigInterval to 30. So 29 minutes of looper time bring
        // no request, the 30th minute brings the second one, and 30 more bring the third.
        config.startUpdateInterval();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMinutes(29));
        StandIn.settle();
        assertEquals(1, standIn.server.requestsAnswered());
        main.idleFor(Duration.ofMinutes(1));
        StandIn.await(() -> standIn.server.requestsAnswered() == 2);
        main.idleFor(Duration.ofMinutes(30));
        StandIn.await(() -> standIn.server.requestsAnswered() == 3);
    }

    @Test
    public void withTheServerStoppedTheFlightFailsAndTheConfigStays() throws Exception {
        // The config is aimed at a server that is not running, so its flight request fails.
        StandIn.pointAtAStoppedServer(folder.newFolder());
        PlexiwordConfig config = newConfig();
        JSONObject before = config.JSONValue();
        // flights is private, so reflection reaches the KaFlights instance in order to listen for
        // EVENT_FLIGHT_FAILED.
        Field flightsField = PlexiwordConfig.class.getDeclaredField("flights");
        flightsField.setAccessible(true);
        List<Event> failures = new ArrayList<>();
        ((KaFlights) flightsField.get(config)).addListener(KaFlights.EVENT_FLIGHT_FAILED, failures::add);

        config.loadFromServer();
        StandIn.await(() -> failures.size() == 1);

        // The failure event carries user data, no update event fired, and the config's JSON
        // matches the snapshot taken before the load.
        assertNotNull(failures.get(0).getUserData());
        assertFalse(updates.size() > 0);
        assertEquals(before.toString(), config.JSONValue().toString());
    }
}
