/*
 * Records one usage session as paired start and pause timestamps, plus a close time and an expiry.
 * The lists pair by position: starts[i] opens a span and pauses[i] ends it. A running session has
 * one more start than pauses, and a paused one has equal counts. The try methods advance this
 * state and return false when the counts or the close time forbid the step. Each success stamps
 * updated, which equals and hashCode read.
 */
package com.miterix;

import androidx.annotation.NonNull;

import com.kore.KoreTimeUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class Session implements Serializable {

    private static final long serialVersionUID = 1707568563289097704L;

    public long updated;
    /**
     * Random per instance; the serializer overwrites it on load, so the ID survives a save and
     * reload.
     */
    public String ID = UUID.randomUUID().toString();
    public String previousID;
    public int index;

    public ArrayList<Long> starts;
    public ArrayList<Long> pauses;

    public long closed;

    /**
     * Epoch millis from which isClosedOrExpired reports true; set in the constructor and
     * recomputed from the resume time on each successful tryResume.
     */
    public long expiry;

    public Session(long t, int index) {
        this(t, index, null);
    }

    private static long computeExpiry(long startTime) {
        // hard expiry: the day boundary after the start time
        long hardExpiry = startTime + KoreTimeUnit.toMillis(TimeUnit.DAYS, 1);
        // Rounds down to a multiple of 86,400,000 ms, that is, a UTC midnight; for example a
        // hardExpiry of 950,405,000 becomes 950,400,000.
        long computedExpiry = hardExpiry - hardExpiry % 86400000L;

        // multitask expiry
        long multitaskExpiry = startTime + PhoenixCloud.multitaskGraceInterval.toMillis();
        // The lower bound rejects a negative grace interval or a sum that wrapped past
        // Long.MAX_VALUE; the earlier of the two expiries wins.
        if (multitaskExpiry >= startTime && multitaskExpiry < computedExpiry) {
            computedExpiry = multitaskExpiry;
        }

        return computedExpiry;
    }

    public Session(long t, int index, @Nullable String previousSessionID) {
        this.previousID = previousSessionID;
        this.index = index;
        this.updated = t;
        starts = new ArrayList<>();
        starts.add(t);
        pauses = new ArrayList<>();
        closed = 0;
        expiry = computeExpiry(t);
    }

    /**
     * Sums the running spans up to now, or up to the close time once closed. Each pause is paired
     * with the start at the same position, so pauses must not outnumber starts. For starts [100,
     * 500], pauses [300] and now 800, the result is 200 + 300 = 500.
     */
    public long calcDuration(long now) {
        if (starts.size() == 0) {
            return 0;
        }
        if (closed > 0) {
            now = closed;
        }

        // With no pauses the single span is returned without the one-day cap applied below.
        if (pauses.size() == 0) {
            return now - starts.get(0);
        }
        long d = 0;
        for (int i = 0; i < pauses.size(); i++) {
            d += Math.max(pauses.get(i) - starts.get(i), 0);
        }
        if (starts.size() > pauses.size()) {
            d += Math.max(now - starts.get(starts.size() - 1), 0);
        }
        // Caps the total at the value KoreTimeUnit gives for one day.
        return Math.min(d, KoreTimeUnit.toMillis(TimeUnit.DAYS, 1));
    }

    /**
     * Equality and hash both read updated, which every successful try call changes, so a session
     * changed after being put in a hash-based collection no longer matches its entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Session)) {
            return false;
        }
        Session other = (Session) o;
        return other.updated == this.updated && other.ID.equals(this.ID);
    }

    @Override
    public int hashCode() {
        return 31 * ID.hashCode() + Long.hashCode(updated);
    }

    public long getClosedAt() {
        return closed;
    }

    public int getHashCode() {
        return hashCode();
    }

    public long getLastNow() {
        return this.updated;
    }

    public long getFirstStart() {
        if (starts.size() == 0) {
            return 0;
        }
        return starts.get(0);
    }

    public long getLastPause() {
        if (pauses.size() == 0) {
            return 0;
        }
        return pauses.get(pauses.size() - 1);
    }

    public long getLastStart() {
        if (starts.size() == 0) {
            return 0;
        }
        return starts.get(starts.size() - 1);
    }

    public long getToday() {
        return getFirstStart();
    }

    public boolean isClosedOrExpired(long now) {
        if (closed > 0) {
            return true;
        }
        return now >= expiry;
    }

    public boolean isDefault() {
        return starts.isEmpty();
    }

    public boolean isFirst() {
        return index == 0;
    }

    /**
     * True for equal counts, which includes a session whose lists are both empty.
     */
    public boolean isPaused() {
        return pauses.size() == starts.size();
    }

    public boolean isStitched() {
        return starts.size() > 1;
    }

    @NonNull
    @Override
    public String toString() {
        int numStarts = starts != null ? starts.size() : 0;
        int numPauses = pauses != null ? pauses.size() : 0;

        return " id:" + ID +
                " pid:" + previousID +
                " i:" + index +
                " ss:" + numStarts +
                " ps:" + numPauses +
                " c:" + closed +
                " u:" + updated +
                " e:" + expiry;
    }

    public boolean tryClose(long now) {
        if (closed != 0) {
            return false;
        }
        this.updated = now;
        this.closed = now;
        return true;
    }

    /**
     * Returns false and leaves the session open when it is already closed or has no pause. The
     * close time is the last pause rather than now, so calcDuration stops at that pause.
     */
    public boolean tryCloseAtPause(long now) {
        // closes the session at its last recorded pause
        if (closed != 0) {
            return false;
        }
        if (pauses.size() == 0) {
            return false;
        }
        if (pauses.get(0) == 0) {
            return false;
        }
        this.closed = getLastPause();
        this.updated = now;
        return true;
    }

    /**
     * A running session (one more start than pauses) gets a pause appended. A paused one has its
     * last pause time replaced, so repeated pauses keep only the latest. Any other count mismatch
     * is refused.
     */
    public boolean tryPause(long now) {
        // check the pauses match starts
        int ss = starts.size();
        int sp = pauses.size();
        // if pause and start counts are off by exactly one (i.e. starts == pauses + 1)...
        if (sp == ss - 1) {
            this.updated = now;
            this.pauses.add(sp, now);
            return true;
        } else if (sp == ss) {
            // already paused, so overwrite the last pause time here
            this.updated = now;
            this.pauses.set(pauses.size() - 1, now);
            return true;
        }
        return false;
    }

    /**
     * Only a paused session can resume: a start is appended, and the expiry is recomputed from the
     * resume time, so a resumed session can run past its original expiry.
     */
    public boolean tryResume(long now) {
        // check the pauses match starts
        int ss = starts.size();
        int sp = pauses.size();
        if (ss != sp) {
            return false;
        }
        this.updated = now;
        this.starts.add(ss, now);

        // compute new expiry
        expiry = computeExpiry(now);

        return true;
    }
}
