/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the <true/>, <false/>, <date> and <data> values, kept as their text. */
package com.longevitysoft.android.xml.plist.domain;

public class Scalar extends PListObject {

    private java.lang.String value;

    public Scalar(PListObjectType type, java.lang.String value) {
        super(type);
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
