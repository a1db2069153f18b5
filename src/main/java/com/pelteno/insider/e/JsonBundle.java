/*
 * Pairs two JSON arrays, events and attributes. Both start empty, so the getters return null only
 * if a setter was given null.
 */
package com.pelteno.insider.e;

import org.json.JSONArray;

public class JsonBundle {
    private JSONArray events, attributes;

    public JsonBundle() {
        events = new JSONArray();
        attributes = new JSONArray();
    }

    public JSONArray getEvents() {
        return events;
    }

    public void setEvents(JSONArray events) {
        this.events = events;
    }

    public JSONArray getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONArray attributes) {
        this.attributes = attributes;
    }
}
