/*
 * Keeps static flags for whether initialization ran, whether the session store was deserialized
 * and whether a session started, and forwards internal errors to a single registered listener. The
 * flags, the current session and the last debug text feed getDetails, which builds the detail text
 * attached to error reports. Every reporting method does nothing while no listener is set.
 */
package com.miterix;

import com.miterix.interfaces.PhoenixErrorListener;

/**
 * Tracks initialization and session state and reports internal errors to the registered listener.
 */
public class PhoenixErrorChecker {
    private static boolean sessionStarted;
    private static boolean initCalled;
    private static boolean deserialized;
    private static Session currentSession;
    private static PhoenixErrorListener listener;
    private static String debugSessionInfo = "";

    public static void checkAfterMultiTaskInSession(Session current) {
        if (listener != null && current == null) {
            listener.onError("start error, no current session", getDetails(), new Exception());
        }
    }

    public static void checkBeforeMultitask(SessionMan handler) {
        if (listener == null) {
            return;
        }
        // A missing current session and an empty session list both count as a pause error.
        if (handler.getCurrentSession() == null || handler.getSessions().size() == 0) {
            listener.onError("pause error, no current session ", getDetails(), new Exception());
        }
    }

    public static String getDetails() {
        // Example result: " init:true deserialized:false startedSession:true currentSession:"
        // followed by the session ID, then a newline and the last text given to debugStartSession,
        // which starts empty.
        String currentSesh = currentSession != null ? currentSession.ID : "";
        String info = " init:" + initCalled + " deserialized:" + deserialized + " startedSession:" + sessionStarted + " currentSession:" + currentSesh;
        info = info + "\n" + debugSessionInfo;
        return info;
    }

    public static void logErrorSessionManData(long current, int hour) {
        if (listener == null) {
            return;
        }
        String header = "SessionMan null current session";
        String details = "last:".concat(String.valueOf(current)).concat(" index:").concat(String.valueOf(hour));
        listener.onError(header, details, new Exception());
    }

    public static void onException(String str, String details, Exception e) {
        if (listener != null) {
            listener.onError(str, details, e);
        }
    }

    public static void startSessionCalled(Session session) {
        sessionStarted = true;
        currentSession = session;
    }

    public static void debugStartSession(String str) {
        debugSessionInfo = str;
    }

    public static void initializePhoenixCalled() {
        initCalled = true;
    }

    public static void sessionManDeserialized() {
        deserialized = true;
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public static void setListener(PhoenixErrorListener listener1) {
        listener = listener1;
    }
}
