/*
 * Checked exception type with no members of its own, so it can be created only with the implicit
 * no-argument constructor.
 */
package app.error;

public class ServerException extends Exception {
}
