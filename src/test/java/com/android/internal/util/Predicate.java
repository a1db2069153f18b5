package com.android.internal.util;

/**
 * Host stand-in, on the test class path only: the framework interface that Fresco 1.5's memory
 * cache is compiled against (imagepipeline-base's CountingMemoryCache and CountingLruMap). The
 * platforms Fresco 1.5 was built for carry it; Robolectric's android-all 15 does not, so
 * Fresco.initialize (HelpShiftActivity) would fail with NoClassDefFoundError.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
