/*
 * Marks a plugin method as callable from React Native; runtime retention lets it be found through
 * reflection, and each use in these plugins sets value to the bridge name.
 */
package ctrip.android.reactnative.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CRNPluginMethod {
    String value() default "";
    String[] functions() default "";
}
