/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the base of every plist value. */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {

    private PListObjectType type;

    protected PListObject(PListObjectType type) {
        this.type = type;
    }

    public PListObjectType getType() {
        return type;
    }

    public void setType(PListObjectType type) {
        this.type = type;
    }
}
