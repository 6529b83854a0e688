/*
 * Keeps the process-wide list of usage sessions and decides on each start whether to begin from
 * scratch, roll over to a new linked session or resume the current one. initialize must run first:
 * it stores the context used for saving, loads the persisted state and opens the preferences that
 * hold the last activity pause time. pause and close act on the session at index and write the
 * whole state back through SessionManSerializer. start, close and the double-start path return
 * maps from InternalPools that hold the current and previous session under the KEY_* names.
 */
package com.miterix;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.kore.DeviceSpy;
import com.kore.Konsole;
import com.kore.KoreHashMap;
import com.kore.SaveFileHelper;
import com.miterix.interfaces.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionMan {
    private long timeOverride;

    private Session currentSession;
    private Session previousSession;

    private boolean bornToday;
    private long birthMillis;

    private String clientVersion;
    private int eventCount;
    /**
     * List position of the session that start, pause and close act on; close calls hasInitError to
     * check it is inside the list bounds.
     */
    private int index;
    /**
     * Enforced only when state is loaded; start keeps appending between loads.
     */
    private final int maxSessions = 4;

    private ArrayList<Session> sessions = new ArrayList<>();

    private static SharedPreferences prefs;
    private boolean existingSession = false;
    /**
     * An instance field that starts false, so the first start on a new instance rolls over to a
     * new session even when the stored one is still open and unexpired.
     */
    private transient boolean alreadyStarted = false;

    public static final String KEY_START = "start";
    public static final String KEY_PREV = "prev";
    public static final String KEY_CLOSED = "closed";

    private static SessionMan instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static SessionMan getInstance() {
        if (instance == null) {
            instance = new SessionMan();
        }
        return instance;
    }

    private static String sessionName;

    private Context context;

    private KoreHashMap<String, Object> buildCloseMap(Session current, Session previous) {
        KoreHashMap<String, Object> map = InternalPools.getMap();
        map.put(KEY_CLOSED, current);
        map.put(KEY_PREV, previous);
        return map;
    }

    /**
     * Resets to a single new session at now and asks the server to verify the device's birth date.
     * The reply is handled in a callback, so the reset does not wait for it.
     */
    private void startFresh(long now) {
        birthMillis = PhoenixTime.getLocalTime();

        if (timeOverride > 0) {
            birthMillis = timeOverride;
        }

        // without a stored birth date, derive it from the current time
        long birthDay = PhoenixTime.getBirthDay();
        // The birth day is kept in seconds, so millis are divided by 1000; for example
        // 1,700,000,000,250 ms becomes 1,700,000,000.
        if (birthDay <= 0) {
            birthDay = birthMillis / 1000;
            PhoenixTime.setBirthDay(birthDay);
        }
        PhoenixCloud.getEndpoints().sendDeviceVerification(DeviceSpy.getUDID(), birthDay, new ResponseListener() {

            private void onBirthDateResolved(long birthDay) {
                Schema.overrideBase(Schema.Base.BIRTH_DATE, birthDay);
                Schema.overrideBase(Schema.Base.DEVICE_NEW, SessionMan.this::isBornToday);
                PhoenixCloud.getLogQueue().remapBirthDate(birthDay);
            }

            @Override
            public void onQueued() {
                // not used
            }

            @Override
            public void onSuccess(int httpStatusCode, String message) {
                // Only a 200 reply is acted on; other codes and failures keep the locally derived
                // birth day.
                switch (httpStatusCode) {
                    case 200:
                        try {
                            final JSONObject jsonObject = new JSONObject(message);
                            final long birthDay = jsonObject.getLong("birth_date");
                            // The server value is in seconds; multiplying by 1000 keeps
                            // birthMillis in milliseconds.
                            birthMillis = birthDay * 1000;
                            PhoenixTime.setBirthDay(birthDay);

                            // Schema and log queue updates run on PhoenixThread rather than inside
                            // this callback.
                            PhoenixThread.execute(() -> onBirthDateResolved(birthDay));

                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int httpStatusCode, String message, Throwable throwable) {
            }
        });

        // Discards any loaded sessions; the new one takes 0 both as its list position and as its
        // session index.
        index = 0;
        sessions = new ArrayList<>();
        currentSession = new Session(now, sessions.size());
        sessions.add(currentSession);
        alreadyStarted = true;

        Konsole.e("SessionMan", "doFreshStart " + sessions.size());
    }

    /**
     * Returns true and reports the index and list size when index does not point into sessions,
     * for example index 0 with an empty list.
     */
    private boolean hasInitError() {
        if (index >= 0 && index < sessions.size()) {
            return false;
        }
        PhoenixErrorChecker.onException("detectInitError",
                index + " " + sessions.size(),
                new Exception());
        Konsole.v("SessionMan", "(init error) we're still seeing the code stripping issue...");
        return true;
    }

    private KoreHashMap<String, Object> buildStartMap(Session current, Session previous) {
        KoreHashMap<String, Object> map = InternalPools.getMap();
        map.put(KEY_START, current);
        map.put(KEY_PREV, previous);
        return map;
    }

    /**
     * Returns false when the file is missing or any field fails to parse. Fields are assigned only
     * after every read has succeeded, so a failed load keeps the previous values.
     */
    private boolean loadState() {
        try {
            JSONObject json = SaveFileHelper.loadDataAsJSONObject(context, "sessionmanv2");
            if (json == null) {
                return false;
            }
            JSONObject currMap = json.getJSONObject(SessionManSerializer.KEY_CURRENT_SESSION);
            Session current = SessionManSerializer.getSession(currMap);

            Session previous = null;
            if (json.has(SessionManSerializer.KEY_PREVIOUS_SESSION)) {
                JSONObject prevMap = json.getJSONObject(SessionManSerializer.KEY_PREVIOUS_SESSION);
                previous = SessionManSerializer.getSession(prevMap);
            }

            int index = json.getInt(SessionManSerializer.KEY_INDEX_SESSION);
            long birthDay = json.getLong(SessionManSerializer.KEY_BIRTHDAY_SESSION);
            JSONArray sessions = json.getJSONArray(SessionManSerializer.KEY_SESSION_SESSION);

            ArrayList<Session> sessionsList = SessionManSerializer.getSessions(sessions);

            this.currentSession = current;
            this.previousSession = previous;
            this.index = index;
            this.birthMillis = birthDay;
            this.sessions = sessionsList;

            // Drops the oldest sessions until four remain and points index at the newest; for
            // example, 6 loaded sessions lose the first two and index becomes 3.
            while (this.sessions.size() > maxSessions) {
                this.sessions.remove(0);
                this.index = maxSessions - 1;
            }

        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Wraps index into range before writing, so index 5 with 4 sessions is saved as 1. Returns
     * false if building the JSON throws or the write fails.
     */
    private boolean saveState() {
        clientVersion = PhoenixCloud.getInstance().getClientVersion();
        if (sessions.isEmpty()) {
            sessions = new ArrayList<>();
        }
        index = sessions.isEmpty() ? 0 : index % sessions.size();
        try {
            JSONObject jsonObject = SessionManSerializer.toJSONObject(currentSession, previousSession, index, birthMillis, sessions);
            boolean saved = SaveFileHelper.save(context, "sessionmanv2", jsonObject);
           return saved;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Closes the session at index and saves. On an invalid index it clears both held sessions and
     * returns null instead of a map. A repeated close is only logged, and the state is still
     * saved.
     */
    public KoreHashMap<String, Object> close() {
        if (hasInitError()) {
            currentSession = null;
            previousSession = null;
            return null;
        }
        long now = getNow();
        Konsole.e("SessionMan", "session closing : " + now);
        if (!sessions.get(index).tryClose(now)) {
            Konsole.w("SessionMan", "(state error) FNX tried to double Close() a session.");
        } else {
            Konsole.e("SessionMan", "Session Closed");
        }
        if (!saveState()) {
            Konsole.e("SessionMan", "(on Close) FNX failed to serialize sessions via Kore.Filesystem :(");
        } else {
            Konsole.e("SessionMan", "Session Saved");
        }

        return buildCloseMap(currentSession, previousSession);
    }

    /**
     * Matches on each session's own index field, which no longer equals its list position once
     * loading has trimmed old entries.
     */
    public boolean find(int sessionIndex) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).index == sessionIndex) {
                return true;
            }
        }
        new Session(PhoenixTime.getTimeNow(), sessionIndex);
        return false;
    }

    /**
     * Prefers the stored birth day in seconds and otherwise converts birthMillis; for example
     * 86,400,999 ms gives 86,400.
     */
    public long getBirthDay() {
        return PhoenixTime.getBirthDay() > 0
                ? PhoenixTime.getBirthDay()
                : birthMillis / 1000;
    }

    public Session getCurrentSession() {
        return sessions.size() != 0 && sessions.size() >= index
                ? sessions.get(index)
                : new Session(0, 0);
    }

    /**
     * Returns the session before index in the list, falling back to previousSession and then to a
     * blank Session(0, 0) rather than null.
     */
    public Session getPreviousSession() {
        if (index == 0) {
            return new Session(0, 0);
        }
        if (index - 1 < sessions.size()) {
            return sessions.get(index - 1);
        }
        if (previousSession == null) {
            return new Session(0, 0);
        }
        return previousSession;
    }

    /**
     * Must run before start, pause, close or save, because saving needs the context.
     * onActivityPause and the exit-time recovery in start skip their work while prefs is null. A
     * failed load leaves existingSession false, which makes the next start begin fresh.
     */
    public void initialize(Context context, String sessionName) {
        this.context = context;
        SessionMan.sessionName = sessionName;
        existingSession = loadState();
        PhoenixErrorChecker.sessionManDeserialized();
        prefs = context.getSharedPreferences("SessionMan", Context.MODE_PRIVATE);
    }

    /**
     * Treats a stored birth day of zero or below as missing and uses birthMillis instead; the
     * result is cached in bornToday for toString.
     */
    public boolean isBornToday() {
        final long timeFromGlobal = PhoenixTime.getBirthDay() * 1000;
        final long birthTime = timeFromGlobal < 1 ? birthMillis : timeFromGlobal;
        this.bornToday = PhoenixTime.isSameDay(birthTime, PhoenixTime.getLocalTime());
        return bornToday;
    }

    /**
     * Records when the activity paused, so a later start can pause a still-running session at that
     * time if pause was never called.
     */
    public void onActivityPause() {
        if (prefs == null) {
            return;
        }
        long now = getNow();
        prefs.edit().putLong("lastActivityPause", now).apply();
    }

    public Session pause() {
        return pause(true);
    }

    /**
     * Picks one of four outcomes in order: fresh start, rollover to a new session, resume, or a
     * double start that returns the current session as both current and previous.
     */
    public KoreHashMap<String, Object> start() {
        long now = getNow();
        Session lastSession;

        String debugState = "existingSession:" + existingSession + " alreadyStarted" + alreadyStarted + " session size:" + sessions.size() + " mIndex:" + index;

        // With no loaded state or an empty list there is nothing to resume, so the map's previous
        // entry is null.
        if (!existingSession || sessions.size() == 0) {
            existingSession = true;
            // if there are no existing sessions, start a fresh session with the current time
            startFresh(now);
            alreadyStarted = true;
            PhoenixErrorChecker.debugStartSession(debugState + " doFreshStart:[" + currentSession + "] s:[" + sessions.size() + "]");
            return buildStartMap(currentSession, null);
        }


        lastSession = sessions.get(index);
        // Rollover happens on the first start of this instance, or when the last session is closed
        // or past its expiry.
        if (!alreadyStarted || lastSession.isClosedOrExpired(now)) {
            alreadyStarted = true;

            // if the last session is still open, recover its pause time from preferences
            boolean canCheckExit = prefs != null &&
                    lastSession.closed == 0 &&
                    (lastSession.pauses.size() == 0 || lastSession.pauses.size() < lastSession.starts.size());

            if (canCheckExit) {
                long exitTime = prefs.getLong("lastActivityPause", 0);
                if (exitTime > 0) {
                    // the last session was not properly paused, so use the stored pause time
                    prefs.edit().putLong("lastActivityPause", 0).apply();
                    lastSession.tryPause(exitTime);
                }
            }

            // close the last session at its last pause
            lastSession.tryCloseAtPause(now);

            // start a new session linked to the last one
            Session newSession = new Session(now, sessions.size(), lastSession.ID);
            sessions.add(newSession);
            // Moves index onto the new entry when index pointed at the old last one; for example,
            // index 2 in a list grown to 4 becomes 3.
            index = (index + 1) % sessions.size();
            currentSession = newSession;
            previousSession = lastSession;

            Konsole.e("SessionMan", "Session Started " + sessions.size());
            PhoenixErrorChecker.debugStartSession(debugState + " session started:" + newSession + " " + sessions.size());
            return buildStartMap(newSession, lastSession);
        }

        // A paused, unexpired session already started on this instance gets a new start span
        // instead of a new session.
        if (lastSession.tryResume(now)) {
            Konsole.e("SessionMan", "Session Resumed " + sessions.size());
            PhoenixErrorChecker.debugStartSession(debugState + " session resumed:" + lastSession + " " + sessions.size());
            return buildStartMap(lastSession, lastSession);
        }

        Konsole.w("SessionMan", "(state error) FNX tried to double Start() a session. " + sessions.size());
        // The session is running and unexpired, so it is left unchanged and previousSession is
        // overwritten with currentSession.
        lastSession = currentSession;

        Session current = lastSession;
        Session previous = previousSession = current;
        PhoenixErrorChecker.debugStartSession(debugState + " session double start:" + currentSession + " " + sessions.size());
        return buildStartMap(current, previous);
    }

    @NonNull
    @Override
    public String toString() {
        String cs, ps;
        cs = "null current";
        ps = "null prev";
        if (currentSession != null) {
            cs = currentSession.toString();
        }
        if (previousSession != null) {
            ps = previousSession.toString();
        }

        int size = 0;
        if (sessions != null) {
            size = sessions.size();
        }

        return " c:" + cs +
                " p:" + ps +
                " bt:" + bornToday +
                " bd:" + birthMillis +
                " ec:" + eventCount +
                " i:" + index +
                " ss:" + size +
                " hes" + existingSession +
                " as:" + alreadyStarted;
    }

    /**
     * Pauses the session at index and writes state only when shouldSerialize is true. A refused
     * pause is logged, and the session is returned unchanged.
     */
    public Session pause(boolean shouldSerialize) {
        long now = getNow();

        Konsole.v("SessionMan", "session pausing : " + now);
        Session curSess = sessions.get(index);

        if (!curSess.tryPause(now)) {
            Konsole.w("SessionMan", "(state error) FNX tried to double Pause() a session.");
        } else {
            Konsole.e("SessionMan", "Session Paused");
        }
        if (shouldSerialize) {
            if (!saveState()) {
                Konsole.e("SessionMan", "(on Pause) FNX failed to serialize sessions via Kore.Filesystem :(");
            } else {
                Konsole.e("SessionMan", "Session Saved");
            }
        }

        return sessions.get(index);
    }

    private long getNow() {
        return PhoenixTime.getTimeNow();
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }

    /**
     * Pre-increment returns the new count; the count is not part of the saved state.
     */
    public int incrementEventCount() {
        return ++eventCount;
    }

    /**
     * Discards saveState's result, so a failed write is not reported to the caller.
     */
    public void save() {
       saveState();
    }

}
