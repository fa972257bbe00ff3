/*
 * Empty subclass of TextBean that adds no fields or behaviour of its own.
 */
package com.video.master.function.edit.collage;

import com.video.master.function.edit.text.bean.TextBean;

public class CollageBean extends TextBean {
}
