/*
 * Marker meta-annotation, allowed only on annotation types, as on Nullable.
 */
package ctrip.android.reactnative.tools;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.ANNOTATION_TYPE)
public @interface TypeQualifierNickname {

}
