/*
 * Runtime-retained annotation for possibly-null values, carrying the qualifier with When.UNKNOWN.
 */
package ctrip.android.reactnative.tools;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Nonnull(when = When.UNKNOWN)
@TypeQualifierNickname
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {

}
