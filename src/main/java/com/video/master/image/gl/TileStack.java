/*
 * A last-in, first-out pool of tiles that uses each tile's own next field as the link, so no node
 * objects are needed.
 */
package com.video.master.image.gl;

/**
 * A stack of tiles linked through {@link TileImageView.Tile#next}.
 */
class TileStack {
    private TileImageView.Tile head;

    void push(TileImageView.Tile tile) {
        tile.next = head;
        head = tile;
    }

    TileImageView.Tile pop() {
        TileImageView.Tile tile = head;
        if (tile != null) {
            head = tile.next;
            // Unlinking keeps a popped tile from holding the rest of the stack.
            tile.next = null;
        }
        return tile;
    }

    void clear() {
        head = null;
    }
}
