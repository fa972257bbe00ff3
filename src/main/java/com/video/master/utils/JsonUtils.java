/*
 * Gson-backed JSON conversion that turns every failure into a null result instead of an exception.
 * Both readers return null for null or empty input, and fromJsonFile first loads the file's text
 * through FileUtils.readFileText; the target type is inferred by the caller from the Type
 * argument, without a check.
 */
package com.video.master.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.video.master.utils.file.FileUtils;

import java.lang.reflect.Type;

public class JsonUtils {
    public static <T> T fromJson(String json, Type type) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // A fresh Gson is built per call; a malformed document is logged and ends as null.
                return new Gson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    public static <T> T fromJsonFile(String jsonFilePath, Type type) {
        String json = FileUtils.readFileText(jsonFilePath);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toJson(Object o) {
        try {
            return new Gson().toJson(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
