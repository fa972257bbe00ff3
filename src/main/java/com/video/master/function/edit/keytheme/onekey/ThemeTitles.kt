/*
 * Keeps four default theme titles and returns one picked at random.
 */
package com.video.master.function.edit.keytheme.onekey

import java.util.Random

class ThemeTitles {
    companion object {
        @JvmStatic
        val titles: Array<String> = arrayOf(
            "Unique Moment",
            "Beautiful Day",
            "Wonderful Day",
            "My Story"
        )

        @JvmStatic
        fun randomTitle(i: Int): String {
            val titles = ThemeTitles.titles
            // The argument is ignored; each call draws an index below titles.size from a new
            // Random.
            return titles[Random().nextInt(titles.size)]
        }
    }
}
