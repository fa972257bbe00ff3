package com.video.master.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and placed on fields only, so the values can be read back by reflection; every
 * flag defaults to false and odds defaults to 1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TestUserModel {
    /**
     * 是否默认用户，默认false
     *
     * @return true if default user
     */
    boolean isDefaultUser() default false;

    /**
     * 是否为测试用户，默认false
     *
     * @return true if test user
     */
    boolean isTestUser() default false;

    /**
     * 是否为升级用户，默认false
     *
     * @return true if upgrade user
     */
    boolean isUpGradeUser() default false;

    /**
     * 默认1
     *
     * @return the value
     */
    int odds() default 1;
}
