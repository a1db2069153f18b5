/*
 * Runtime annotation for fields or methods with a required string value and alternate strings that
 * default to empty.
 */
package f.k.c.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface c_2 {

    String value();

    String[] alternate() default {};
}
