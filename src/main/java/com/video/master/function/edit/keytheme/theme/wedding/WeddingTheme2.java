/*
 * Assembles the wedding theme by passing id 31867 and the model to EffectProvider and returning a
 * new wedding component from each factory method, each built from getThemeId() and
 * getThemeModel().
 */
package com.video.master.function.edit.keytheme.theme.wedding;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;

public class WeddingTheme2 extends EffectProvider {
  public WeddingTheme2(ThemeModel model) {
    super(31867, model);
  }

  @Override
  protected ThemeSubComponent createSubComponent() {
    return new WeddingVideoTheme(getThemeId(), getThemeModel());
  }

  @Override
  protected HeadComponent createPicComponent() {
    return new WeddingTitleTheme(getThemeId(), getThemeModel());
  }

  @Override
  protected FrameComponent createItemComponent() {
    return new WeddingPicTheme(getThemeId(), getThemeModel());
  }

  /**
   * The overlay slot returns WeddingEffects and the extra data-list slot returns
   * WeddingTransitions, so these method names do not match the classes they return.
   */
  @Override
  protected OverlayComponent createVideoComponent() {
    return new WeddingEffects(getThemeId(), getThemeModel());
  }

  @Override
  protected DataListComponent createExtraComponent() {
    return new WeddingTransitions(getThemeId(), getThemeModel());
  }
}
