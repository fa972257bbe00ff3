package com.video.master.application.abboard.entity;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *     The Annotation to bind the Entity to it's sid
 *     @AbEntity(value = ClassName.class) to bind class for parsing
 */
@Keep
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AbEntity {
    // Config class used to parse the JSON of the annotated sid field; it must extend BaseAbConfig.
    Class<? extends BaseAbConfig> value();

}
