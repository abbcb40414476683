/*
 * Annotation kept at runtime on types and fields that names a class, with nullSafe defaulting to
 * true.
 */
package app.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeBinding {
    Class<?> value();

    boolean nullSafe() default true;
}
