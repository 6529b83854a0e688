/*
 * Checks that KaCrashLogger, once given a context and the shared serializer, queues a logged
 * exception and writes that queue to kaCrashLogQueued.sav before logCrash returns. Reading the
 * file back right away then finds exactly one entry, whose crashLog text holds the exception's
 * class and message.
 */
package com.alvolor.sharedlibs.crashlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvolor.sharedlibs.KaObjectSerializer;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KaCrashLoggerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aLoggedCrashIsQueuedAndSaved() {
        Context context = RuntimeEnvironment.getApplication();
        KaCrashLogger crashLogger = KaCrashLogger.getSharedInstance();
        crashLogger.setContext(context);
        crashLogger.setSerializer(KaObjectSerializer.getSharedInstance());

        crashLogger.logCrash(new IllegalStateException("boom"));

        List<HashMap<String, String>> saved = (List<HashMap<String, String>>)
                KaObjectSerializer.getSharedInstance().deserialize(context, "kaCrashLogQueued.sav");
        assertEquals(1, saved.size());
        // The stored text contains the exception's toString form: class name and message joined by
        // a colon.
        assertTrue(saved.get(0).get("crashLog").contains("java.lang.IllegalStateException: boom"));
    }
}
