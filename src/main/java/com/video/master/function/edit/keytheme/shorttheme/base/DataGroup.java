/*
 * Lists theme info classes; runtime retention lets ThemeLoader read the list through reflection.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface DataGroup {
    Class<? extends IShortThemeInfo>[] value();
}
