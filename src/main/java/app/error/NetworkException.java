/*
 * Checked exception type with no fields, methods or constructors of its own beyond the implicit
 * no-argument one.
 */
package app.error;

public class NetworkException extends Exception {
}
