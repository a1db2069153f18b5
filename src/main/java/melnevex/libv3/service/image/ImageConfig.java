/*
 * Declares an image configuration class that holds no fields or methods.
 */
package melnevex.libv3.service.image;

public class ImageConfig {
}
