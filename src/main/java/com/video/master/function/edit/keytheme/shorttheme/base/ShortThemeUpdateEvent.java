/*
 * An empty marker posted after applyThemeUpdate swaps in rebuilt filters.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

public class ShortThemeUpdateEvent {
}
