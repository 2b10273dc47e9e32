/*
 * Runtime-retained meta-annotation allowed only on annotation types; applicableTo names the
 * covered value type, defaulting to Object.
 */
package ctrip.android.reactnative.tools;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeQualifier {
  Class<?> applicableTo() default Object.class;
 }
