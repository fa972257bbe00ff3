/*
 * Empty class. Each list item creates one lazily through getResource.
 */
package com.video.master.function.magicvideo.entity;

public class MagicVideoResource {
}
