/*
 * An event holding the LanguageBean that getBean returns.
 */
package com.video.master.language.event;

import com.video.master.language.LanguageBean;

/**单个语言状态变化事件
 */
public class LanguageChangeEvent {
    private LanguageBean bean;

    public LanguageBean getBean() {
        return bean;
    }
}
