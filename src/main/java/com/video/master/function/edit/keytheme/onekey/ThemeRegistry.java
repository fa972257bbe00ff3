/*
 * Static registry of one-key themes keyed by numeric id, filled once by the static initializer
 * with 18 entries, 6 of them marked pro. getAllThemes lists a placeholder entry first and then
 * every registered theme; getTheme looks one up by id.
 */
package com.video.master.function.edit.keytheme.onekey;

import android.util.SparseArray;

import com.video.master.function.WowFunction;
import com.video.master.function.WowFunction2;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;

import java.util.ArrayList;
import java.util.List;

public class ThemeRegistry {
    private static SparseArray<OneKeyThemeDataBean> themes = new SparseArray();

    static {
        addTheme(31870, WowFunction.ThemeShort1, false);
        addTheme(31873, WowFunction.ThemeShort2, false);
        addTheme(31871, WowFunction.ThemeShort3, false);
        addTheme(31872, WowFunction.ThemeShort4, false);
        addTheme(31869, WowFunction.ThemeUrban, false);
        addTheme(31852, WowFunction.ThemeFresh, false);
        addTheme(31853, WowFunction.ThemeRising, false);
        addTheme(31868, WowFunction.ThemeLove, false);
        addTheme(31858, WowFunction.ThemeMemory, true);
        addTheme(31859, WowFunction.ThemeExtreme, false);
        addTheme(31867, WowFunction.ThemeWedding, true);
        addTheme(31860, WowFunction.ThemeChristmas, false);
        addTheme(31866, WowFunction.ThemeFoodies, false);
        addTheme(31857, WowFunction.ThemeJolly, true);
        addTheme(31856, WowFunction.ThemeTender, true);
        addTheme(31855, WowFunction.ThemeActive, true);
        addTheme(31854, WowFunction.ThemePast, true);
        addTheme(31863, WowFunction.ThemeEaster, false);
    }

    /**
     * Placeholder entry with id -1, the null flag set and an empty cover path; each call builds a
     * new bean.
     */
    public static OneKeyThemeDataBean createDefault() {
        OneKeyThemeDataBean dataBean = new OneKeyThemeDataBean();
        dataBean.setThemeId(-1);
        dataBean.setNull(true);
        dataBean.setCoverPath("");
        return dataBean;
    }

    /**
     * A repeated id would replace the earlier entry, because SparseArray.put overwrites.
     */
    private static void addTheme(int id, WowFunction2 function, boolean pro) {
        OneKeyThemeDataBean dataBean = new OneKeyThemeDataBean();
        dataBean.setThemeId(id);
        dataBean.setFunction(function);
        dataBean.setPro(pro);
        themes.put(id, dataBean);
    }

    /**
     * Returns a new list holding the placeholder first, then the themes in ascending id order as
     * SparseArray keeps keys sorted: 19 items in all.
     */
    public static List<OneKeyThemeDataBean> getAllThemes() {
        List<OneKeyThemeDataBean> dataBeans = new ArrayList();
        dataBeans.add(createDefault());
        for (int i = 0; i < themes.size(); i++) {
            dataBeans.add(themes.valueAt(i));
        }
        return dataBeans;
    }

    public static OneKeyThemeDataBean getTheme(int id) {
        // Returns null for an id that was never registered.
        return (OneKeyThemeDataBean) themes.get(id);
    }
}
