/*
 * Same shape as d_2: a documented, runtime-retained annotation on fields or types with one
 * required double.
 */
package f.k.c.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface e_2 {
    double value();
}
