/*
 * Declares eight log levels in order, from FULL to NONE.
 */
package config;

public enum LogLevel {
    FULL, VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, NONE
}
