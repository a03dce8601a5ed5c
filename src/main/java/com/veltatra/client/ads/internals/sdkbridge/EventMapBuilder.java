/*
 * Builds one event map through chained setters. The keys are set independently, so a key that is
 * never set is simply absent from the map.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the event map sent to the host: keys "eventId", "code", "message" and "data".
 */
public class EventMapBuilder {

    /**
     * build returns this same map, so calling a setter after build changes the map already handed
     * out.
     */
    private final Map<String, Object> event = new HashMap<String, Object>();

    public EventMapBuilder setEventId(int eventId) {
        event.put("eventId", eventId);
        return this;
    }

    public EventMapBuilder setCode(int code) {
        event.put("code", code);
        return this;
    }

    public EventMapBuilder setMessage(String message) {
        event.put("message", message);
        return this;
    }

    public EventMapBuilder setData(Object data) {
        event.put("data", data);
        return this;
    }

    /**
     * The map is not copied; each call returns the same instance.
     */
    public Map<String, Object> build() {
        return event;
    }
}
