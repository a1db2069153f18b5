/*
 * An empty subclass of Logger; its protected constructor keeps it subclassable.
 */
package app.logging;

public class AppLogger extends Logger {

    protected AppLogger() {
    }

}
