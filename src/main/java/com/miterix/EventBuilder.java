/*
 * Collects an event name plus attribute and dimension maps through chainable setters, then passes
 * itself to PhoenixCloud.receiveLogEvent through logNow. Maps created here come from
 * InternalPools, and makeClone copies the non-empty maps into new pooled maps so that the clone
 * and the original do not share them.
 */
package com.miterix;

import androidx.annotation.NonNull;

import com.kore.KoreHashMap;

import java.util.Map;

import javax.annotation.Nullable;

public class EventBuilder {

    private String eventName;
    private Map<String, Object> attributes;
    private Map<String, Object> dimensions;
    private boolean template;

    public EventBuilder(String eventName)
    {
        this(eventName, null);
    }

    public EventBuilder makeClone(@NonNull String newEventName)
    {
        // When the name matches, the same instance is returned, so both references share one set
        // of maps.
        if (newEventName.equals(eventName)) return this;

        // The clone starts with template false whatever this builder's flag is.
        EventBuilder newEvent = new EventBuilder(newEventName);
        if (this.attributes != null && !this.attributes.isEmpty())
        {
            KoreHashMap<String, Object> newAttributes = InternalPools.getMap();
            newAttributes.union(this.attributes);
            newEvent.attributes = newAttributes;
        }
        if (this.dimensions != null && !this.dimensions.isEmpty())
        {
            KoreHashMap<String, Object> newDims = InternalPools.getMap();
            newDims.union(this.dimensions);
            newEvent.dimensions = newDims;
        }
        return newEvent;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getDimensions() {
        return dimensions;
    }

    public EventBuilder setAttribute(@NonNull String key, @Nullable Object state)
    {
        // Maps are taken from the pool only when the first key is set, so a builder with no
        // attributes keeps null.
        if (attributes == null) attributes = InternalPools.getMap();
        attributes.put(key, state);
        return this;
    }

    public EventBuilder setDimension(@NonNull String key, @Nullable Object state)
    {
        if (dimensions == null) dimensions = InternalPools.getMap();
        dimensions.put(key, state);
        return this;
    }

    public EventBuilder(String eventName, @Nullable Map<String, Object> attributes)
    {
        this.eventName = eventName;
        // The caller's map is kept by reference, not copied, so setAttribute writes straight into
        // it.
        this.attributes = attributes;
        this.dimensions = null;
        this.template = false;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setIsTemplate(boolean template) {
        this.template = template;
    }

    public void logNow() {
        PhoenixCloud.receiveLogEvent(this);
    }
}
