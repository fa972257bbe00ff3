package com.video.master.language.event;

/**语言列表变化事件
 */
public class LanguageListEvent {
}
