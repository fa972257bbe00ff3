/*
 * Keeps a process-wide static registry of image filters and tracks which one is selected, both for
 * the main list and for a separate list of art effects. The static block builds five category
 * lists, joins them into the built-in list, and seeds the combined list, which refreshFilterList
 * later rebuilds as user filters followed by built-ins. Selection is not stored as an index: each
 * bean carries a selected flag, the select methods clear every flag and set one, and the getters
 * scan for the first flagged bean. The create methods turn an index into a GPU filter, decoding a
 * drawable for built-ins or loading a stored path asynchronously for user filters, while the last
 * used name round-trips through the app's pref store.
 */
package app.filter.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtFilterFactory;
import com.video.master.function.edit.artfilter.ArtFilterManager;
import com.video.master.function.rate.RateManager;
import com.video.master.gpuimage.filter.AdjustGroupFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.BitmapGpuFilter;
import com.video.master.gpuimage.filter.ConvolutionFilter;
import com.video.master.gpuimage.filter.EmbossKernelFilter;
import com.video.master.gpuimage.filter.GroupAdjustFilter;
import com.video.master.gpuimage.filter.KuwaharaFilter;
import com.video.master.gpuimage.filter.PosterizeFilter;
import com.video.master.gpuimage.filter.SketchFilter;
import com.video.master.gpuimage.filter.SobelEdgeFilter;
import com.video.master.gpuimage.filter.ToonFilter;
import com.video.master.utils.ListUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    /**
     * Combined list that every index-based method of the main list refers to; it holds only the
     * built-ins at first and, after refreshFilterList, user filters followed by built-ins, so
     * adding a user filter shifts each built-in's index by one.
     */
    private static List<FilterBean> allFilters = new ArrayList<>();

    /**
     * Filters added at run time; change it only through addUserFilter or clearUserFilters, because
     * a direct edit of the list leaves allFilters stale until the next refresh.
     */
    private static List<FilterBean> userFilters = new ArrayList<>();
    /**
     * Concatenation of the category lists in the order classic, clean, cinema, film, colored; it
     * never holds the art filters.
     */
    private static List<FilterBean> builtinFilters;
    private static List<FilterBean> classicFilters;
    private static List<FilterBean> cleanFilters;
    private static List<FilterBean> coloredFilters;
    private static List<FilterBean> cinemaFilters;
    private static List<FilterBean> filmFilters;
    private static List<FilterBean> artFilters;

    /**
     * Two separate beans with the same name and id 0: originalFilter heads the classic list and
     * noArtFilter heads the art list, so flagging one never flags the other.
     */
    private static final FilterBean originalFilter;
    private static final FilterBean noArtFilter;

    /**
     * One shared instance handed out by both create methods whenever the index equals the user
     * filter count, so callers get the same object every time rather than a fresh filter.
     */
    public static final BaseFilter passThroughFilter;

    /**
     * Restored from the pref key last_using_filter; getLastUsedArtFilterIndex also matches this
     * same name against the art list.
     */
    private static String lastUsedFilterName;

    static {
        // Class initialization reads app resources and the pref store, so these calls run on the
        // first use of FilterManager.
        FilterManager.builtinFilters = new ArrayList<>();
        classicFilters = new ArrayList<>();
        cleanFilters = new ArrayList<>();
        coloredFilters = new ArrayList<>();
        cinemaFilters = new ArrayList<>();
        filmFilters = new ArrayList<>();
        artFilters = new ArrayList<>();
        originalFilter = new FilterBean(0L, 0, "filter_original", 0, null);
        noArtFilter = new FilterBean(0L, 0, "filter_original", 0, null);
        passThroughFilter = new BaseFilter();

        originalFilter.setLocal(true);
        originalFilter.setName(WowApplication.getApp().getString(R.string.filter_original));
        // getIdentifier resolves the string id by name at run time and yields 0 when no such
        // resource exists in that package.
        originalFilter.setNameResId(WowApplication.getApp().getResources().getIdentifier("filter_original", "string", "com.zalmevik.video.master"));
        originalFilter.setFilterId(0L);

        noArtFilter.setLocal(true);
        noArtFilter.setName(WowApplication.getApp().getString(R.string.filter_original));
        noArtFilter.setNameResId(WowApplication.getApp().getResources().getIdentifier("filter_original", "string", "com.zalmevik.video.master"));
        noArtFilter.setFilterId(0L);

        // Classic is joined first below, so the original entry comes first among the built-ins.
        classicFilters.add(originalFilter);
        classicFilters.add(new FilterBean(101L, 0, "filter_1970s", R.drawable.ahs, WowFunction.Filter1970s));
        classicFilters.add(new FilterBean(102L, 0, "filter_mint", R.drawable.aih, WowFunction.FilterMint));
        classicFilters.add(new FilterBean(103L, 0, "filter_analog_story", R.drawable.ahw, WowFunction.FilterAnalogStory));
        classicFilters.add(new FilterBean(104L, 0, "filter_vintage", R.drawable.aj0, WowFunction.FilterVintage));
        classicFilters.add(new FilterBean(105L, 0, "filter_lips", R.drawable.aif, WowFunction.FilterLips, true));
        classicFilters.add(new FilterBean(106L, 0, "filter_vibrant", R.drawable.aiy, WowFunction.FilterVibrant, true));

        cleanFilters.add(new FilterBean(107L, 0, "filter_clean", R.drawable.ai2, WowFunction.FilterClean));
        cleanFilters.add(new FilterBean(108L, 0, "filter_alchemy", R.drawable.aht, WowFunction.FilterAlchemy));
        cleanFilters.add(new FilterBean(109L, 0, "filter_movie_star", R.drawable.aii, WowFunction.FilterMovieStar, true));
        cleanFilters.add(new FilterBean(110L, 0, "filter_sweet_pink", R.drawable.ais, WowFunction.FilterSweetPink, true));
        cleanFilters.add(new FilterBean(111L, 0, "filter_vibrant_og", R.drawable.aiz, WowFunction.FilterVibrantOg, true));
        cleanFilters.add(new FilterBean(112L, 0, "filter_pro_portrait", R.drawable.aio, WowFunction.FilterProPortrait, true));
        cleanFilters.add(new FilterBean(113L, 0, "filter_tint", R.drawable.aiw, WowFunction.FilterTint, true));

        cinemaFilters.add(new FilterBean(114L, 3, "filter_cinerama", R.drawable.aiu, WowFunction.FilterCinerama));
        cinemaFilters.add(new FilterBean(115L, 3, "filter_blue_sky", R.drawable.ahy, WowFunction.FilterBlueSky));
        cinemaFilters.add(new FilterBean(116L, 3, "filter_impression", R.drawable.aie, WowFunction.FilterImpression));
        cinemaFilters.add(new FilterBean(117L, 3, "filter_vast", R.drawable.aix, WowFunction.FilterVast, true));
        cinemaFilters.add(new FilterBean(118L, 3, "filter_ocean", R.drawable.ail, WowFunction.FilterOcean, true));
        cinemaFilters.add(new FilterBean(119L, 3, "filter_street", R.drawable.aip, WowFunction.FilterStreet, true));
        cinemaFilters.add(new FilterBean(120L, 3, "filter_field", R.drawable.ai9, WowFunction.FilterField));
        cinemaFilters.add(new FilterBean(121L, 3, "filter_pro_color", R.drawable.aio, WowFunction.FilterProColor));
        cinemaFilters.add(new FilterBean(122L, 3, "filter_sunny", R.drawable.air, WowFunction.FilterSunny, true));
        cinemaFilters.add(new FilterBean(123L, 3, "filter_natural", R.drawable.aij, WowFunction.FilterNatural, true));
        cinemaFilters.add(new FilterBean(124L, 3, "filter_cinema_r2", R.drawable.ai0, WowFunction.FilterCinemaR2, true));
        cinemaFilters.add(new FilterBean(125L, 3, "filter_polaroid", R.drawable.aim, WowFunction.FilterPolariod, true));

        filmFilters.add(new FilterBean(126L, 4, "filter_film_r1", R.drawable.ai_, WowFunction.FilterFilmR1));
        filmFilters.add(new FilterBean(127L, 4, "filter_subtle_fade", R.drawable.aiq, WowFunction.FilterSubtleFade));
        filmFilters.add(new FilterBean(128L, 4, "filter_film_r2", R.drawable.aia, WowFunction.FilterFilmR2));
        filmFilters.add(new FilterBean(129L, 4, "filter_color_film", R.drawable.ai5, WowFunction.FilterColorFilm));
        filmFilters.add(new FilterBean(130L, 4, "filter_cinema_r3", R.drawable.ai1, WowFunction.FilterCinemaR3, true));
        filmFilters.add(new FilterBean(131L, 4, "filter_film_r3", R.drawable.aib, WowFunction.FilterFilmR3, true));
        filmFilters.add(new FilterBean(132L, 4, "filter_coffee", R.drawable.ai4, WowFunction.FilterCoffee, true));
        filmFilters.add(new FilterBean(133L, 4, "filter_memory", R.drawable.aig, WowFunction.FilterMemory, true));
        filmFilters.add(new FilterBean(134L, 4, "filter_pro_bw", R.drawable.ain, WowFunction.FilterProBw, true));

        coloredFilters.add(new FilterBean(135L, 2, "filter_blue_only", R.drawable.ahx, WowFunction.FilterBlueOnly));
        coloredFilters.add(new FilterBean(136L, 2, "filter_brown", R.drawable.ahz, WowFunction.FilterBrown));
        coloredFilters.add(new FilterBean(137L, 2, "filter_yellow_only", R.drawable.aj1, WowFunction.FilterYellow));
        coloredFilters.add(new FilterBean(138L, 2, "filter_hulk", R.drawable.aid, WowFunction.FilterHulk));
        coloredFilters.add(new FilterBean(139L, 2, "filter_horror", R.drawable.aic, WowFunction.FilterHorror, true));
        coloredFilters.add(new FilterBean(140L, 2, "filter_alien", R.drawable.ahu, WowFunction.FilterAlien, true));
        coloredFilters.add(new FilterBean(141L, 2, "filter_devil", R.drawable.aiv, WowFunction.FilterDevil, true));
        coloredFilters.add(new FilterBean(142L, 2, "filter_thriller", R.drawable.ai8, WowFunction.FilterThriller, true));

        // Kept apart from builtinFilters and allFilters; position 0 is noArtFilter, which is the
        // fallback of indexOfArtFilter, getSelectedArtIndex and getSelectedArtFilter.
        artFilters.add(noArtFilter);
        artFilters.add(new FilterBean(143L, 5, "art_filter_smoothtoon", WowFunction.ArtFilterSmoothToon, 0.1f, 3.0f, 3.0f, true));
        artFilters.add(new FilterBean(144L, 5, "art_filter_threshold_edge", WowFunction.ArtFilterthresholdEdge, 1.0f, 6.0f, 6.0f, false));
        artFilters.add(new FilterBean(145L, 5, "art_filter_emboss", WowFunction.ArtFilterEmboss, 0.0f, 4.0f, 4.0f, false));
        artFilters.add(new FilterBean(146L, 5, "art_filter_kuwahara", WowFunction.ArtFilterKuwahara, 2.0f, 5.0f, 5.0f, true));
        artFilters.add(new FilterBean(147L, 5, "art_filter_sketch", WowFunction.ArtFilterSketch, 1.0f, 6.0f, 6.0f, true));
        artFilters.add(new FilterBean(148L, 5, "art_filter_posterize", WowFunction.ArtFilterPosterize, 1.0f, 5.0f, 1.0f, true));
        artFilters.add(new FilterBean(149L, 5, "art_filter_convolution", WowFunction.ArtFilterConvolution, 4.0f, 9.0f, 9.0f, true));
        artFilters.add(new FilterBean(150L, 5, "art_filter_sobel_edge", WowFunction.ArtFiltersobelEdge, 0.5f, 0.9f, 0.9f, true));

        // Join order fixes index ranges: with the lists as built above, classic takes 0 to 6,
        // clean 7 to 13, cinema 14 to 25, film 26 to 34 and colored 35 to 42 of the 43 built-ins.
        builtinFilters.addAll(classicFilters);
        builtinFilters.addAll(cleanFilters);
        builtinFilters.addAll(cinemaFilters);
        builtinFilters.addAll(filmFilters);
        builtinFilters.addAll(coloredFilters);

        // Called before allFilters copies builtinFilters, so allFilters receives the list as it
        // stands after this call.
        RateManager.getInstance().filterRates(builtinFilters);

        allFilters.addAll(builtinFilters);
        // Falls back to Original when nothing was saved; saveLastUsedFilter writes the same key.
        lastUsedFilterName = AppManager.getInstance().getPrefStore().getString("last_using_filter", "Original");
    }

    @Nullable
    public static BaseFilter getCurrentArtGpuFilter() {
        // Reads the current art effect from ArtFilterManager, not from the selected flags in
        // artFilters, so it can differ from getSelectedArtFilter.
        ArtFilterConfig curFilter = ArtFilterManager.getInstance().getCurrentFilter();
        if (curFilter == null) {
            return null;
        }
        return ArtFilterFactory.createEffect(curFilter);
    }

    /**
     * These getters return the stored lists themselves, so a caller's changes to them alter the
     * manager's state.
     */
    public static List<FilterBean> getClassicFilters() {
        return classicFilters;
    }

    /**
     * Matches by name, not identity. Because getSelectedIndex falls back to 0, when nothing is
     * flagged and at least one user filter exists, entry 0 is a user filter and the result is
     * true.
     */
    public static boolean isUserFilterSelected() {
        String filterName = getSelectedFilterName();
        for (int i = 0; i < userFilters.size(); ++i) {
            if (userFilters.get(i).getName().equals(filterName)) {
                return true;
            }
        }

        return false;
    }

    public static void saveLastUsedFilter() {
        // Stores the display name rather than the index, so the choice can be found again after
        // user filters shift positions; with nothing flagged, entry 0 is saved.
        String name = allFilters.get(getSelectedIndex()).getName();
        lastUsedFilterName = name;
        AppManager.getInstance().getPrefStore().putString("last_using_filter", name);
    }

    /**
     * Covers only allFilters, so art filter intensities keep their values.
     */
    public static void resetIntensities() {
        for (FilterBean filter : allFilters) {
            if (filter != null) {
                filter.setIntensity(1.0f);
            }
        }
    }

    public static void selectOriginal() {
        // indexOfFilter compares display names and returns 0 when none equals Original, so entry 0
        // is selected in that case.
        int i = indexOfFilter("Original");
        selectFilter(i);
    }

    public static void selectNext() {
        // Wraps around: with 43 entries, next from 42 selects 0. With nothing flagged the current
        // index reads as 0, so next selects 1.
        if (getSelectedIndex() < allFilters.size() - 1) {
            selectFilter(getSelectedIndex() + 1);
        } else {
            selectFilter(0);
        }
    }

    public static void selectPrevious() {
        // Previous from 0, including the nothing-flagged case, wraps to the last entry, e.g. 42 of
        // 43.
        if (getSelectedIndex() > 0) {
            selectFilter(getSelectedIndex() - 1);
        } else {
            selectFilter(allFilters.size() - 1);
        }
    }

    /**
     * All art filters are cleared first, so at most one stays selected. ListUtils.getOrNull is used
     * so a bad index leaves none selected.
     */
    public static void selectArtFilter(int index) {
        for (FilterBean filter : artFilters) {
            if (filter != null) {
                filter.setSelected(false);
            }
        }
        FilterBean filter = ListUtils.getOrNull(artFilters, index);
        if (filter != null) {
            filter.setSelected(true);
        }
    }

    /**
     * Unlike selectArtFilter, the index must lie in 0 to allFilters.size() - 1, since
     * ArrayList.get throws IndexOutOfBoundsException outside that range, and by then every flag is
     * already cleared.
     */
    public static void selectFilter(int index) {
        for (FilterBean filter : allFilters) {
            if (filter != null) {
                filter.setSelected(false);
            }
        }
        FilterBean filter = allFilters.get(index);
        if (filter != null) {
            filter.setSelected(true);
        }
    }

    // User filters are listed before the built-in ones
    private static void refreshFilterList() {
        // Clearing and refilling keeps the same list object, so references from getAllFilters stay
        // live; selected flags live on the beans and survive, but the selected bean's index moves
        // with the user filter count.
        allFilters.clear();
        allFilters.addAll(userFilters);
        allFilters.addAll(builtinFilters);
    }

    public static void addUserFilter(FilterBean userFilter) {
        userFilters.add(userFilter);
        refreshFilterList();
    }

    public static void clearUserFilters() {
        userFilters.clear();
        refreshFilterList();
    }

    public static List<FilterBean> getAllFilters() {
        return allFilters;
    }

    /**
     * Builds a new GPU effect for an art index; the index is first compared with the user filter
     * count but then used as a position in artFilters, e.g. with two user filters, index 0 yields
     * noArtFilter.
     */
    @SuppressLint("CheckResult")
    public static BaseFilter createGpuFilter(Context context, int index) {
        if (index == userFilters.size()) {
            return passThroughFilter;
        }
        // An out-of-range index gives null here and leaves a plain BaseFilter at full opacity;
        // noArtFilter's null function matches no branch either, so it also yields a plain
        // BaseFilter, but with its own intensity.
        FilterBean artFilter = getArtFilter(index);
        BaseFilter filter = new BaseFilter();
        if (artFilter != null) {
            if (artFilter.getFunctionInfo() == WowFunction.ArtFilterSmoothToon) {
                filter = new GroupAdjustFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterToon) {
                filter = new ToonFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterKuwahara) {
                filter = new KuwaharaFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterSketch) {
                filter = new SketchFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFiltersobelEdge) {
                filter = new SobelEdgeFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterthresholdEdge) {
                filter = new AdjustGroupFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterPosterize) {
                filter = new PosterizeFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterEmboss) {
                filter = new EmbossKernelFilter();
            }
            else if (artFilter.getFunctionInfo() == WowFunction.ArtFilterConvolution) {
                filter = new ConvolutionFilter();
            }
        }

        filter.setOpacity(artFilter == null ? 1.0f : artFilter.getIntensity());
        return filter;
    }

    public static FilterBean getArtFilter(int index) {
        // Returns null instead of throwing, so callers may pass any index.
        if (index < 0 || index > artFilters.size() - 1) {
            return null;
        }
        return artFilters.get(index);
    }

    public static int indexOfArtFilter(String filterName) {
        // Returns the first position whose name matches; 0, the noArtFilter slot, also stands for
        // no match, so the two cases look the same.
        for (FilterBean filter : artFilters) {
            if (filter != null && filter.getName().equals(filterName)) {
                return artFilters.indexOf(filter);
            }
        }
        return 0;
    }

    /**
     * Looks up the name saveLastUsedFilter stores from the main list, so the result is 0 unless an
     * art filter has that same name.
     */
    public static int getLastUsedArtFilterIndex() {
        return indexOfArtFilter(lastUsedFilterName);
    }

    public static String getArtFilterName(int index) {
        // Empty string for an out-of-range index or a null entry, so callers need no bounds check.
        if (index >= artFilters.size() || index < 0) {
            return "";
        }
        FilterBean filter = artFilters.get(index);
        if (filter != null) {
            return filter.getName();
        }
        return "";
    }

    public static List<FilterBean> getArtFilters() {
        return artFilters;
    }

    public static List<FilterBean> getColoredFilters() {
        return coloredFilters;
    }

    /**
     * Returns a filter at once for a main-list index; built-ins get their bitmap before returning,
     * while user filters get theirs later, so the returned filter has no bitmap until Glide
     * delivers it.
     */
    @SuppressLint("CheckResult")
    public static BaseFilter createPreviewFilter(Context context, int index) {
        if (index == userFilters.size()) {
            return passThroughFilter;
        }
        // Only user filter positions carry a path; for built-ins and for an index past the end of
        // allFilters it stays null.
        String path = null;
        if (index < userFilters.size()) {
            path = userFilters.get(index).getPath();
        }
        BitmapGpuFilter filter = new BitmapGpuFilter();
        // Both user filters and indexes past the end of allFilters take this branch; the path then
        // tells them apart.
        if (index < userFilters.size() || index >= allFilters.size() || index < 0) {
            if (path == null) {
                // No path means an index past the end or a user filter without a path; either way
                // the preview falls back to the last used filter's index, which indexOfFilter
                // always keeps inside the list.
                return createPreviewFilter(context, getLastUsedFilterIndex());
            }
            // User filters load their lookup bitmap asynchronously from the stored path
            io.reactivex.Flowable.just(path).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String path) {
                    com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap();
                    requestBuilder.load(path);
                    requestBuilder.into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            filter.setBitmap(bitmap);
                            // The bean is looked up again by index when the bitmap arrives, so if
                            // the list changed meanwhile the opacity comes from whatever sits at
                            // that index then, or 1.0 if the index is now out of range.
                            FilterBean filterBean = getFilterAt(index);
                            filter.setOpacity(filterBean == null ? 1.0f : filterBean.getIntensity());
                        }
                    });
                }
            });
        }
        else {
            FilterBean filterBean = FilterManager.getFilterAt(index);
            filter.setOpacity(filterBean == null ? 1.0f : filterBean.getIntensity());
            if (filterBean != null) {
                // decodeResource runs on the calling thread, so a built-in's bitmap is set before
                // the method returns.
                filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), filterBean.getResourcesId()));
            }
        }
        return filter;
    }

    public static BaseFilter createPreviewFilterOf(Context context, FilterBean filterBean) {
        // Linear name search; if nothing matches, index ends at allFilters.size(), which
        // createPreviewFilter treats as past the end and turns into the last used filter's
        // preview. The argument must be non-null, since its getName is called on each pass.
        int index = 0;
        for (FilterBean filter : allFilters) {
            if (filter != null && filter.getName().equals(filterBean.getName())) {
                break;
            }
            ++index;
        }
        return createPreviewFilter(context, index);
    }

    public static FilterBean getFilterAt(int index) {
        // Returns null rather than throwing for an out-of-range index.
        if (index < 0 || index > allFilters.size() - 1) {
            return null;
        }
        return allFilters.get(index);
    }

    /**
     * Returns 0 when no name matches, the same value as a match at position 0.
     */
    public static int indexOfFilter(String filterName) {
        for (FilterBean filter : allFilters) {
            if (filter != null && filter.getName().equals(filterName)) {
                return allFilters.indexOf(filter);
            }
        }
        return 0;
    }

    public static int getLastUsedFilterIndex() {
        return indexOfFilter(lastUsedFilterName);
    }

    public static String getFilterName(int index) {
        if (index >= allFilters.size() || index < 0) {
            return "";
        }
        FilterBean filter = allFilters.get(index);
        if (filter != null) {
            return filter.getName();
        }
        return "";
    }

    public static String getLastUsedFilterName() {
        return lastUsedFilterName;
    }

    public static List<FilterBean> getCleanFilters() {
        return cleanFilters;
    }

    public static List<FilterBean> getFilmFilters() {
        return filmFilters;
    }

    public static List<FilterBean> getCinemaFilters() {
        return cinemaFilters;
    }

    public static int getSelectedIndex() {
        // 0 also stands for nothing selected, so callers can't tell that from a real selection at
        // position 0; if several beans are flagged, only the first counts.
        int index = 0;
        for (FilterBean filter : allFilters) {
            if (filter != null && filter.isSelected()) {
                return index;
            }
            ++index;
        }
        return 0;
    }

    public static FilterBean getSelectedArtFilter() {
        for (FilterBean filter : artFilters) {
            if (filter != null && filter.isSelected()) {
                return filter;
            }
        }
        // Side effect: with nothing flagged, noArtFilter becomes selected, so later scans of
        // artFilters find it flagged.
        noArtFilter.setSelected(true);
        return noArtFilter;
    }

    public static int getSelectedArtIndex() {
        int index = 0;
        for (FilterBean filter : artFilters) {
            if (filter != null && filter.isSelected()) {
                return index;
            }
            ++index;
        }
        return 0;
    }

    public static FilterBean getSelectedFilter() {
        for (FilterBean filter : allFilters) {
            if (filter != null && filter.isSelected()) {
                return filter;
            }
        }
        // Side effect: with nothing flagged, originalFilter is marked selected; it sits in the
        // classic list and so in allFilters, where later scans find it.
        originalFilter.setSelected(true);
        return originalFilter;
    }

    public static String getSelectedFilterName() {
        // Resolves through the index, so with nothing flagged it names entry 0, which is a user
        // filter when any exist.
        return getFilterName(getSelectedIndex());
    }

    /**
     * Adding to this list directly skips refreshFilterList; use addUserFilter instead.
     */
    public static List<FilterBean> getUserFilters() {
        return userFilters;
    }
}
