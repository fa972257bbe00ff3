package com.video.master.language;

import com.video.master.application.WowApplication;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {

    /**
     * The locales of the app's language list (entries "display name#code", as LanguageManager
     * reads them), in list order.
     */
    public static List<Locale> getSupportedLocales() {
        List<Locale> locales = new ArrayList<>();
        String[] languageData = WowApplication.getAppContext().getResources().getStringArray(R.array.a);
        for (String data : languageData) {
            String[] themeData = data.split("#");
            if (themeData.length != 2) {
                continue;
            }
            String[] codes = LanguageCodes.splitLocaleCode(themeData[1]);
            if (codes[0] != null) {
                locales.add(new Locale(codes[0], codes[1] == null ? "" : codes[1]));
            }
        }
        return locales;
    }
}
