/*
 * Static helpers that send shop analytics through StatReporter. The methods that build a StatEvent
 * give it a fixed key, put the caller's oldId in target, fill the remaining slots, then report it.
 * All of them except the load event put a numeric id, as text, in detail. Three page-level methods
 * instead use StatReporter's reportEvent or reportEventValue shortcuts without building an event.
 * Each method uses its own distinct key, which names the section and page level.
 */
package com.video.master.function.materialstore.report;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

//商店事件上报工具
public class ShopEventReporter {
    /**
     * 魔法二级页加载
     */
    public static void reportMagicP2Load(String oldId, String mainType, String tagName) {
        // Unlike the other p2 events, detail carries mainType and the tag name goes in extra
        // rather than remark.
        StatEvent event = new StatEvent("a000_shop_magic_p2_load");
        event.target = oldId;
        event.detail = mainType;
        event.extra = tagName;
        StatReporter.report(event);
    }

    /**
     * 魔法二级页退出
     */
    public static void reportMagicP2Back(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_magic_p2_back");
        event.target = oldId;
        // Concatenating with "" turns the long into decimal text; for example 1024 becomes "1024".
        // String.valueOf in the p1 methods gives the same text.
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 魔法二级页下载
     */
    public static void reportMagicP2Down(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_magic_p2_down");
        event.target = oldId;
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 魔法二级页使用
     */
    public static void reportMagicP2Use(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_magic_p2_use");
        event.target = oldId;
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 魔法二级页条目显示
     */
    public static void reportMagicP2Show(String oldId, long id, int type, String tagName) {
        StatEvent event = new StatEvent("f000_shop_magic_p2");
        event.target = oldId;
        event.detail = id + "";
        // The type goes into extra as text and the tag into remark, the same slots
        // reportStickerP2Show fills, so both show events share one layout.
        event.extra = type + "";
        event.remark = tagName;
        StatReporter.report(event);
    }

    /**
     * 印章二级页条目显示
     */
    public static void reportStickerP2Show(String oldId, long id, int type, String tagName) {
        StatEvent event = new StatEvent("f000_shop_sticker_p2");
        event.target = oldId;
        event.detail = id + "";
        event.extra = type + "";
        event.remark = tagName;
        StatReporter.report(event);
    }

    /**
     * 印章二级页退出
     */
    public static void reportStickerP2Back(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_sticker_p2_back");
        event.target = oldId;
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 印章二级页下载
     */
    public static void reportStickerP2Down(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_sticker_p2_down");
        event.target = oldId;
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 印章二级页使用
     */
    public static void reportStickerP2Use(String oldId, long id) {
        StatEvent event = new StatEvent("c000_shop_sticker_p2_use");
        event.target = oldId;
        event.detail = id + "";
        StatReporter.report(event);
    }

    /**
     * 魔法一级页下载
     */
    public static void reportMagicP1Down(String oldId, long cementId) {
        StatEvent event = new StatEvent("c000_shop_magic_p1_down");
        event.target = oldId;
        // The cementId argument fills detail exactly as the item id does in the p2 events.
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }

    /**
     * 魔法一级页条目显示
     */
    public static void reportMagicP1Show(String oldId, long cementId) {
        StatEvent event = new StatEvent("f000_shop_magic_p1_show");
        event.target = oldId;
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }

    /**
     * 魔法一级页使用
     */
    public static void reportMagicP1Use(String oldId, long cementId) {
        StatEvent event = new StatEvent("c000_shop_magic_p1_use");
        event.target = oldId;
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }

    /**
     * 商店一级页退出
     */
    public static void reportShopP1Back() {
        // Only the event key is sent; this exit carries no target or detail.
        StatReporter.reportEvent("c000_shop_p1_back");
    }

    /**
     * 魔法一级页统计
     */
    public static void reportMagicP1Page(int oldId) {
        // The int argument is reported as the event's value, not as text in a StatEvent field.
        StatReporter.reportEventValue("f000_shop_magic_p1", oldId);
    }

    /**
     * 印章一级页统计
     */
    public static void reportStickerP1Page(int oldId) {
        // Same value-style report as the magic page, under the sticker key.
        StatReporter.reportEventValue("f000_shop_sticker_p1", oldId);
    }

    /**
     * 印章一级页下载
     */
    public static void reportStickerP1Down(String oldId, long cementId) {
        StatEvent event = new StatEvent("c000_shop_sticker_p1_down");
        event.target = oldId;
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }

    /**
     * 印章一级页条目显示
     */
    public static void reportStickerP1Show(String oldId, long cementId) {
        StatEvent event = new StatEvent("f000_shop_sticker_p1_show");
        event.target = oldId;
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }

    /**
     * 印章一级页使用
     */
    public static void reportStickerP1Use(String oldId, long cementId) {
        StatEvent event = new StatEvent("c000_shop_sticker_p1_use");
        event.target = oldId;
        event.detail = String.valueOf(cementId);
        StatReporter.report(event);
    }
}
