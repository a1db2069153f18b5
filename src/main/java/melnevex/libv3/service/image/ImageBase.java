/*
 * Declares an abstract image base type with no fields or methods.
 */
package melnevex.libv3.service.image;

public abstract class ImageBase {
}
