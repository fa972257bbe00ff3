/*
 * Decides whether to offer switching the app to the device's system language, and builds the
 * dialog that makes that offer. checkLanguageTip compares the system locale code with the code
 * last saved under "KEY_LANGUAGE_APPLY_TIP" and with the app's current language. Only on a
 * mismatch does showTipIfNeeded look for a matching LanguageBean. When one is found it is stored
 * in the tip field and a LanguageTipEvent is posted. Otherwise the system code is saved so the
 * same locale is not checked again. buildTipDialog then turns that tip into a dialog, using the
 * built-in string table below or the app resources.
 */
package com.video.master.language;

import android.app.Activity;
import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.CustomContentDialog;
import com.video.master.language.event.LanguageTipEvent;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 判断本地语言和系统语言不匹配时的提醒
 */

public class LanguageTipper {
    /**
     * Flat table of dialog strings. Each key is a locale code joined directly to a suffix, e.g.
     * "zh_CN" + "clean_dialog_title" gives "zh_CNclean_dialog_title".
     */
    private Map<String, String> tipStrings = new HashMap<>();
    /**
     * Last tip produced by showTipIfNeeded; stays null until a matching language is found, and is
     * read through getTip.
     */
    private LanguageTip tip;

    /**
     * Registers four strings per locale code, for both bare languages such as "pt" and full codes
     * such as "pt_BR". buildTipDialog tries the full code first and falls back to the bare
     * language.
     */
    LanguageTipper() {
        addTipStrings("en", "Cautions", "Wonder Video supports %s, apply now?", "OK", "CANCEL");
        addTipStrings("id", "Perhatian", "Wonder Video Mendukung %s, daftar sekarang?", "OK", "Batalkan");
        addTipStrings("in", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addTipStrings("ru", "Предупреждения", "Wonder Video Поддержка %s, применить сейчас?", "OK", "Отменить");
        addTipStrings("th", "ข้อควรระวัง", "Wonder Video สนับสนุน %s, ติดตั้งเลย?", "ตกลง", "ยกเลิก");
        addTipStrings("tr", "Uyarılar", "Wonder Video Destek %s, şimdi uygula?", "TAMAM", "İptal et");
        addTipStrings("vi_VN", "Chú ý", "Wonder Video Hỗ trợ %s, áp dụng ngay?", "Đồng ý", "Hủy");
        addTipStrings("ar", "الاحتياطات", "\u062f\u0639\u0645 Wonder Video %s\u060c \u0642\u062f\u0645 \u0627\u0644\u0622\u0646\u061f", "موافق", "إلغاء");


        addTipStrings("zh_CN", "注意", "乐拍王支持%s,你是否愿意切换该语言显示?", "确定", "取消");
        addTipStrings("zh", "注意", "WonderVideo支持%s, 你是否願意切換該語言顯示?", "確定", "取消");
        addTipStrings("ja", "注意", "Wonder Video Support %s,、適用しますか？", "OK", "キャンセル");
        addTipStrings("pt", "Precauções", "Wonder Video Suporte %s, candidatar-se agora?", "OK", "Cancelar");
        addTipStrings("br", "Avisos", "Suporte do Wonder Video %s, aplicar agora?", "OK", "Cancelar");
        addTipStrings("es", "Precauciones", "Wonder Video apoya %s, ¿aplicar ya?", "Aceptar", "Cancelar");
        addTipStrings("es_US", "Precaución", "Soporte de Wonder Video %s, ¿Solicitar ahora?", "ACEPTAR", "Cancelar");
        addTipStrings("nb", "Advarsler", "Wonder Video kundesenter %s, søk/bruk nå?", "OK", "Avbryt");
        addTipStrings("sv", "Varningar", "Wonder Video har stöd för %s. Vill du lägga till?", "OK", "Avbryt");
        addTipStrings("ro", "Precau\u021bii", "Asisten\u021b\u0103 %s Wonder Video, apela\u021bi acum?", "OK", "Anula\u021bi");
        addTipStrings("pl", "Ostrzeżenia", "Wsparcie %s Wonder Video, czy zastosować teraz?", "OK", "Anuluj");
        addTipStrings("nl", "Waarschuwingen", "Wonder Video ondersteunt %s, nu toepassen?", "OK", "Annuleren");
        addTipStrings("ko", "주의", "WonderVideo는 %s을(를) 지원합니다. 지금 적용할까요?", "확인", "취소");
        addTipStrings("de", "Warnungen", "Wonder Video-Support %s, jetzt anwenden?", "Okay", "Abbrechen");
        addTipStrings("it", "Precauzioni", "Wonder Video supporta %s, applicare subito?", "Ok", "Annulla");
        addTipStrings("fr", "Avertissements", "Wonder Video supporte %s, appliquer maintenant ?", "OK", "Annuler");
        addTipStrings("hi", "सावधानियां", "Wonder Video %s का समर्थन करता है, अभी लागू करें?", "ठीक है", "रद्द करें");
        addTipStrings("hi_IN", "सावधानियां", "Wonder Video %s का समर्थन करता है, अभी लागू करें?", "ठीक है", "रद्द करें");
        addTipStrings("in_ID", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addTipStrings("id_ID", "Perhatian", "Wonder Video Mendukung %s, terapkan sekarang?", "OK", "Batalkan");
        addTipStrings("pt_BR", "Avisos", "Suporte do Wonder Video %s, aplicar agora?", "OK", "Cancelar");
        addTipStrings("pt_PT", "Precauções", "Wonder Video Suporte %s, candidatar-se agora?", "OK", "Cancelar");
    }

    /**
     * Stores title, message, confirm and cancel text under the four suffixes buildTipDialog looks
     * up. The message must contain one %s, which buildTipDialog fills with the language's display
     * name.
     */
    private void addTipStrings(String language, String title, String supportText, String okText, String cancelText) {
        tipStrings.put(language + "clean_dialog_title", title);
        tipStrings.put(language + "tip_language_support", supportText);
        tipStrings.put(language + "float_dialog_ok", okText);
        tipStrings.put(language + "float_dialog_cancel", cancelText);
    }

    public void reset() {
    }


    /**
     * 如果只存在语言匹配，弹窗提示
     */
    private void showTipIfNeeded(LanguageManager languageManager, Activity activity, String languageCode) {
        // First tries an exact match on the full system code, e.g. "pt_BR".
        LanguageBean bean = languageManager.getLanguageBean(languageCode);
        String[] codeParts = LanguageCodes.splitLocaleCode(languageCode);

        // Only when no exact match exists does it fall back to the first list entry whose code
        // equals the base language (the first part of the split code).
        if (!TextUtils.isEmpty(languageCode) && !TextUtils.isEmpty(codeParts[0]) && bean == null) {
            // "in" and "id" are both used for Indonesian, so base "in" also accepts a list entry
            // coded "id". For any other base, the empty string never equals a real language code.
            String otherMatch = codeParts[0].equals("in") ? "id" : "";
            ArrayList<LanguageBean> languages = languageManager.getLanguageList();
            for (int i = 0; i < languages.size(); i++) {
                if (codeParts[0].equals(languages.get(i).getLanguageCode()) || otherMatch.equals(languages.get(i).getLanguageCode())) {
                    bean = languages.get(i);
                    break;
                }
            }

        }
        DebugLog.verbose("LanguageTipper", "mLanguageTipsBean: " + tip);
        // A found language becomes the pending tip and listeners are told through the event bus.
        // With no supported language, the system code is saved at once so checkLanguageTip skips
        // this locale next time.
        if (bean != null) {
            tip = new LanguageTip(bean, tipStrings, languageCode, codeParts[0]);
            EventBusHelper.post(new LanguageTipEvent());
        } else {
            recordTipShown();
        }

    }

    /**
     * Strings are resolved in three steps. First the full code in tip.key, then the base language
     * in tip.language, then app resources. For example, "es_US" hits its own entry; "es_MX" has
     * none and falls back to "es"; an unlisted language uses R.string values. The display name of
     * the tip's bean is always placed into the %s of the message.
     */
    public static ButtonDialog buildTipDialog(final Activity activity, LanguageTip tip) {
        final LanguageManager lm = AppManager.getInstance().getLanguageHelper();
        Map<String, String> strings = tip.strings;

        final String key = tip.key;
        final LanguageBean bean = tip.bean;
        String title;
        String messageText;
        String okText;
        String cancelText;
        String language = tip.language;
        // Each branch only checks the title key and assumes the other three keys for that code
        // exist. addTipStrings always writes all four together.
        if (strings.containsKey(key + "clean_dialog_title")) {
            title = strings.get(key + "clean_dialog_title");
            messageText = String.format(strings.get(key + "tip_language_support"), bean.getDisplayName());
            okText = strings.get(key + "float_dialog_ok");
            cancelText = strings.get(key + "float_dialog_cancel");
        } else if (strings.containsKey(language + "clean_dialog_title")){
            title = strings.get(language + "clean_dialog_title");
            messageText = String.format(strings.get(language + "tip_language_support"), bean.getDisplayName());
            okText = strings.get(language + "float_dialog_ok");
            cancelText = strings.get(language + "float_dialog_cancel");
        } else{
            title = activity.getString(R.string.clean_dialog_title);
            messageText = activity.getString(R.string.tip_language_support, bean.getDisplayName());
            okText = activity.getString(R.string.float_dialog_ok);
            cancelText = activity.getString(R.string.common_cancel);
        }
        CustomContentDialog dialog = new CustomContentDialog(activity);
        // The title text goes into the dialog's message slot and the support sentence into its
        // content.
        dialog.setMessage(title);
        dialog.setContentText(messageText);
        dialog.setConfirmText(okText);
        dialog.setCancelText(cancelText);
        // Confirming switches only if the suggested language is already installed; otherwise
        // confirming, like cancelling, changes nothing.
        dialog.setResultCallback(resultOK -> {
            if (resultOK) {
                if (bean.isInstalled()) {
                    lm.switchLanguage(bean.getFullCode(), false);
                }
            }
        });
        return dialog;
    }

    /**
     * Saving the current system code makes checkLanguageTip treat this locale as already handled
     * until the system language changes.
     */
    public static void recordTipShown() {
        LanguageManager lm = AppManager.getInstance().getLanguageHelper();
        String keycode = lm.getSystemLocaleCode();
        AppManager.getInstance().getPrefStore().putString("KEY_LANGUAGE_APPLY_TIP", keycode);
    }

    /**
     * Three cases. The saved code equals the system code, so nothing is done. The system code
     * starts with the app language (e.g. app "zh", system "zh_CN"), so the languages already
     * agree. Otherwise the tip check runs.
     */
    public void checkLanguageTip(Activity activity) {
        LanguageManager lm = AppManager.getInstance().getLanguageHelper();
        String keycode = lm.getSystemLocaleCode();
        String defValue = AppManager.getInstance().getPrefStore().getString("KEY_LANGUAGE_APPLY_TIP", "");
        String currentLanguage = lm.getCurrentLanguage();
        if (defValue.equals(keycode)) {
            DebugLog.verbose("LanguageTipper","defValue.equals(keycode) ");
        } else if (!TextUtils.isEmpty(keycode) && keycode.startsWith(currentLanguage) ) {
            DebugLog.verbose("LanguageTipper","语言与地域一致,当前应用内语言："+currentLanguage+", 系统语言"+keycode);
        }else{
            DebugLog.verbose("LanguageTipper","语言与地域不一致,当前应用内语言："+currentLanguage+", 系统语言 :"+keycode);
            DebugLog.verbose("LanguageTipper","直接检查");
            showTipIfNeeded(lm, activity, keycode);
        }
    }

    public LanguageTip getTip() {
        return tip;
    }

    /**
     * Holds what buildTipDialog needs. The shared string table, the full system code (key) and its
     * base language (language) are read directly by the outer class.
     */
    public static class LanguageTip {
        private LanguageBean bean;
        private Map<String, String> strings;
        private String key;
        private String language;

        public LanguageTip(LanguageBean bean, Map<String, String> strings, String key, String language) {
            this.bean = bean;
            this.strings = strings;
            this.key = key;
            this.language = language;
        }

        public LanguageBean getBean() {
            return bean;
        }
    }
}
