/*
 * Declares a class with no members, so only its type carries meaning.
 */
package com.video.master.function.edit.resolution

class ResSelectEvent
