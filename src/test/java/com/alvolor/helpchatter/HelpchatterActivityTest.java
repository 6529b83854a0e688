/*
 * Drives the Helpchatter chat screen under Robolectric against a local ChatServer. setUp creates
 * the server, publishes its URL and the app key through system properties, and initializes
 * Helpchatter on a host activity. tearDown disconnects the shared UserSession and clears both
 * properties so no test leaks into the next. Tests open the chat through openHelpchatter, type and
 * click as a user would, and read the list back with rows. They poll with waitUntil, which
 * advances the main looper and real time together.
 */
package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chatserver.ChatServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpchatterActivityTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        // The server takes its key from this property, so it is set before the ChatServer is
        // constructed. The value comes from the same hc_app_key resource the app carries.
        System.setProperty("chatserver.appKey", RuntimeEnvironment.getApplication().getString(R.string.hc_app_key));
        server = new ChatServer(0, null);
        // The URL is set ahead of initAndRegisterPush, as the third test also does after replacing
        // the server.
        System.setProperty("helpchatter.serverUrl", server.getUrl());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The init message is set before init, and the tests expect it as the first row, prefixed
        // with the support name.
        Helpchatter.setInitMessage("Hello!");
        Helpchatter.initAndRegisterPush(host, "com.alvolor.plexiwordandroid", "Player");
    }

    @After
    public void tearDown() throws Exception {
        // UserSession is a single shared instance, so its connection is closed before the server
        // it talks to stops.
        UserSession.getInstance().disconnect();
        server.stop();
        System.clearProperty("helpchatter.serverUrl");
        System.clearProperty("chatserver.appKey");
    }

    @Test
    public void chatSendsStoresAndReceivesMessages() throws Exception {
        ActivityController<HelpchatterActivity> chat = openChat();
        String welcome = chat.get().getString(R.string.hc_message_list_customer_support_name) + ": Hello!";
        waitUntil(() -> rows(chat.get()).contains(welcome));

        // Whitespace-only input must add no row: the list stays just the welcome.
        send(chat.get(), "   ");
        assertEquals(List.of(welcome), rows(chat.get()));

        send(chat.get(), "Where is my coin pack?");
        // The " | Sent" status shows the message went out and its status row was updated.
        waitUntil(() -> rows(chat.get()).contains("Where is my coin pack? | Sent"));
        String udid = Helpchatter.getUDID();
        // getMessages returns what the server stored for this device, so index 0 is the user's
        // first message.
        assertEquals("Where is my coin pack?", server.getMessages(udid).get(0).getString("message"));

        server.sendFromSupport(udid, "Let me check.", "Anna");
        waitUntil(() -> rows(chat.get()).contains("Anna: Let me check."));

        // The activity is destroyed and opened again. The same three rows must come back, in the
        // same order.
        chat.pause().stop().destroy();
        ActivityController<HelpchatterActivity> again = openChat();
        // The test first waits until at least three rows show, then demands exactly these three.
        waitUntil(() -> rows(again.get()).size() >= 3);
        assertEquals(List.of(welcome, "Where is my coin pack? | Sent", "Anna: Let me check."), rows(again.get()));
        again.pause().stop().destroy();
    }

    @Test
    public void aSupportLinkWithADollarSignShowsAsThatLink() throws Exception {
        ActivityController<HelpchatterActivity> chat = openChat();
        String welcome = chat.get().getString(R.string.hc_message_list_customer_support_name) + ": Hello!";
        waitUntil(() -> rows(chat.get()).contains(welcome));

        // The "$1" in the URL is the point of this test: it must reach the link span unchanged.
        server.sendFromSupport(Helpchatter.getUDID(), "see http://x.example/?p=$1", "Anna");
        waitUntil(() -> rows(chat.get()).contains("Anna: see http://x.example/?p=$1"));
        RecyclerView list = chat.get().findViewById(R.id.recycler_view_message_list);
        // The last child is the newest row, the support message just waited for.
        TextView body = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.hc_text_message_body);
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
        // If no link span was made, links[0] throws and the test fails.
        assertEquals("http://x.example/?p=$1", links[0].getURL());
        chat.pause().stop().destroy();
    }

    @Test
    public void aFailedNewMessagesDownloadStillShowsTheWelcomeAndHidesTheSpinner() throws Exception {
        // A stored message without a timestamp makes the stand-in answer this user's new-messages request with an error.
        File data = File.createTempFile("chat-messages", ".json");
        data.deleteOnExit();
        // The key joins the package name and this device's UDID with "/", matching the ids passed
        // to initAndRegisterPush.
        Files.writeString(data.toPath(), "{\"com.alvolor.plexiwordandroid/" + Helpchatter.getUDID() + "\": [{\"message\": \"Hi\"}]}");
        // The first server is stopped and replaced by one loaded from the file. Helpchatter is
        // then initialized again, so it uses the new URL.
        server.stop();
        server = new ChatServer(0, data);
        System.setProperty("helpchatter.serverUrl", server.getUrl());
        Helpchatter.initAndRegisterPush(Robolectric.buildActivity(Activity.class).setup().get(), "com.alvolor.plexiwordandroid", "Player");

        ActivityController<HelpchatterActivity> chat = openChat();
        // The spinner going GONE marks the end of the failed download; only after that is the list
        // checked.
        waitUntil(() -> chat.get().findViewById(R.id.progressBar_loading).getVisibility() == View.GONE);
        String welcome = chat.get().getString(R.string.hc_message_list_customer_support_name) + ": Hello!";
        // Despite the error, the welcome is the only row, and the stored "Hi" does not show.
        assertEquals(List.of(welcome), rows(chat.get()));
        chat.pause().stop().destroy();
    }

    @Test
    public void typingIsSentAtMostOnceEvery2Seconds() throws Exception {
        UserSession session = UserSession.getInstance();
        // The callback sets the session's connected flag, which the next line polls.
        session.connect(args -> session.connected = true);
        waitUntil(() -> session.connected);
        Thread.sleep(2100); // any earlier keystroke's typing event is over 2 s old

        // Trace: at 0 s the first call sends and the second, inside 2 s, does not. At about 1.5 s
        // the call is still inside the window and is dropped. At about 2.1 s the window has
        // passed, so it sends: two events in all.
        session.sendTypingThrottled();
        session.sendTypingThrottled();
        Thread.sleep(1500);
        session.sendTypingThrottled();
        Thread.sleep(600);
        session.sendTypingThrottled();

        waitUntil(() -> server.getTypingCount(Helpchatter.getUDID()) >= 2);
        // The extra 300 ms gives any wrongly sent third event time to arrive before the exact
        // count is checked.
        Thread.sleep(300);
        assertEquals(2, server.getTypingCount(Helpchatter.getUDID()));
    }

    private ActivityController<HelpchatterActivity> openChat() {
        // openHelpchatter only starts the activity by intent. The test takes that intent from the
        // shadow application and builds a controller it can drive.
        Helpchatter.openHelpchatter();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpchatterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HelpchatterActivity.class, intent).setup();
    }

    private static void send(HelpchatterActivity chat, String text) {
        EditText input = chat.findViewById(R.id.edittext_chatbox);
        input.setText(text);
        chat.findViewById(R.id.layout_chatbox_send).performClick();
        // Idling runs what the click posted to the main looper, so the send has been handled when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rows on screen, day separators left out: "text | status" for the user's, "name: text"
     * for support's.
     */
    private static List<String> rows(HelpchatterActivity chat) {
        RecyclerView list = chat.findViewById(R.id.recycler_view_message_list);
        // RecyclerView only creates children for the space it is laid out in. A 480 by 8000 area
        // lets every row of a short chat become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that are not ViewGroups are skipped.
            ViewGroup row = list.getChildAt(i) instanceof ViewGroup ? (ViewGroup) list.getChildAt(i) : null;
            if (row == null) {
                continue;
            }
            String body = text(row, R.id.hc_text_message_body);
            String name = text(row, R.id.hc_text_message_name);
            String status = text(row, R.id.hc_text_message_status);
            // A non-empty name gives "name: body", a status gives "body | status", and anything
            // else is the body alone. For example, the user's row becomes "Where is my coin pack?
            // | Sent".
            rows.add(name != null && !name.isEmpty() ? name + ": " + body : status != null ? body + " | " + status : body);
        }
        return rows;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null when the row has no view with that id, for example no name or status field.
        return view == null ? null : view.getText().toString();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // There are at most 200 rounds of 20 ms looper time plus 25 ms real sleep, about 5 s of
        // real waiting. The final assert reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
