/*
 * Callback that EventCenter invokes synchronously, on the dispatching thread, for each matching
 * event.
 */
package com.alvolor.events;

import androidx.annotation.NonNull;

public interface EventListener {
    void onEvent(@NonNull Event event);
}
