/*
 * Assigns a love-scene function type to each clip and sets image durations from those types. Both
 * entry points run arrangeClips, which computes types over modifyData followed by originData. It
 * then returns only the clips contained in originData, in that combined order, with speed reset
 * and image trim set from their type. expandEditInfo passes null for modifyData, so it types
 * originData on its own.
 */
package com.video.master.function.edit.keytheme.theme.love;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneArranger implements ThemeDataConverter {

    @Override
    public List<EditMediaItem> mergeEditInfo(List<? extends EditMediaItem> modifyData, List<? extends EditMediaItem> originData) {
        return arrangeClips(modifyData, originData);
    }

    @Override
    public List<EditMediaItem> expandEditInfo(List<? extends EditMediaItem> modifyData) {
        return arrangeClips(null, modifyData);
    }

    /**
     * Types are set on every combined clip, including modifyData clips that are not returned, so
     * those objects change too. Membership is tested with contains, which uses equals.
     */
    private List<EditMediaItem> arrangeClips(List<? extends EditMediaItem> modifyData, List<? extends EditMediaItem> originData) {
        List<EditMediaItem> allClipData = concatClips(modifyData, originData);
        int originSize = originData.size();
        int allSize = allClipData.size();
        List<EditMediaItem> results = new ArrayList<>(originSize);
        List<KeyThemeFunctionType> functionTypes = computeSceneTypes(allClipData);
        for (int i = 0; i < allSize; i++) {
            EditMediaItem clipData = allClipData.get(i);
            clipData.setFunctionType(functionTypes.get(i));
            if (originData.contains(clipData))
                addClip(results, clipData);
        }
        return results;
    }

    /**
     * holdPhotoIndex counts the images seen so far, while the first and last checks use the
     * position in the whole list. Videos always get LoveSceneOne and do not advance the count. Six
     * images give One, Two, Three, Four1, Five, One. With a leading video, [video, image, image,
     * image] gives One, Four1, Two, One, because the first image sees a count of 0.
     */
    private List<KeyThemeFunctionType> computeSceneTypes(List<? extends EditMediaItem> allData) {
        List<KeyThemeFunctionType> types = new ArrayList<>();
        int size = allData.size();
        int photoCount = countImageClips(allData);
        boolean sceneFourPlaced = false;
        boolean nextIsFourOne = true;
        int holdPhotoIndex = 0;
        for (int i = 0; i < size; i++) {
            if (!allData.get(i).isImage()) {
                types.add(KeyThemeFunctionType.LoveSceneOne);
                continue;
            }
            if (i == 0)
                types.add(KeyThemeFunctionType.LoveSceneOne);
            else if (i == size - 1)
                types.add(KeyThemeFunctionType.LoveSceneOne);
            else if (holdPhotoIndex == 1)
                types.add(KeyThemeFunctionType.LoveSceneTwo);
            else if (holdPhotoIndex == 2)
                types.add(KeyThemeFunctionType.LoveSceneThree);
            else if (holdPhotoIndex == photoCount - 2 && sceneFourPlaced) {
                // the photo index advances here before skipping the shared increment
                types.add(KeyThemeFunctionType.LoveSceneFive);
                // Advancing the index means the scene five check can match only once, and the
                // next image takes the remaining branch.
                holdPhotoIndex++;
                continue;
            }
            else {
                // Between the fixed scenes, images alternate Four1 and Four2, starting with Four1.
                // Scene five can only be chosen after a Four1 has been placed.
                if (nextIsFourOne) {
                    nextIsFourOne = false;
                    sceneFourPlaced = true;
                    types.add(KeyThemeFunctionType.LoveSceneFour1);
                }else {
                    nextIsFourOne = true;
                    types.add(KeyThemeFunctionType.LoveSceneFour2);
                }
            }
            holdPhotoIndex++;
        }
        return types;
    }


    /**
     * Here originData is the results list. The type's duration is multiplied by 1000, so 3000
     * becomes 3,000,000. Only images get that trim duration, but every clip has its speed reset.
     */
    private void addClip(List<EditMediaItem> originData, EditMediaItem story) {
        long duration = story.getFunctionType().getDuration()*1000;
        story.getSpeedInfo().reset();
        if (story.isImage())
            story.getTrimInfo().setDuration(duration);
        originData.add(story);
    }

    /**
     * modifyData may be null or empty, since expandEditInfo passes null. newData is always
     * appended and must not be null, or addAll throws.
     */
    private List<EditMediaItem> concatClips(List<? extends EditMediaItem> modifyData, List<? extends EditMediaItem> newData) {
        List<EditMediaItem> clips = new ArrayList<>();
        if (!ListUtils.isEmpty(modifyData))
            clips.addAll(modifyData);
        clips.addAll(newData);
        return clips;
    }

    /**
     * Counts image clips only.
     */
    private int countImageClips(List<? extends EditMediaItem> allData) {
        int count = 0;
        for (EditMediaItem item : allData) {
            if (item.isImage())
                count++;
        }
        return count;
    }

    /**
     * Delegates to the interface's default implementation, passing this converter.
     */
    @Override
    public List<EditMediaItem> applyTheme(List<? extends EditMediaItem> originData) {
        return ThemeDataConverter.DefaultImpls.applyTheme(this, originData);
    }
}
