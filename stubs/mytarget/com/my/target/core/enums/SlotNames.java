// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.enums;

public class SlotNames {
    public static final String PREROLL = "preroll";
    public static final String PAUSEROLL = "pauseroll";
    public static final String MIDROLL = "midroll";
    public static final String POSTROLL = "postroll";

    public static String[] getAll() {
        return new String[]{PREROLL, PAUSEROLL, MIDROLL, POSTROLL};
    }
}
