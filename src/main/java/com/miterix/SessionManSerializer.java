/*
 * Converts the session manager's state to and from org.json objects: each session's fields, the
 * current and previous session, the index, the birth value and the session list. toJSONObject
 * builds what SessionMan saves, and getSession and getSessions rebuild sessions from it, so the
 * key names on both sides must match.
 */
package com.miterix;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionManSerializer {

    public static final String KEY_CURRENT_SESSION = "currentSession";
    public static final String KEY_PREVIOUS_SESSION = "previousSession";
    public static final String KEY_INDEX_SESSION = "index";
    public static final String KEY_BIRTHDAY_SESSION = "birthDay";
    public static final String KEY_SESSION_SESSION = "sessions";


    /**
     * A null array yields an empty list; a non-numeric element throws, which makes loadState
     * return false.
     */
    private static ArrayList<Long> toLongList(JSONArray arrayList) throws Exception {
        ArrayList<Long> validLongList = new ArrayList<Long>();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.length(); i++) {
                validLongList.add(arrayList.getLong(i));
            }
        }
        return validLongList;
    }

    private static JSONArray toJSONArray(ArrayList<Session> list) throws Exception {
        JSONArray array = new JSONArray();
        for (Session s : list) {
            array.put(sessionToJSON(s));
        }
        return array;
    }

    /**
     * org.json drops a key whose value is null, so a session without previousID is written without
     * that key, and getSession checks for it with has.
     */
    private static JSONObject sessionToJSON(Session session) throws Exception {
        JSONObject m = new JSONObject();
        m.put("ID", session.ID);
        m.put("previousID", session.previousID);
        m.put("index", session.index);
        m.put("starts", new JSONArray(session.starts));
        m.put("pauses", new JSONArray(session.pauses));
        m.put("closed", session.closed);
        m.put("updated", session.updated);
        m.put("expiry", session.expiry);
        return m;
    }

    private static ArrayList<Session> toSessionList(JSONArray arrayList) throws Exception {
        ArrayList<Session> validSessionList = new ArrayList<Session>();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject o = arrayList.getJSONObject(i);
                final Session session = getSession(o);
                validSessionList.add(session);
            }
        }
        return validSessionList;
    }

    /**
     * Builds through the constructor and then overwrites ID, both lists, closed and expiry, so the
     * random ID and computed expiry are replaced by the saved ones. Every key other than
     * previousID is required, and a missing one throws.
     */
    public static Session getSession(JSONObject map) throws Exception {
        long now = map.getLong("updated");
        int index = map.getInt("index");
        Session validSession = new Session(now, index);
        validSession.ID = map.getString("ID");

        if (map.has("previousID")) {
            validSession.previousID = map.getString("previousID");
        }

        validSession.starts = toLongList(map.getJSONArray("starts"));
        validSession.pauses = toLongList(map.getJSONArray("pauses"));
        validSession.closed = map.getLong("closed");
        validSession.expiry = map.getLong("expiry");
        return validSession;
    }

    /**
     * previousSession and sessionList are optional and are left out when null; currentSession must
     * be non-null because its fields are read directly.
     */
    public static JSONObject toJSONObject(Session currentSession, Session previousSession, int sessionIndex, long birthDay, ArrayList<Session> sessionList) throws Exception {
        JSONObject map = new JSONObject();
        JSONObject sessionCurrentMap = sessionToJSON(currentSession);
        map.put(KEY_CURRENT_SESSION, sessionCurrentMap);

        if (previousSession != null) {
            map.put(KEY_PREVIOUS_SESSION, sessionToJSON(previousSession));
        }

        map.put(KEY_INDEX_SESSION, sessionIndex);
        map.put(KEY_BIRTHDAY_SESSION, birthDay);

        if (sessionList != null) {
            map.put(KEY_SESSION_SESSION, toJSONArray(sessionList));
        }

        return map;
    }

    public static SessionMan deserialize(LinkedTreeMap<String, Object> map) {
        return new SessionMan();
    }

    public static ArrayList<Session> getSessions(JSONArray jsonArray) throws Exception {
        return toSessionList(jsonArray);
    }
}
