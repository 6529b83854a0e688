/*
 * Checks that a flight raising userInitialCoin gives a new player the difference. The test reads
 * the live flight from the StandIn data folder and changes the coin entry. It writes the flight
 * back as both live and test before the app starts, so the app fetches the changed values.
 */
package com.alvolor.plexiword.handlers;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.models.User;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InitialCoinRiseServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    @Test
    public void aFlightRaisingTheInitialCoinsPaysANewPlayerTheDifference() throws Exception {
        // The folder rule prepares the data directory; start returns the handle whose data path
        // and write method are used below.
        StandIn standIn = folder.start();
        JSONObject flight = new JSONObject(new String(Files.readAllBytes(new File(standIn.data, "flights/com.alvolor.plexiwordandroid/live.json").toPath())));
        JSONArray settings = flight.getJSONObject("data").getJSONArray("gameConfig");
        for (int i = 0; i < settings.length(); i++) {
            // Only entries whose configKey is userInitialCoin are changed, to 250; all other
            // settings keep their values.
            if (settings.getJSONObject(i).getString("configKey").equals("userInitialCoin")) {
                settings.getJSONObject(i).put("configValue", 250);
            }
        }
        // Both flight types get the same content, so the result does not depend on which one the
        // app asks for.
        for (String type : new String[]{"live", "test"})
            standIn.write("flights/com.alvolor.plexiwordandroid/" + type + ".json", flight.toString());

        // a new player: the bundled config's 200 coins, then the flight's rise of 50
        new AppHost().start();
        User user = GameHandler.getInstance().getUser();
        // Waits because the flight arrives after start-up, so the coins reach 250 some time later.
        StandIn.await(() -> user.getHardCoins() == 250);
    }
}
