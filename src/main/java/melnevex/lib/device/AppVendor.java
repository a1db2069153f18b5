/*
 * Fixed set of three vendor constants, ordered as declared.
 */
package melnevex.lib.device;

public enum AppVendor {
    Facebook, Melnevex, Samsung
}
