/*
 * Builds TemplateEditState objects from a template intro and a JSON config written to the state's
 * config path, then checks what loadConfig derives from them. The derived values are the clip
 * list, per-clip frame and clip durations, and the ordered photo list that fills the slots. Every
 * test goes through stateFor, which fixes two user photos, so each expected photo list is made of
 * "a.jpg" and "b.jpg". loadConfig runs only after the config and any clip files are on disk.
 */
package com.video.master.function.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.video.master.function.template.editpage.base.TemplateEditState;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** How a template's config turns into clip slots, clip times and the photos that fill them. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditStateTest {

    /**
     * Template data is set before getConfigPath is asked for, because the state's paths are built
     * from the intro, as the clip-path check in the first test shows. The config is written last,
     * so the loadConfig call in each test reads it.
     */
    private static TemplateEditState stateFor(String intro, String config) {
        TemplateListData data = new TemplateListData();
        data.setIntro(intro);
        TemplateEditState state = new TemplateEditState();
        state.setTemplateData(data);
        state.setUserPhotos(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")));
        FileUtils.writeText(state.getConfigPath(), config);
        return state;
    }

    @Test
    public void clipFilesGiveTheSlotsAndPhotosRepeatToFillThem() {
        TemplateEditState state = stateFor("rules_files",
                "{\"picNumber\":3,\"frameNumber\":90,\"picFrame\":{\"1\":0,\"2\":25,\"3\":60},\"everyPicHaveConfig\":true}");
        FileUtils.writeText(state.getClipPath(0), "{\"startFrame\":0,\"endFrame\":25}");
        FileUtils.writeText(state.getClipPath(1), "{\"startFrame\":25,\"endFrame\":60}");
        // The third clip file is missing: its slot is skipped.
        state.loadConfig();

        // Clip index 1 maps to clip2.json under the intro's folder, so clip file names are
        // numbered from 1.
        assertEquals(StorageUtils.getCommonDir() + "rules_files/clip2.json", state.getClipPath(1));
        assertEquals(2, state.getClipList().size());
        assertEquals(1000L, state.getFrameDurationMs(1));
        assertEquals(2400L, state.getClipDurationMs(1));
        assertEquals(0L, state.getClipDurationMs(2));
        // There are three entries for picNumber 3, though only two clips loaded, and the two
        // photos are reused in order from the start.
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "a.jpg"), state.buildPhotoList());
    }

    @Test
    public void sharedFrameDataIsCutAtEachPicturesStartFrame() {
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 90; i++) {
            frames.append(i == 0 ? "" : ",").append("{\"alpha\":1}");
        }
        TemplateEditState state = stateFor("rules_shared",
                "{\"picNumber\":3,\"frameNumber\":90,\"picFrame\":{\"1\":0,\"2\":25,\"3\":60},"
                        + "\"everyPicHaveConfig\":false,\"frameData\":[" + frames + "]}");
        state.loadConfig();

        assertEquals(3, state.getClipList().size());
        // Picture 2 starts at frame 25 and picture 3 at frame 60, so picture 2's slice of the 90
        // shared frames holds 60 − 25 = 35 entries.
        assertEquals(35, state.getClipList().get(1).getFrameData().size());
        assertEquals(60, state.getClipList().get(2).getStartFrame());
        // The last picture's length is expected to reach 90, which is the config's frameNumber.
        assertEquals(90, state.getClipLength(2));
    }

    @Test
    public void configWithoutPicturesHasNoSlotsToFill() {
        TemplateEditState state = stateFor("rules_empty", "{\"picNumber\":0,\"frameNumber\":90}");
        state.loadConfig();

        // With picNumber 0 no list is built at all, yet the calls below still return 0 and an
        // empty list instead of failing.
        assertNull(state.getClipList());
        assertEquals(0L, state.getClipDurationMs(0));
        assertTrue(state.buildPhotoList().isEmpty());
    }

    @Test
    public void effectTemplateFillsItsSlotsWithTheLastPhotoAndTheEffectResults() {
        TemplateEditState state = stateFor("rules_effect", "{\"picNumber\":3,\"frameNumber\":90,\"everyPicHaveConfig\":true}");
        // Classify 9 is set on the template data before loadConfig, and setPhotoPaths comes after
        // it. The expected list starts with the last user photo, followed by the effect results in
        // their given order.
        state.getTemplateData().setClassify(9);
        state.loadConfig();
        state.setPhotoPaths(Arrays.asList("art1.png", "art2.png"));

        assertEquals(Arrays.asList("b.jpg", "art1.png", "art2.png"), state.buildPhotoList());
    }
}
