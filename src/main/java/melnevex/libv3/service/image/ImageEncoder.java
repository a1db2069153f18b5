/*
 * Declares an image encoder class that has no fields or methods.
 */
package melnevex.libv3.service.image;

public class ImageEncoder {
}
