/*
 * Splits a full locale code into its language and country parts for LanguageManager.
 */
package com.video.master.language;

import com.video.master.utils.logging.DebugLog;

public class LanguageCodes {
    
    /**
     * 将语言编码分割为两部分 如 “zh_cn” 表示 中国-中文
     * @return [zh ， cn]
     */
    public static String[] splitLocaleCode(String fullLocaleCode) {
        // Always returns two entries: "zh_CN" gives ["zh", "CN"], "en" gives ["en", ""], and a
        // code that splits into other than two parts, such as "a_b_c", leaves both entries null.
        String[] result = new String[2];
        if (fullLocaleCode.contains(LanguageManager.LOCALE_CODE_SEPARATOR)) {
            String[] themeNames = null;
            try {
                themeNames = fullLocaleCode.split(LanguageManager.LOCALE_CODE_SEPARATOR);
            } catch (Exception e) {
                if(DebugLog.enabled) {
                    e.printStackTrace();
                }
            }
            if (themeNames != null && themeNames.length == 2) {
                result[0] = themeNames[0];
                result[1] = themeNames[1];
            }
        } else {
            result[0] = fullLocaleCode;
            result[1] = "";
        }
        return result;
    }
}
