package com.video.master.function.split

/**
 * 分割完成后发送的事件
 */
class SplitEvent
