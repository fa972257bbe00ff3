package com.video.master.language.event;

/**
 * Posted by LanguageManager once its language list and current language are loaded.
 */
public class LanguageInitEvent {
}
