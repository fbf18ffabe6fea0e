/*
 * Memberless runtime-retained annotation that carries AnnotationTypeMarker, which may only mark
 * annotation types.
 */
package app.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationTypeMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface CompositeAnnotation {
}
