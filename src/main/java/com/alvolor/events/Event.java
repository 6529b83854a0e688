package com.alvolor.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A named notification. Listeners are matched on name; source and userData are optional payloads.
 */
public class Event {
    @NonNull
    private String name;
    @Nullable
    private Object source;
    @Nullable
    private Object userData;

    public Event() {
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

    public void setName(@NonNull String str) {
        this.name = str;
    }

    public void setSource(@Nullable Object obj) {
        this.source = obj;
    }

    public void setUserData(@Nullable Object obj) {
        this.userData = obj;
    }

    public Event(@NonNull String str) {
        this.name = str;
        this.source = null;
        this.userData = null;
    }

    public Event(@NonNull String str, @Nullable Object obj) {
        this.name = str;
        this.source = obj;
        this.userData = null;
    }

    /**
     * source and userData are passed through as given, and either may be null.
     */
    public Event(@NonNull String str, @Nullable Object obj, @Nullable Object obj2) {
        this.name = str;
        this.source = obj;
        this.userData = obj2;
    }
}
