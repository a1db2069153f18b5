/*
 * Empty serializable type with a fixed serialVersionUID and no fields.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

public class Subscriptions implements Serializable {

    private static final long serialVersionUID = 6055842151552441711L;

}
