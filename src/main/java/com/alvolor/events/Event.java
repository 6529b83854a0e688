/*
 * Value object passed to each EventListener. It holds a name that EventCenter matches listeners
 * against, plus an optional source and optional user data.
 */
package com.alvolor.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Event {
    @NonNull
    private String name;
    @Nullable
    private Object source;
    @Nullable
    private Object userData;

    public Event() {
        // The name starts non-null so getName keeps its @NonNull contract. Source and user data
        // stay null until they are set.
        this.name = "";
        this.source = null;
        this.userData = null;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @Nullable
    public Object getSource() {
        return this.source;
    }

    @Nullable
    public Object getUserData() {
        return this.userData;
    }

    /**
     * Renaming an event during dispatch does not reroute it, because EventCenter reads the name
     * only once, before calling listeners.
     */
    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setSource(@Nullable Object source) {
        this.source = source;
    }

    public void setUserData(@Nullable Object userData) {
        this.userData = userData;
    }

    public Event(@NonNull String name) {
        this.name = name;
        this.source = null;
        this.userData = null;
    }

    public Event(@NonNull String name, @Nullable Object source) {
        this.name = name;
        this.source = source;
        this.userData = null;
    }

    public Event(@NonNull String name, @Nullable Object source, @Nullable Object userData) {
        this.name = name;
        this.source = source;
        this.userData = userData;
    }
}
