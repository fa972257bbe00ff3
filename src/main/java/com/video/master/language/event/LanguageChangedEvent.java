package com.video.master.language.event;

/**
 * Posted by LanguageManager after the app switched to another language.
 */
public class LanguageChangedEvent {
    private final String language;

    public LanguageChangedEvent(String language) {
        this.language = language;
    }

    /**
     * The locale code switched to (languageCode_countryCode).
     */
    public String getLanguage() {
        return language;
    }
}
