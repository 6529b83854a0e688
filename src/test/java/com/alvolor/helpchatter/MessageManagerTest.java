/*
 * Tests the shared MessageManager, reloaded after Helpchatter is initialized for one package and
 * user. A client message acknowledged after a later server message must move behind it, and that
 * order must survive save and load. A pending message echoed back with its sid must show once.
 * Messages on the same day of different months must get separate day separators.
 */
package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageManagerTest {
    /**
     * This is the shared instance, not one created per test.
     */
    private final MessageManager store = MessageManager.getInstance();

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Helpchatter.initAndRegisterPush(host, "com.alvolor.plexiwordandroid", "Player");
        store.loadMessages();
    }

    @Test
    public void aMessageAcknowledgedLateMovesToTheEndAndTheOrderSurvivesSaving() throws Exception {
        long day = 1_780_000_000_000L;
        store.addMessage(serverMessage(1, day, "Welcome"), () -> { });
        // The client message, with sid 2 and no timestamp yet, stays where it was added, between
        // the two server messages.
        ChatMessage mine = store.addClientMessage(2, "Question", null);
        store.addMessage(serverMessage(3, day + 1000, "Anyone there?"), () -> { });
        assertEquals(List.of("Welcome", "Question", "Anyone there?"), texts());

        // markSent gives it day + 2000, later than the server message at day + 1000, so it moves
        // after it.
        store.markSent(mine, day + 2000);
        assertEquals(List.of("Welcome", "Anyone there?", "Question"), texts());

        store.saveAll();
        store.loadMessages();
        assertEquals(List.of("Welcome", "Anyone there?", "Question"), texts());
        // The last timestamp is the largest one, day + 2000, which came from the late
        // acknowledgement.
        assertEquals(day + 2000, store.getLastTimestamp());
    }

    @Test
    public void aPendingMessageComingBackFromTheServerShowsOnce() throws Exception {
        store.addClientMessage(2, "Question", null);
        // The server copy has the same sid 2 as the pending message, so it replaces that message
        // instead of adding a second row.
        store.onDownloadMessage(serverMessage(2, 1_780_000_000_000L, "Question"), () -> { });
        assertEquals(List.of("Question"), texts());
    }

    @Test
    public void messagesOnTheSameDayOfDifferentMonthsGetTheirOwnDaySeparators() throws Exception {
        // Both dates fall on the 28th, a month apart, so telling them apart needs the month as
        // well as the day. Each gets its own separator.
        long may = new GregorianCalendar(2026, Calendar.MAY, 28, 12, 0).getTimeInMillis();
        long june = new GregorianCalendar(2026, Calendar.JUNE, 28, 12, 0).getTimeInMillis();
        store.addMessage(serverMessage(1, may, "Welcome"), () -> { });
        store.addMessage(serverMessage(2, june, "Anyone there?"), () -> { });
        assertEquals(2, store.messages.stream().filter(ChatMessage::isTimestamp).count());
    }

    private static JSONObject serverMessage(long sid, long timestamp, String text) throws Exception {
        // The sid is what the echo test matches against the pending client message.
        return new JSONObject().put("sid", sid).put("timestamp", timestamp).put("message", text).put("accountName", "Anna");
    }

    /**
     * The messages in list order, day separators left out.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : store.messages) {
            // Day separators are themselves entries in messages, so they are filtered out here.
            if (!message.isTimestamp()) {
                texts.add(message.getMessage());
            }
        }
        return texts;
    }
}
