/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: a parsed plist document. */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
