package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Annotation to apply on a field, which will receive the value of the intent extra. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface BindExtra {
    /**
     * Class retention hides this from runtime reflection; ExtraBinder finds a named companion
     * class.
     */
    String value() default "";
}
