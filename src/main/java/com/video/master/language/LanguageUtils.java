/*
 * Builds one Locale per entry of the language list held by the app-wide language helper.
 */
package com.video.master.language;

import com.video.master.application.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {

    /**
     * 应用支持的语言，顺序同语言列表；列表未加载完时为空
     */
    public static List<Locale> getSupportedLocales() {
        List<Locale> locales = new ArrayList<>();
        for (LanguageBean bean : AppManager.getInstance().getLanguageHelper().getLanguageList()) {
            // The full code is split into a language part and a country part, taken as codes[0]
            // and codes[1].
            String[] codes = LanguageCodes.splitLocaleCode(bean.getFullCode());
            locales.add(new Locale(codes[0], codes[1]));
        }
        return locales;
    }
}
