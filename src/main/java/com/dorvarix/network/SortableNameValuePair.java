/*
 * A BasicNameValuePair that orders by name alone, using case-sensitive String.compareTo, so lists
 * of pairs can be sorted by key while values play no part in the order.
 */
package com.dorvarix.network;

import org.apache.http.message.BasicNameValuePair;

/**
 * SortableNameValuePair
 * 
 */
public class SortableNameValuePair extends BasicNameValuePair implements
        Comparable<SortableNameValuePair> {

    /**
     * sortableNameValuePair contructor
     * 
     * @param n name
     * @param v value
     */
    public SortableNameValuePair(String n, String v) {
        super(n, v);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(SortableNameValuePair arg0) {
        // A null name on either side throws NullPointerException.
        return this.getName().compareTo(arg0.getName());
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
