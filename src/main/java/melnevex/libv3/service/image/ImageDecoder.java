/*
 * Declares an image decoder class that has no fields or methods.
 */
package melnevex.libv3.service.image;

public class ImageDecoder {
}
