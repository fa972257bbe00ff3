/*
 * Maps each GlitchType constant's ordinal to a fixed case number from 1 to 24, so code that
 * switches on these numbers keeps working if the enum's declaration order changes.
 */
package com.video.master.function.edit.glitch;

import com.video.master.function.edit.glitch.data.GlitchType;

public final class GlitchTypeSwitchMap {
    /**
     * The array is indexed by ordinal() and sized to the enum's length. Any constant not assigned
     * below keeps the default 0, which matches none of the case numbers.
     */
    public static final int[] $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType = new int[GlitchType.values().length];

    static {
        // Case numbers follow the order of these assignments, each unique from 1 to 24, whatever
        // the ordinals are. For example, GlitchRgb always maps to 3 and GPUImageSwirlFilter to 24,
        // so a switch reading this array picks the same branch after constants are reordered.
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchRg.ordinal()] = 1;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchGb.ordinal()] = 2;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchRgb.ordinal()] = 3;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchRb.ordinal()] = 4;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchArtifacts.ordinal()] = 5;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchColorize.ordinal()] = 6;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchCrt1.ordinal()] = 7;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchGlitch2Filter.ordinal()] = 8;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchGlitchFilter.ordinal()] = 9;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchHotLineFilter.ordinal()] = 10;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchInterferenceFilter.ordinal()] = 11;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchLensFilter.ordinal()] = 12;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchLinesFilter.ordinal()] = 13;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchPlazaFilter.ordinal()] = 14;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchRippleFilter.ordinal()] = 15;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchShamPainFilter.ordinal()] = 16;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchSinWaveFilter.ordinal()] = 17;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchSpectrumFilter.ordinal()] = 18;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GlitchVaporFilter.ordinal()] = 19;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GPUImageCGAColorspaceFilter.ordinal()] = 20;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GPUImageColorInvertFilter.ordinal()] = 21;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GPUImagePosterizeFilter.ordinal()] = 22;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GPUImageSobelEdgeDetection.ordinal()] = 23;
        $SwitchMap$com$video$master$function$edit$glitch$data$GlitchType[GlitchType.GPUImageSwirlFilter.ordinal()] = 24;
    }
}
