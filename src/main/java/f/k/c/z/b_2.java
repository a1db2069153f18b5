/*
 * Runtime annotation for types or fields that names one class and has a nullSafe flag defaulting
 * to true.
 */
package f.k.c.z;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface b_2 {
    Class<?> value();

    boolean nullSafe() default true;
}
