/*
 * Assigns a theme function type to each media clip and returns them in a new list. Images follow a
 * repeating single, double, single pattern, and videos or other clips reset that pattern.
 * mergeEditInfo and expandEditInfo both run arrangeClips. A merge with a non-null cache resets the
 * pattern cursor and all three function indexes first; an expand keeps them from earlier calls on
 * the same instance. appendClips sets each image's duration from its function type and links the
 * second image of a pair to the first.
 */
package com.video.master.function.edit.keytheme.theme.arranger;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.DefaultType;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter;
import com.video.master.function.edit.keytheme.theme.easter.EditItemLinker;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractThemeArranger implements ThemeDataConverter {
    private DefaultType[] patternTypes;  // 模版阵型，图、双图、图, 然后循环 [1-2-1]*
    // 单图模式
    private KeyThemeFunctionType[] singleFunctions;
    // 双图模式
    private KeyThemeFunctionType[] doubleFunctions;
    // 其他模式
    private KeyThemeFunctionType[] otherFunctions;
    //  图片模式游标
    private int patternCursor = 0;
    // 单组
    private int singleIndex = 0;
    //  2组
    private int doubleIndex = 0;
    // 视频
    private int otherIndex = 0;

    // 子类需要重载的三个方法
    protected abstract KeyThemeFunctionType[] provideSingleFunctions();

    protected abstract KeyThemeFunctionType[] provideDoubleFunctions();

    protected abstract KeyThemeFunctionType[] provideOtherFunctions();

    /**
     * Hook run once per clip before it is arranged; the default keeps every clip. During
     * expandEditInfo, sources is null.
     */
    protected boolean isSkipped(List<EditMediaItem> list, List<? extends EditMediaItem> sources, EditMediaItem origin, int index) {
        return false;
    }

    public AbstractThemeArranger() {
        // The constructor calls the abstract providers, so a subclass's own fields are not yet
        // initialized when they run. Each provided array must be non-empty or the modulo lookups
        // below divide by zero.
        this.patternTypes = new DefaultType[]{DefaultType.PIC, DefaultType.DOUBLE_PIC, DefaultType.PIC};
        this.singleFunctions = provideSingleFunctions();
        this.doubleFunctions = provideDoubleFunctions();
        this.otherFunctions = provideOtherFunctions();
    }

    // 编排图片和视频
    private List<EditMediaItem> arrangeClips(List<? extends EditMediaItem> originItems, List<? extends EditMediaItem> targetClips) {
        // A null cache means expand, so the indexes keep counting and successive expands continue
        // cycling the function arrays.
        if (originItems != null) {
            // originItems!=null 视为新的合并，需要重置数据
            patternCursor = 0;
            singleIndex = 0;
            doubleIndex = 0;
            otherIndex = 0;
        }
        // 原列表不为需要返回的新列表
        List<EditMediaItem> items = new ArrayList<>(targetClips.size());
        // The loop index can also advance inside the body when two images are paired.
        for (int i = 0; i < targetClips.size(); i++) {
            EditMediaItem clip = targetClips.get(i);
            // 合并时由子类决定是否跳过
            if (isSkipped(items, originItems, clip, i)) continue;
            if (clip.isImage()) { // 图
                // Example with images A, B, C, D, E: A sits at pattern slot 0 (single); B at slot
                // 1 pairs with C; D at slot 2 is single; E at slot 3, which wraps to 0, is single.
                // A double slot falls back to single when the image is last or the next clip is
                // not an image.
                if ((patternTypes[(patternCursor % patternTypes.length)] == DefaultType.DOUBLE_PIC)
                        && !isLastIndex(targetClips, i) // 不是最后一个，如果是最后一个，认为是单图
                        && !isNextNotPic(targetClips, i)) { // 不是连续图片（而且是视频），如果是分割处理，认为是单图
                    // 双视图
                    setFunction(clip, doubleFunctions[(doubleIndex % doubleFunctions.length)]);
                    // 使用 双图时, item 跳一位
                    appendClips(items, clip, targetClips.get(++i));
                    // The paired clip, taken by ++i, never goes through isSkipped, gets no
                    // function type here and is not added to items itself. It is only linked to
                    // the first clip.
                    doubleIndex++;
                    patternCursor++;
                } else {
                    // 单图
                    clip.setFunctionType(singleFunctions[(singleIndex % singleFunctions.length)]);
                    appendClips(items, clip);
                    singleIndex++;
                    patternCursor++;
                }
            } else {
                // 视频或第三方
                clip.setFunctionType(otherFunctions[(otherIndex % otherFunctions.length)]);
                // Any non-image clip sets the cursor back to 0, so the next image always starts as
                // a single.
                appendClips(items, clip);
                otherIndex++;
                // 恢复到第一个单图/双图模式
                patternCursor = 0;
            }
        }
        printOrder(items);

        return items;
    }

    private boolean isLastIndex(List<? extends EditMediaItem> list, int index) {
        return index == (list.size() - 1);
    }

    /**
     * Returns false when i is the last index, so there is no out-of-range get.
     */
    private boolean isNextNotPic(List<? extends EditMediaItem> targetClips, int i) {
        //判断是否分割视频，分割视频就不调双图
        return i <= targetClips.size() - 2 && !targetClips.get(i + 1).isImage();
    }

    private void printOrder(List<EditMediaItem> items) {
        for (int i = 0; i < items.size(); i++) {
            EditMediaItem editMediaItem = items.get(i);
            String msg = "编排顺序:" + i + " - " + editMediaItem.getFunctionType() + " - endTime；" + editMediaItem.getTrimInfo().getEndTime();
        }
    }

    private void setFunction(EditMediaItem clip, KeyThemeFunctionType functionType) {
        clip.setFunctionType(functionType);
    }

    @Override
    public List<EditMediaItem> applyTheme(List<? extends EditMediaItem> originItems) {
        // Delegates to ThemeDataConverter.DefaultImpls, passing this arranger.
        return ThemeDataConverter.DefaultImpls.applyTheme(this, originItems);
    }

    /**
     * editItems混合编排时， cache 为原始填充数据。
     *
     * @param cache         缓存。
     * @param targetClips   其他数据。
     * @return 混合后的列表。
     */
    @Override
    public List<EditMediaItem> mergeEditInfo(List<? extends EditMediaItem> cache, List<? extends EditMediaItem> targetClips) {
        return arrangeClips(cache, targetClips);
    }

    @Override
    public List<EditMediaItem> expandEditInfo(List<? extends EditMediaItem> editItems) {
        return arrangeClips(null, editItems);
    }

    /**
     * 加入剪辑列表， 加入前准备数据
     */
    protected void appendClips(List<EditMediaItem> list, EditMediaItem... clips) {
        // 在未添加时， 准备资源
        long duration = clips[0].getFunctionType().getDuration() * 1000L;
        // The speed info of only the first clip is reset. The duration is scaled by 1000, so a
        // function duration of 3 becomes 3000.
        clips[0].getSpeedInfo().reset();

        // Only images get a trim duration; other clips keep their own trim.
        if (clips[0].isImage()) {
            clips[0].getTrimInfo().setDuration(duration);
        }

        //处理联动
        if (clips.length > 1) {
            // Every clip after the first is copied out and linked to the first one.
            EditMediaItem[] items = new EditMediaItem[clips.length - 1];
            System.arraycopy(clips, 1, items, 0, items.length);
            EditItemLinker.linkItems(clips[0], items);
        }

        // Only the first clip enters the list.
        list.add(clips[0]);
    }

}
