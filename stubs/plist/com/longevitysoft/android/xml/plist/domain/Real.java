/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the <real> value. */
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {

    private Float value;

    public Real() {
        super(PListObjectType.REAL);
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setValue(java.lang.String value) {
        this.value = Float.valueOf(value.trim());
    }
}
