package com.video.master.language.event;

/**
 * Asks LanguageSwitchPrompt to offer the language tip, if one is pending.
 */
public class LanguageChangedEvent2 {
}
