// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.enums;

public class SectionType {
    public static final String CARD = "card";
    public static final String GROUPED = "grouped";
    public static final String MEDIA = "media";
    public static final String NOTIFICATION = "notification";
    public static final String REPLAY = "replay";
    public static final String TIMED = "timed";
}
