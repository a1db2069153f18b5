/*
 * Five named disk caching modes; the enum itself adds no behavior.
 */
package melnevex.libv3.service.image;

public enum DiskCacheStrategy {
    ALL,

    NONE,

    SOURCE,

    RESULT,

    AUTOMATIC
}
