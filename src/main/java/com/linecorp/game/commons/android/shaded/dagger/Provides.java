package com.linecorp.game.commons.android.shaded.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that provides a binding.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Provides {
    /** How the method's result is contributed; defaults to a unique binding. */
    Type type() default Type.UNIQUE;

    /**
     * Kinds of contribution a providing method can make.
     */
    enum Type {
        /**
         * type() returns this kind when a providing method does not set one.
         */
        UNIQUE,
        SET,
        SET_VALUES;
    }
}
