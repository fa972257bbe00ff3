package com.video.master.application.abboard;

import androidx.annotation.Keep;

import com.video.master.application.abboard.effect.MagicEffectConfig;
import com.video.master.application.abboard.entity.AbEntity;

/**
 * Groups business sid constants; a field annotated with AbEntity names the config class its
 * experiment JSON is parsed into.
 */
@Keep
public class AbBusinessSidTable {

    /**
     * 特效分类
     */

    public static final int BUSINESS_ID_STICKER_CATEGORY = 334;
    /**
     *     在这里维护 sid依赖对应的 json
     *     对应的 class 如果不维护 请不要开实验哦  会解析crash 的哦
     */
    @AbEntity(value = MagicEffectConfig.class)
    public static final int BUSINESS_ID_MAGIC_EFFECT = 333;
}
