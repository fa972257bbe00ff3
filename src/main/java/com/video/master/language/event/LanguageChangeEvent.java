package com.video.master.language.event;

import com.video.master.language.LanguageBean;

/**
 * A change of one language item of the list (e.g. its download state).
 */
public class LanguageChangeEvent {
    private final LanguageBean bean;

    public LanguageChangeEvent(LanguageBean bean) {
        this.bean = bean;
    }

    public LanguageBean getBean() {
        return bean;
    }
}
