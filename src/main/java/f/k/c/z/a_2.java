/*
 * Field annotation kept at runtime for reflection, with two boolean switches that both default to
 * true when omitted.
 */
package f.k.c.z;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface a_2 {

    boolean serialize() default true;

    boolean deserialize() default true;
}
