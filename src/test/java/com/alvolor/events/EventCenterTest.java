/*
 * Checks EventCenter's listener bookkeeping. The same listener added twice under one name still
 * gets each dispatch once, and dispatches under another name never reach it. After removal it
 * receives nothing more, and hasListener reports false.
 */
package com.alvolor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventCenterTest {
    @Test
    public void dispatchReachesListenersOfThatNameOnceUntilRemoved() {
        EventCenter center = new EventCenter();
        List<Object> seen = new ArrayList<>();
        // The listener records event.getSource(), which carries the value passed to dispatchEvent,
        // so seen lists the delivered payloads in order.
        EventListener listener = event -> seen.add(event.getSource());
        center.addListener("coins", listener);
        center.addListener("coins", listener);
        center.dispatchEvent("coins", 5);
        center.dispatchEvent("other", 7);
        center.removeListener("coins", listener);
        center.dispatchEvent("coins", 9);
        assertEquals(List.of(5), seen);
        assertFalse(center.hasListener("coins", listener));
    }
}
