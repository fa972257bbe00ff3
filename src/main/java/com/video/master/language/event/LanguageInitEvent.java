package com.video.master.language.event;

/**语言模块就绪事件
 */
public class LanguageInitEvent {
}
