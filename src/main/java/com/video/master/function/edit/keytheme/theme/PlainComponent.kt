/*
 * Adds no members to ThemeComponent, so it behaves exactly as its base.
 */
package com.video.master.function.edit.keytheme.theme

open class PlainComponent(itemId: Int, themeModel: ThemeModel) : ThemeComponent(itemId, themeModel) {
}
