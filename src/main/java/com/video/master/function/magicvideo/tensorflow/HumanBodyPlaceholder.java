package com.video.master.function.magicvideo.tensorflow;

/**
 * 本次选取图片失败时发送的事件
 */
public class HumanBodyPlaceholder {
}
