/*
 * Empty class with no members, so its instances carry no state.
 */
package com.video.master.application.misc

class MiscHelper {
}
