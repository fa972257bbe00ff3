package com.video.master.language.event;

import com.video.master.language.LanguageBean;

/**
 * The language list changed; carries the item concerned.
 */
public class LanguageListEvent {
    private final LanguageBean bean;

    public LanguageListEvent(LanguageBean bean) {
        this.bean = bean;
    }

    public LanguageBean getBean() {
        return bean;
    }
}
