/*
 * Gives an object its own private event channel: every dispatch and listener call is forwarded
 * unchanged to one EventCenter that this instance creates, so names registered here are kept apart
 * from EventCenter.defaultCenter() used elsewhere.
 */
package com.alvolor.plexiword.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;

public class ObjectExtension {
    /**
     * Created once per instance in the constructor and never replaced, so listeners added earlier
     * stay registered for the object's whole life.
     */
    private final EventCenter eventCenter;

    public ObjectExtension() {
        eventCenter = new EventCenter();
    }

    public void dispatchEvent(@NonNull String eventName) {
        eventCenter.dispatchEvent(eventName);
    }

    public void dispatchEvent(@NonNull String eventName, @NonNull Object sender) {
        eventCenter.dispatchEvent(eventName, sender);
    }

    public void dispatchEvent(@NonNull String eventName, @NonNull Object sender, @Nullable Object userData) {
        eventCenter.dispatchEvent(eventName, sender, userData);
    }

    public void addListener(@NonNull String eventName, @NonNull EventListener listener) {
        eventCenter.addListener(eventName, listener);
    }

    public boolean hasListener(@NonNull String eventName, @NonNull EventListener listener) {
        return eventCenter.hasListener(eventName, listener);
    }

    public void removeListener(@NonNull String eventName, @NonNull EventListener listener) {
        eventCenter.removeListener(eventName, listener);
    }
}
