/*
 * Maps layout resource ids and root-view tags to the binding classes for ten layouts, and serves
 * as this app's entry in the data binding library's mapper chain. The static tables are filled
 * once at class load. INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id into a small case number for
 * the switch in getDataBinder, and InnerLayoutIdLookup turns a tag string back into the R.layout
 * id, so the two tables must list the same layouts. getDataBinder checks that the root view's tag
 * names the matching layout before building the binding. collectDependencies adds the base
 * adapters mapper so that its layouts are found too.
 */
package com.zalmevik.video.master;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalmevik.video.master.databinding.ActivitySubscribeLayoutBindingImpl;
import com.zalmevik.video.master.databinding.ActivityTemplateEditBindingImpl;
import com.zalmevik.video.master.databinding.FragmentSubscribeVideoBindingImpl;
import com.zalmevik.video.master.databinding.FragmentTemplateDownloadBindingImpl;
import com.zalmevik.video.master.databinding.FragmentTemplatePlayerBindingImpl;
import com.zalmevik.video.master.databinding.HomeCreateEditStyleConfigLayoutBindingImpl;
import com.zalmevik.video.master.databinding.HomeCreateEditStyleLayoutBindingImpl;
import com.zalmevik.video.master.databinding.HomeCreateEffectStyleLayoutBindingImpl;
import com.zalmevik.video.master.databinding.HomeFunction2FragmentBindingImpl;
import com.zalmevik.video.master.databinding.HomeVipFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by R.layout id, with the LAYOUT_ constants below as values. A layout missing here
     * makes SparseIntArray.get return its default 0, which getDataBinder treats as unknown.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    /**
     * Case numbers start at 1 because 0 is the not-found value of the lookup. Each number must be
     * unique and match exactly one switch case.
     */
    private static final int LAYOUT_ACTIVITYSUBSCRIBELAYOUT = 1;

    private static final int LAYOUT_ACTIVITYTEMPLATEEDIT = 2;

    private static final int LAYOUT_FRAGMENTSUBSCRIBEVIDEO = 3;

    private static final int LAYOUT_FRAGMENTTEMPLATEDOWNLOAD = 4;

    private static final int LAYOUT_FRAGMENTTEMPLATEPLAYER = 5;

    private static final int LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT = 6;

    private static final int LAYOUT_HOMECREATEEDITSTYLELAYOUT = 7;

    private static final int LAYOUT_HOMECREATEEFFECTSTYLELAYOUT = 8;

    private static final int LAYOUT_HOMEFUNCTION2FRAGMENT = 9;

    private static final int LAYOUT_HOMEVIPFRAGMENT = 10;

    static {
        // Each R.layout id is paired with the case whose tag check and binding class belong to
        // that layout. Adding a layout needs an entry here, a switch case and a tag entry in
        // InnerLayoutIdLookup.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.b7, LAYOUT_ACTIVITYSUBSCRIBELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ba, LAYOUT_ACTIVITYTEMPLATEEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dx, LAYOUT_FRAGMENTSUBSCRIBEVIDEO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e5, LAYOUT_FRAGMENTTEMPLATEDOWNLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e6, LAYOUT_FRAGMENTTEMPLATEPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fm, LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fn, LAYOUT_HOMECREATEEDITSTYLELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fo, LAYOUT_HOMECREATEEFFECTSTYLELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fq, LAYOUT_HOMEFUNCTION2FRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fr, LAYOUT_HOMEVIPFRAGMENT);
    }

    /**
     * Builds the binding for a single-root layout. Example: layoutId R.layout.ba looks up to case
     * 2, and the root must carry the tag "layout/activity_template_edit_0" for an
     * ActivityTemplateEditBindingImpl to be built. An id not in the table looks up to 0, and the
     * method returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only for known layouts. A known layout whose root has no tag fails
            // at once instead of falling through to null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYSUBSCRIBELAYOUT: {
                    // The tag must equal this exact string. Any other value, such as the tag of
                    // another layout, raises IllegalArgumentException naming what was received.
                    if ("layout/activity_subscribe_layout_0".equals(tag)) {
                        return new ActivitySubscribeLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_subscribe_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYTEMPLATEEDIT: {
                    if ("layout/activity_template_edit_0".equals(tag)) {
                        return new ActivityTemplateEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_template_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSUBSCRIBEVIDEO: {
                    if ("layout/fragment_subscribe_video_0".equals(tag)) {
                        return new FragmentSubscribeVideoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_subscribe_video is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTTEMPLATEDOWNLOAD: {
                    if ("layout/fragment_template_download_0".equals(tag)) {
                        return new FragmentTemplateDownloadBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_template_download is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTTEMPLATEPLAYER: {
                    if ("layout/fragment_template_player_0".equals(tag)) {
                        return new FragmentTemplatePlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_template_player is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT: {
                    if ("layout/home_create_edit_style_config_layout_0".equals(tag)) {
                        return new HomeCreateEditStyleConfigLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_create_edit_style_config_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMECREATEEDITSTYLELAYOUT: {
                    if ("layout/home_create_edit_style_layout_0".equals(tag)) {
                        return new HomeCreateEditStyleLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_create_edit_style_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMECREATEEFFECTSTYLELAYOUT: {
                    if ("layout/home_create_effect_style_layout_0".equals(tag)) {
                        return new HomeCreateEffectStyleLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_create_effect_style_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMEFUNCTION2FRAGMENT: {
                    if ("layout/home_function2_fragment_0".equals(tag)) {
                        return new HomeFunction2FragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_function2_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_HOMEVIPFRAGMENT: {
                    if ("layout/home_vip_fragment_0".equals(tag)) {
                        return new HomeVipFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_vip_fragment is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known
        // layout either returns a binding or throws above.
        return null;
    }

    /**
     * Multi-root variant. A null or empty array gives null. For a known layout, the first view
     * must carry a tag or a RuntimeException is thrown. No case here builds a binding, so the
     * result is null whenever the method returns.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a root tag to its R.layout id; for example, "layout/home_vip_fragment_0"
     * gives R.layout.fr. A null or unknown tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a BR field id into its name through InnerBrLookup; for example, 3 gives "viewModel".
     * Ids outside 0 to 3 give null, because SparseArray.get returns null for a missing key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Returns a fresh one-element list holding the base adapters mapper, so that its bindings are
     * looked up alongside this class's bindings.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Table of BR ids to names. As a nested class, it is initialised only when convertBrIdToString
     * first touches it.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(4);

        static {
            // Id 0 is "_all", the id that stands for every property changing at once.
            sKeys.put(0, "_all");
            sKeys.put(1, "homeClickHandler");
            sKeys.put(2, "title");
            sKeys.put(3, "viewModel");
        }
    }

    /**
     * Maps the tag string each layout's root carries to that layout's R.layout id. As a nested
     * class, it is loaded only on the first getLayoutId call.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

        static {
            // Each tag here must match the string checked in the corresponding getDataBinder case,
            // or a layout found by tag could not then be bound.
            sKeys.put("layout/activity_subscribe_layout_0", R.layout.b7);
            sKeys.put("layout/activity_template_edit_0", R.layout.ba);
            sKeys.put("layout/fragment_subscribe_video_0", R.layout.dx);
            sKeys.put("layout/fragment_template_download_0", R.layout.e5);
            sKeys.put("layout/fragment_template_player_0", R.layout.e6);
            sKeys.put("layout/home_create_edit_style_config_layout_0", R.layout.fm);
            sKeys.put("layout/home_create_edit_style_layout_0", R.layout.fn);
            sKeys.put("layout/home_create_effect_style_layout_0", R.layout.fo);
            sKeys.put("layout/home_function2_fragment_0", R.layout.fq);
            sKeys.put("layout/home_vip_fragment_0", R.layout.fr);
        }
    }
}
