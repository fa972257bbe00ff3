/*
 * Works out where language pack files live and persists the code of the language in use. Pack
 * files sit in the app's private "lngres" directory, while the chosen code is kept in a small text
 * file in the external cache directory, written by saveUsingLanguage and read back by
 * readUsingLanguage.
 */
package com.video.master.language;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LanguageFiles {
    public static File getLanguageDir(Context context) {
        return context.getDir(LanguageManager.RESPACK_SUBDIR_NAME,
                Context.MODE_PRIVATE);
    }
    
    public static File getLanguageFile(Context context, String localeCode) {
        return new File(getLanguageDir(context), getLanguageFileName(localeCode));
    }
    
    /**
     * For locale code "fr_FR" the file name is "language_fr_FR.lsr".
     */
    public static String getLanguageFileName(String localeCode) {
        // 本地资源命名方式 (后缀名：lsr)
        return "language_" + localeCode + ".lsr";
    }
    
    public static String getLanguageFilePath(Context context, String localeCode) {
        return getLanguageFile(context, localeCode).getPath();
    }
    
    public static String readUsingLanguage(Context context) {
        File file = context.getExternalCacheDir();
        return FileUtils.readFileText(file + File.separator + "using_lang.txt");
    }
    
    public static void saveUsingLanguage(Context context, String fileName) {
        // An empty name is ignored, so a stored code is never overwritten with nothing; otherwise
        // the file is replaced and any write error is only printed.
        if(TextUtils.isEmpty(fileName)) return;
        
        File file = context.getExternalCacheDir();
        String filePath = file + File.separator + "using_lang.txt";
        file = new File(filePath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(fileName.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
