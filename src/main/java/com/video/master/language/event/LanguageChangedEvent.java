/*
 * An event holding the applied language code passed to its constructor, which getLanguage reads
 * back.
 */
package com.video.master.language.event;

/**语言切换完成事件
 */
public class LanguageChangedEvent {
    /**
     * The applied code, languageCode_countryCode.
     */
    private String language;

    public LanguageChangedEvent(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
