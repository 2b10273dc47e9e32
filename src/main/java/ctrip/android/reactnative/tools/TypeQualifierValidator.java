package ctrip.android.reactnative.tools;

import java.lang.annotation.Annotation;

/**
 * @param <A>  the type qualifier this validator is applicable for
 * @see TypeQualifier
 */
public interface TypeQualifierValidator<A extends Annotation> {
  /**
   * Judge when some constant value satisfies the given type qualifier.
   *
   * @param typeQualifierAnnotation the type qualifier
   * @param value                   the value which should be checked
   * @return how the value relates to the given type qualifier
   */
  @Nonnull
  When forConstantValue(@Nonnull A typeQualifierAnnotation,
                        Object value);
}
