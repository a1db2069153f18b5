/*
 * Declares an empty public class that has no fields or methods.
 */
package app.placeholder;

public class Placeholder4 {
}
