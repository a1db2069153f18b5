/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package melnevex.libv3.service.shop;

public class GetServiceSpice {

}
