package com.video.master.language.event;

/**语言包资源已变更事件
 */
public class LanguageRefreshEvent {
}
