// Stand-in for ActiveAndroid, written from the app's callers: marks a model field stored in a
// column of that name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Required here; ActiveAndroid's name defaults to empty, which means the field's own name.
     */
    String name();
}
