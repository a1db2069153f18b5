/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the <integer> value. */
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {

    private java.lang.Integer value;

    public Integer() {
        super(PListObjectType.INTEGER);
    }

    public java.lang.Integer getValue() {
        return value;
    }

    public void setValue(java.lang.Integer value) {
        this.value = value;
    }

    public void setValue(java.lang.String value) {
        this.value = java.lang.Integer.valueOf(value.trim());
    }
}
