/*
 * Holds the one-key theme session: the chosen theme id, the title, and the intro and effect flags.
 * Rendering work is forwarded to a single ThemeController. selectTheme fills in a default title if
 * none is set, then installs either a dedicated effect view or a ThemeFactory theme on the
 * controller. The apply methods push changes into a FilterGroup and GPUImage, while draw binds
 * caption, theme and selection according to the flags. reset returns every field to its default
 * and re-initialises the controller.
 */
package com.video.master.function.edit.keytheme.session;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.keytheme.effect.LightPicEffect;
import com.video.master.function.edit.keytheme.effect.ProBwFilterEffect;
import com.video.master.function.edit.keytheme.effect.SplitScreenEffect;
import com.video.master.function.edit.keytheme.effect.TenderIntroEffect;
import com.video.master.function.edit.keytheme.effect.TenderMainEffect;
import com.video.master.function.edit.keytheme.effect.TitleOverlay;
import com.video.master.function.edit.keytheme.onekey.ThemeTitles;
import com.video.master.function.edit.keytheme.theme.ThemeFactory;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.filter.FilterGroup;

public class OneKeyThemeManager {
    /**
     * Null until a title is set. selectTheme fills it only while it is still null, so a title set
     * earlier survives a theme change.
     */
    private String themeTitle;
    private boolean introEnabled = true;
    private boolean effectEnabled = true;
    /**
     * One controller is used for the whole session; reset and unknown ids re-initialise it instead
     * of replacing it.
     */
    private ThemeController chain = new ThemeController();

    /**
     * -1 means no theme is selected. selectTheme also falls back to -1 for ids it does not handle.
     */
    private int themeId = -1;

    public void draw(FilterGroup filterGroup, int frameTimeUs) {
        // bindTheme runs on every call, the caption only when the intro is enabled, and the timed
        // selection only when the effect is enabled.
        if (introEnabled) {
            chain.bindCaption(filterGroup);
        }
        chain.bindTheme(filterGroup);
        if (effectEnabled) {
            chain.setSelected(filterGroup, frameTimeUs);
        }
    }

    public void toggleEffect(FilterGroup filterGroup, GPUImage gpuImage, boolean isEffectEnabled, int time) {
        // Does nothing when the flag is unchanged. Otherwise the cover is always rebound, and
        // enabling also calls setSelected with the given time.
        if (effectEnabled == isEffectEnabled) {
            return;
        }
        effectEnabled = isEffectEnabled;
        if (effectEnabled) {
            chain.bindCover(filterGroup, gpuImage);
            chain.setSelected(filterGroup, time);
        } else {
            chain.bindCover(filterGroup, gpuImage);
        }
    }

    public void setIntroEnabledAndApply(boolean isEnableIntro, FilterGroup filterGroup, GPUImage gpuImage) {
        // Unlike toggleEffect, this applies even when the flag is unchanged. The overlay is always
        // rebound, and the caption only when the intro is enabled.
        introEnabled = isEnableIntro;
        if (introEnabled) {
            chain.bindOverlay(filterGroup, gpuImage);
            chain.bindCaption(filterGroup);
        } else {
            chain.bindOverlay(filterGroup, gpuImage);
        }
    }

    public void applyThemeTitle(String themeTitle, FilterGroup filterGroup, GPUImage gpuImage) {
        // The title is stored even when null or empty, but the controller is told about it only
        // when it is non-empty.
        this.themeTitle = themeTitle;
        if (!TextUtils.isEmpty(themeTitle)) {
            chain.applyText(themeTitle, filterGroup, gpuImage);
        }
    }

    public ThemeController getChain() {
        return chain;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * @return 如果还没有应用标题，这里也返回为 null。
     */
    public String getThemeTitle() {
        return themeTitle;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public boolean isIntroEnabled() {
        return introEnabled;
    }

    private boolean isNonFilterTheme(int themeId) {
        // True for any id except -1 and the six ids that selectTheme maps to dedicated effect
        // classes; isThemeAvailable returns this result.
        return themeId != -1
                && themeId != 31856
                && themeId != 31854
                && themeId != 31853
                && themeId != 31857
                && themeId != 31855
                && themeId != 31852;
    }

    public void refresh(FilterGroup filterGroup, GPUImage gpuImage) {
        // The controller is reset only when its own theme id differs from the session's. Overlay,
        // cover and components are then rebound in that order.
        if (chain.getThemeId() != themeId) {
            chain.reset();
        }
        chain.bindOverlay(filterGroup, gpuImage);
        chain.bindCover(filterGroup, gpuImage);
        chain.applyComponents(filterGroup, gpuImage);
    }

    public void selectTheme(int themeId) {
        this.themeId = themeId;

        final Application app = WowApplication.getApp();
        // Example: selecting 31866 with no title yet sets "Foodie", while selecting it after a
        // title exists keeps that title.
        if (themeTitle == null) {
            if (this.themeId == 31863) {
                themeTitle = "Happy Easter";
            } else if (this.themeId == 31866) {
                themeTitle = "Foodie";
            } else if (this.themeId == 31867) {
                themeTitle = "Wedding Bliss";
            } else if (this.themeId == 31868) {
                themeTitle = "Love Story";
            } else if (this.themeId == 31869) {
                themeTitle = "URBAN";
            } else {
                themeTitle = ThemeTitles.randomTitle(this.themeId);
            }
        }

        // The factory themes are built from the controller's current offset, its selected index
        // and the title settled just above, so the title must be resolved before this switch.
        switch (this.themeId) {
            case 31854:
                chain.setThemeView(new SplitScreenEffect(app));
                break;
            case 31853:
                chain.setThemeView(new ProBwFilterEffect(app));
                break;
            case 31856:
                chain.setThemeView(new TenderMainEffect(app));
                break;
            case 31852:
                chain.setThemeView(new TenderIntroEffect(app));
                break;
            case 31855:
                chain.setThemeView(new TitleOverlay(app));
                break;
            case 31857:
                chain.setThemeView(new LightPicEffect(app));
                break;
            case 31858:
            case 31859:
            case 31860:
            case 31863:
            case 31866:
            case 31867:
            case 31868:
            case 31869:
            case 31870:
            case 31871:
            case 31872:
            case 31873:
                chain.setTheme(ThemeFactory.create(this.themeId, chain.getOffsetX(),
                        chain.getOffsetY(),
                        chain.getSelectedIndex(), themeTitle));
                break;
            default:
                // Any other id becomes -1 and the controller is re-initialised, after which
                // isThemeAvailable returns false and restore returns at once.
                this.themeId = -1;
                chain.init(app);
                break;
        }
    }

    public void reset(Context context) {
        themeId = -1;
        effectEnabled = true;
        introEnabled = true;
        // Clearing the title through setThemeTitle(null) never reaches the controller, because of
        // its empty-text guard; chain.init handles the controller's own state.
        setThemeTitle(null);
        chain.init(context);
    }

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public void setIntroEnabled(boolean introEnabled) {
        this.introEnabled = introEnabled;
    }

    public void setSmoothEnabled(boolean needSmoothly) {
        // The smooth flag is stored on the controller through setMuted.
        chain.setMuted(needSmoothly);
    }

    public void setIntensity(float intensity) {
        chain.setScale(intensity);
    }

    public void setThemeTitle(String themeTitle) {
        // Same guard as applyThemeTitle, but it calls setTitle, which needs no filter group or
        // GPUImage.
        this.themeTitle = themeTitle;
        if (!TextUtils.isEmpty(themeTitle)) {
            chain.setTitle(themeTitle);
        }
    }

    public void setSize(int width, int height) {
        chain.setMargins(width, height);
    }

    public void setOffset(int x, int y) {
        chain.setOffset(x, y);
    }

    public void applyTexture(FilterGroup filterGroup, GPUImage gpuImage) {
        chain.applyGroupFilter(filterGroup, gpuImage);
    }

    public void restore(FilterGroup filterGroup, boolean muted, int offsetX, int offsetY, int itemSize) {
        // Skipped when no theme is selected. Otherwise it reapplies the title, the smooth flag and
        // the offset, then draws with itemSize passed as the time argument.
        if (themeId == -1) {
            return;
        }
        setThemeTitle(themeTitle);
        setSmoothEnabled(muted);
        setOffset(offsetX, offsetY);
        draw(filterGroup, itemSize);
    }

    public boolean isThemeAvailable() {
        return isNonFilterTheme(themeId);
    }
}
