/*
 * Source-only meta-annotation for other annotation types, holding a byte list and two flags;
 * compilation discards it, so reflection never sees it.
 */
package com.uq.blelibrary.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ByteDef {

    byte[] value() default {};

    boolean open() default false;

    boolean flag() default false;
}
