/*
 * Measures how long the user spends in each editing function. startTracking stamps a start time
 * per type, stopTracking adds the elapsed milliseconds to a running total, and totals are read as
 * seconds text or a used flag. Both maps are keyed by asInt, and a start time of 0 means no open
 * session. stopActiveTracking closes all open sessions; reset drops everything.
 */
package com.video.master.function.edit;

import android.util.SparseLongArray;

import com.video.master.utils.FormatUtils;

/**
 * 功能使用管理器
 */
public class FunctionUsingManager {
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static FunctionUsingManager instance;

    /**
     * Start time in milliseconds per type, 0 when no session is open.
     */
    private SparseLongArray startTimes;
    /**
     * Milliseconds summed over all closed sessions per type.
     */
    private SparseLongArray durations;

    private FunctionUsingManager() {
        startTimes = new SparseLongArray();
        durations = new SparseLongArray();
    }

    /**
     * 获取单例
     *
     * @return 功能使用管理器
     */
    public static FunctionUsingManager getInstance() {
        if (instance == null) {
            synchronized (FunctionUsingManager.class) {
                if (instance == null) {
                    instance = new FunctionUsingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始追踪使用指定功能的时间
     *
     * @param functionType 指定功能
     */
    public void startTracking(FunctionType functionType) {
        // Calling again before stopTracking overwrites the start, so the earlier open time is
        // lost.
        startTimes.put(functionType.asInt(), System.currentTimeMillis());
    }

    /**
     * 停止追踪指定功能的使用
     *
     * @param functionType 功能类型
     */
    public void stopTracking(FunctionType functionType) {
        long oldDuration = durations.get(functionType.asInt(), 0);
        long startTime = startTimes.get(functionType.asInt(), 0);
        // A stop without a start, or a second stop, changes nothing. Example: start at 10000 ms,
        // stop at 12500 ms with 1000 already stored gives 3500.
        if (startTime != 0) {
            durations.put(functionType.asInt(), oldDuration + System.currentTimeMillis() - startTime);
            startTimes.put(functionType.asInt(), 0);
        }
    }

    /**
     * 获取使用指定功能的时长
     *
     * @param functionType 指定的功能
     * @return 使用的时长
     */
    public String getDurationText(FunctionType functionType) {
        // Example: 3500 ms becomes 3.5 seconds, formatted to two decimals; an untracked type reads
        // as 0.
        return FormatUtils.formatDecimal((float) durations.get(functionType.asInt()) / 1000, 2);
    }

    /**
     * 检测指定功能是否使用
     *
     * @param functionType 指定的功能
     * @return 如果使用则返回true，否则返回false
     */
    public boolean isUsed(FunctionType functionType) {
        // True once a session has been closed with nonzero elapsed time; an open session alone
        // does not count.
        return durations.get(functionType.asInt()) != 0;
    }

    /**
     * 停止所有正在运行的跟踪
     */
    public void stopActiveTracking() {
        // Every type is scanned, SPLIT (11) included; fromInt is not used here since it throws
        // for 11.
        for (FunctionType functionType : FunctionType.values()) {
            if (startTimes.get(functionType.asInt()) != 0) {
                stopTracking(functionType);
            }
        }
    }

    /**
     * 清空 开始时间/时长 映射
     */
    public void reset() {
        // Open sessions are dropped without their time being added.
        startTimes.clear();
        durations.clear();
    }

    /** 功能 */
    public enum FunctionType {
        /** 主题 */
        THEME,
        /** 音乐 */
        MUSIC,
        /** 裁剪 */
        TRIM,
        /** 时长 */
        DURATION,
        /** 画幅比例 */
        RATIO,
        /** 滤镜 */
        FILTER,
        /** 魔法 */
        MAGIC,
        /** 贴纸 */
        STICKER,
        /** 文字 */
        TEXT,
        /** 背景 */
        BG,
        SPLIT;

        /**
         * 转换为整型表示
         *
         * @return 1~11的值
         */
        public int asInt() {
            // Values 1 to 11 serve as map keys; the default branch only guards against a constant
            // missing from the switch.
            switch (this) {
                case THEME:
                    return 1;
                case MUSIC:
                    return 2;
                case TRIM:
                    return 3;
                case DURATION:
                    return 4;
                case RATIO:
                    return 5;
                case FILTER:
                    return 6;
                case MAGIC:
                    return 7;
                case STICKER:
                    return 8;
                case TEXT:
                    return 9;
                case BG:
                    return 10;
                case SPLIT:
                    return 11;
                default:
                    throw new IllegalStateException("Unknown Type!");
            }
        }

        /**
         * 从整型表示生成类型
         *
         * @param function 1~10的值
         * @return {@link FunctionType}
         */
        public static FunctionType fromInt(int function) {
            // Maps 1 to 10 back to their types; SPLIT has no case, so 11 and any other number
            // throw.
            switch (function) {
                case 1:
                    return THEME;
                case 2:
                    return MUSIC;
                case 3:
                    return TRIM;
                case 4:
                    return DURATION;
                case 5:
                    return RATIO;
                case 6:
                    return FILTER;
                case 7:
                    return MAGIC;
                case 8:
                    return STICKER;
                case 9:
                    return TEXT;
                case 10:
                    return BG;
                default:
                    throw new IllegalStateException(function + " is an unknown type. Needs to be 1 to 10!");

            }
        }
    }

}
