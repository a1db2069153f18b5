/*
 * Declares a class with no fields and only an empty public constructor.
 */
package melnevex.libv3.service.shop;

public class ObBodyEmtpy {

    public ObBodyEmtpy(){

    }
}
