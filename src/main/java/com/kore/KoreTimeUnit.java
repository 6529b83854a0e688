/*
 * Holds an amount and its TimeUnit without change. toMillis converts through TimeUnit, which
 * saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
 */
package com.kore;

import java.util.concurrent.TimeUnit;

/** An amount of time with its unit. */
public class KoreTimeUnit {
    private final long value;
    private final TimeUnit unit;

    public KoreTimeUnit(long value, TimeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public KoreTimeUnit(KoreTimeUnit other) {
        this(other.value, other.unit);
    }

    public static long toMillis(TimeUnit unit, long value) {
        return unit.toMillis(value);
    }

    public long toMillis() {
        return unit.toMillis(value);
    }

    public long getValue() {
        return value;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        // Prints only the number without its unit, so 90 seconds prints as "90".
        return String.valueOf(value);
    }
}
