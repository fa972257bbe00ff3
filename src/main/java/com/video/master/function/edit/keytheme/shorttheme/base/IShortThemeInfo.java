/*
 * Defines the contract for each short theme's settings. It also holds a loader that builds one
 * instance for each class named in the DataGroup annotation on this interface, and a shared text
 * id counter. ShortThemeManager calls loadAll and then asks each instance for its text configs.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import androidx.annotation.Keep;

import com.video.master.function.edit.keytheme.shorttheme.theme1.ShortTheme1Info;
import com.video.master.function.edit.keytheme.shorttheme.theme2.ShortTheme2Info;
import com.video.master.function.edit.keytheme.shorttheme.theme3.ShortTheme3Info;
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4Info;
import com.video.master.function.edit.keytheme.theme.text.TextEditConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
@DataGroup({ShortTheme1Info.class, ShortTheme2Info.class, ShortTheme3Info.class, ShortTheme4Info.class})
public interface IShortThemeInfo {
    int getRequireMinVideoDuration();

    /**
     * @return 所属一键模板id,根据一键模板的id生成文字样式
     */
    int getOneKeyThemeId();

    /**
     * @return 制作好的文字在画面上完全显示的时间
     */
    int[] getTextCompleteShowTimeRange();

    void prepareThemeTextData(List<TextEditConfig> config);

    class ThemeLoader {
        /**
         * Instances keep the annotation's order. If a class's no-arg construction fails, the error
         * is printed and the class is skipped, so the list can be shorter than the annotation.
         */
        static List<IShortThemeInfo> loadAll() {
            List<IShortThemeInfo> infos = new ArrayList<>();
            DataGroup info = IShortThemeInfo.class.getAnnotation(DataGroup.class);
            if (null == info) {
                return infos;
            }
            Class<? extends IShortThemeInfo>[] currentThemeInfoClass = info.value();
            for (Class<? extends IShortThemeInfo> pieceInfoClass : currentThemeInfoClass) {
                try {
                    IShortThemeInfo infoGroup = pieceInfoClass.newInstance();
                    infos.add(infoGroup);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
            return infos;
        }
    }

    class IdGenerator {

        /**
         * The counter is static, so every IdGenerator shares it. incrementAndGet returns 2 on the
         * first call, then 3, 4 and so on, and this holds across threads.
         */
        private static AtomicInteger next = new AtomicInteger(1);

        public int nextId() {
            return next.incrementAndGet();
        }
    }

    IdGenerator TextIdGenerator = new IdGenerator();
}
