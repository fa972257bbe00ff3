/*
 * Declares an empty package-private class with no members.
 */
package com.video.master.image.gl;

class TileScroller {
}
