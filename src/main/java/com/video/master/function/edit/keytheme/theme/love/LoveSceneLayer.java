/*
 * Adds no behaviour of its own and only passes the start time and theme model to
 * DataListComponent.
 */
package com.video.master.function.edit.keytheme.theme.love;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class LoveSceneLayer extends DataListComponent {
    public LoveSceneLayer(int baseLogicStartTimeMs, ThemeModel model) {
        super(baseLogicStartTimeMs, model);
    }
}
