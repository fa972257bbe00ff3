/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.video.master.function.share.misc;

public class ShareHolder {
}
