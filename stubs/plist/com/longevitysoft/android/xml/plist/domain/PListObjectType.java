/* Replacement for android-plist-parser (com.longevitysoft.android.xml.plist), which is not served: the types of plist values. */
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
    ARRAY, DATA, DATE, DICT, REAL, INTEGER, STRING, TRUE, FALSE
}
