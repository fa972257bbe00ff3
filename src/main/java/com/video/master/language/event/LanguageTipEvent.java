package com.video.master.language.event;

/**语言提示已准备好事件
 */
public class LanguageTipEvent {
}
