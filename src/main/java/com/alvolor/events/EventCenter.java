/*
 * Name-keyed publish/subscribe hub. Listeners register under an event name, and each dispatchEvent
 * wraps its arguments in an Event and calls that name's listeners in order, synchronously on the
 * caller's thread. The map is guarded by its own lock, while each list is copy-on-write so
 * iteration runs outside the lock.
 */
package com.alvolor.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter {
    /**
     * Public and mutable. defaultCenter creates it on the first call and returns that same
     * instance afterwards, unless the field is reassigned.
     */
    public static EventCenter sharedInstance;
    private final HashMap<String, CopyOnWriteArrayList<EventListener>> listeners = new HashMap<>();

    private void notifyListeners(@Nullable Event event) {
        if (event == null) {
            return;
        }
        CopyOnWriteArrayList<EventListener> copyOnWriteArrayList;
        synchronized (this.listeners) {
            // Only the lookup is locked, and listeners run without the lock. So a listener can add
            // or remove listeners, and the loop sees the list as it was when iteration began.
            copyOnWriteArrayList = this.listeners.get(event.getName());
        }
        if (copyOnWriteArrayList == null) {
            return;
        }
        for (EventListener eventListener : copyOnWriteArrayList) {
            eventListener.onEvent(event);
        }
    }

    public static EventCenter defaultCenter() {
        if (sharedInstance == null) {
            sharedInstance = new EventCenter();
        }
        return sharedInstance;
    }

    public void addListener(@NonNull String name, @NonNull EventListener eventListener) {
        synchronized (this.listeners) {
            CopyOnWriteArrayList<EventListener> copyOnWriteArrayList = this.listeners.get(name);
            if (copyOnWriteArrayList == null) {
                copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                this.listeners.put(name, copyOnWriteArrayList);
            }
            // contains uses equals, so registering the same listener twice under one name has no
            // effect.
            if (!copyOnWriteArrayList.contains(eventListener)) {
                copyOnWriteArrayList.add(eventListener);
            }
        }
    }

    public void dispatchEvent(@NonNull String name) {
        notifyListeners(new Event(name));
    }

    public void dispose() {
        synchronized (this.listeners) {
            // Clears every name at once. A dispatch already iterating a list still finishes
            // calling that list.
            this.listeners.clear();
        }
    }

    public boolean hasListener(@NonNull String name, @NonNull EventListener eventListener) {
        synchronized (this.listeners) {
            CopyOnWriteArrayList<EventListener> copyOnWriteArrayList = this.listeners.get(name);
            if (copyOnWriteArrayList == null) {
                return false;
            }
            return copyOnWriteArrayList.contains(eventListener);
        }
    }

    public void removeListener(@NonNull String name, @NonNull EventListener eventListener) {
        synchronized (this.listeners) {
            CopyOnWriteArrayList<EventListener> copyOnWriteArrayList = this.listeners.get(name);
            if (copyOnWriteArrayList == null) {
                return;
            }
            copyOnWriteArrayList.remove(eventListener);
            if (copyOnWriteArrayList.size() == 0) {
                // Dropping the empty list means a later add starts a new list, which a dispatch
                // already iterating the old one will not see.
                this.listeners.remove(name);
            }
        }
    }

    public void dispatchEvent(@NonNull String name, @Nullable Object source) {
        notifyListeners(new Event(name, source));
    }

    public void dispatchEvent(@NonNull String name, @Nullable Object source, @Nullable Object userData) {
        notifyListeners(new Event(name, source, userData));
    }
}
