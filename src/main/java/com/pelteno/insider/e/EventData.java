/*
 * A plain holder for a named event with an optional attribute map, a quantity and an amount. It
 * has no setters, so the values passed to a constructor are the ones the getters return.
 */
package com.pelteno.insider.e;

import java.util.Map;

public class EventData {
    private String eventName;

    private Map<String, String> attributes;

    private int quantity;

    private double amount;

    /**
     * Leaves attributes null, quantity 0 and amount 0.0, so readers of getAttributes must handle a
     * null map.
     */
    public EventData(String _eventName) {
        this.eventName = _eventName;
    }

    public EventData(String _eventName, Map<String, String> _attributes, int _quantity, double _amount) {
        this.eventName = _eventName;
        this.attributes = _attributes;
        this.quantity = _quantity;
        this.amount = _amount;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getAmount() {
        return amount;
    }
}
