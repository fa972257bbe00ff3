/*
 * Turns an art filter config into a renderable GPU filter. createEffect first checks that the
 * resource is downloaded and that the class type is one of the supported values. It then picks a
 * concrete filter by class type and filter id, passing the config's intensity to the oil and flame
 * filters. Every path that matches nothing returns a plain BaseFilter, so callers always get a
 * filter object. isCustomFilter separately sorts ids against the built-in list.
 */
package com.video.master.function.edit.artfilter;

import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.art.flame.ArtFlameFilter;
import com.video.master.gpuimage.filter.art.b.CartoonFilterGroup;
import com.video.master.gpuimage.filter.art.b.OilFilterWrapper;
import com.video.master.gpuimage.filter.art.resource.ArtResourceFilter;

import java.util.Arrays;
import java.util.List;

public class ArtFilterFactory {

    /**
     * Class types accepted by isAvailable; a config with any other class type renders as a plain
     * BaseFilter.
     */
    private static List<Integer> SUPPORTED_CLASS_TYPES = Arrays.asList(1, 2, 4, 3); //支持的滤镜类型
    private static List<String> BUILTIN_FILTER_IDS = Arrays.asList("none", "Carton", "Blackboard", "Inked");


    /**
     * Filter ids are switched on as strings, so for class types 4 and 1 a null id throws
     * NullPointerException. An id matching no case leaves the switch and reaches the final
     * BaseFilter; for example, class type 1 with id "Green Flame" gives a BaseFilter.
     */
    public static BaseFilter createEffect(ArtFilterConfig config) {
        if (!isAvailable(config)) {
            return new BaseFilter();
        }

        float intensity = config.getIntensity();
        int classType = config.getArtClassType();

        if (classType == 4) {
            switch (config.getFilterId()) {
                case "Carton":
                    return new CartoonFilterGroup(1);
                case "Blackboard":
                    return new CartoonFilterGroup(2);
                case "Inked":
                    return new CartoonFilterGroup(3);
                case "Oil Painting":
                    return new OilFilterWrapper(intensity);
            }
        } else if (classType == 1) {
            switch (config.getFilterId()) {
                case "Red Flame":
                    return new ArtFlameFilter(0, intensity);
                case "Blue Flame":
                    return new ArtFlameFilter(1, intensity);
                case "Color Flame":
                    return new ArtFlameFilter(4, intensity);
                case "Yellow Flame":
                    return new ArtFlameFilter(3, intensity);
                case "Purple Flame":
                    return new ArtFlameFilter(2, intensity);
            }
        } else if (classType == 2) {
            return new BaseFilter();
        } else if (classType == 3) {
            return new ArtResourceFilter(config);
        }

        return new BaseFilter();
    }

    /**
     * Any id outside the four built-in ids counts as custom, including "Oil Painting" and the
     * flame ids that createEffect handles by name.
     */
    public static boolean isCustomFilter(ArtFilterConfig config) {
        return !BUILTIN_FILTER_IDS.contains(config.getFilterId());
    }

    private static boolean isAvailable(ArtFilterConfig config) {
        if (!config.isResourceDownloaded()) {
            return false;
        }

        return SUPPORTED_CLASS_TYPES.contains(config.getArtClassType());
    }
}
