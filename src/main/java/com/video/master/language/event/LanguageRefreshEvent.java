package com.video.master.language.event;

/**
 * Posted by LanguageManager when the strings of the current language were reloaded.
 */
public class LanguageRefreshEvent {
}
