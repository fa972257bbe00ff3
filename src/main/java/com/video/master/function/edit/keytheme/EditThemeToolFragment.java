package com.video.master.function.edit.keytheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditThemeEndFragment;
import com.video.master.function.edit.fragment.VideoEditThemeHeadFragment;
import com.video.master.function.edit.fragment.bottom.IntHolder;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.font.ShortThemeTextLayerFragment;
import com.video.master.function.edit.keytheme.theme.text.VideoEditThemeTextEntryFragment;
import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.zalmevik.video.master.R;

/**
 * Toolbar for the theme editing screen. tabType 1 shows the text entry button and hides intro and
 * outro; any other value shows intro and outro and hides the text layer.
 */
public class EditThemeToolFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private View rootView;
    private View introView;
    private View endView;
    private View musicView;
    private View effectView;
    private View closeView;
    private View textView;
    private int tabType;

    @Override
    protected boolean handleBackPressed() {
        if (isVisible()) {
            getPlayerFragment().setThemeMode(false);
            getFragmentManager().popBackStack();
            // The top fragment is shown again after popping this one, so closing the toolbar
            // leaves the underlying editor visible.
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            if (tabType == 1) {
                // The text layer and its live data are cleared only for tab type 1, the only tab
                // that shows that layer.
                ShortThemeTextLayerFragment.removeLayerFragment(getFragmentManager());
                // Posting null to the text live data means observers must accept a null value.
                ShortThemeManager.getInstance().getTextLiveData().setValue(null);
            }
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    protected void onNewArguments(Bundle bundle) {
        super.onNewArguments(bundle);
        if (bundle != null) {
            // The saved tab type wins over the value read from the arguments in onCreate;
            // updateTabState runs even without a bundle.
            tabType = bundle.getInt("TAB_TYPE");
        }
        updateTabState();
    }

    public void bindViews() {
        closeView = rootView.findViewById(R.id.a1b);
        introView = rootView.findViewById(R.id.a1m);
        endView = rootView.findViewById(R.id.a1f);
        musicView = rootView.findViewById(R.id.a1k);
        effectView = rootView.findViewById(R.id.a1l);
        textView = rootView.findViewById(R.id.a1_);

        // The effect button is offered only when the edit session contains an image item.
        if (VideoEditDataManager.getInstance().getHasImageItem()) {
            effectView.setVisibility(View.VISIBLE);
        } else {
            effectView.setVisibility(View.GONE);
        }

        // Tab state is applied before listeners are attached, so visibility is already correct
        // when the view is first shown.
        updateTabState();

        closeView.setOnClickListener(this);
        introView.setOnClickListener(this);
        endView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        effectView.setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Several buttons close this toolbar first and then post an IntHolder so another panel
        // opens in its place; music posts 1 and effect posts 3.
        if (view.equals(closeView)) {
            handleBackPressed();
        } else if (view.equals(introView)) {
            Bundle bundle = new Bundle();
            bundle.putString("theme_title", OneKeyThemeDataManager.getInstance().getSelection().getThemeTitle());
            bundle.putBoolean("enable_intro", OneKeyThemeDataManager.getInstance().getSelection().isIntroEnabled());
            getEditActivity().showFragment(VideoEditThemeHeadFragment.class, bundle);
            final OneKeyThemeDataBean themeData = OneKeyThemeDataManager.getInstance().getSelectedTheme();
            if (themeData != null) {
                StatEvent event = new StatEvent("c000_edit_theme_intro");
                event.label = themeData.getThemeName();
                // The theme id is sent as text in the extra field, for example 31860 becomes
                // "31860".
                event.extra = themeData.getThemeId() + "";
                StatReporter.report(event);
            }
        } else if (view.equals(endView)) {
            final OneKeyThemeManager theme = OneKeyThemeDataManager.getInstance().getSelection();
            Bundle bundle = new Bundle();
            // The outro screen receives effectEnabled under the key "enable_intro", the same key
            // the intro screen uses for introEnabled.
            bundle.putBoolean("enable_intro", theme.isEffectEnabled());
            getEditActivity().showFragment(VideoEditThemeEndFragment.class, bundle);
            EditEventReporter.reportThemeOutro();
        } else if (view.equals(musicView)) {
            handleBackPressed();
            EventBusHelper.post(new IntHolder(1));
            final OneKeyThemeDataBean themeData = OneKeyThemeDataManager.getInstance().getSelectedTheme();
            if (themeData != null) {
                StatEvent event = new StatEvent("c000_edit_theme_music");
                event.label = themeData.getThemeName();
                // The stat extra is "1" for tab type 1 and "2" for every other tab.
                event.extra = tabType == 1 ? "1" : "2";
                StatReporter.report(event);
            }

        } else if (view.equals(effectView)) {
            handleBackPressed();
            EventBusHelper.post(new IntHolder(3));
            EditEventReporter.reportThemeDuration(tabType == 1);

        } else if (view.equals(textView)) {
            getEditActivity().showFragment(VideoEditThemeTextEntryFragment.class, null);
        }
    }

    private void updateTabState() {
        if (tabType == 1) {
            textView.setVisibility(View.VISIBLE);
            introView.setVisibility(View.GONE);
            endView.setVisibility(View.GONE);
            ShortThemeTextLayerFragment.show(OneKeyThemeDataManager.getInstance().getSelection().getThemeId(), getEditStateHolder());
        } else {
            textView.setVisibility(View.GONE);
            introView.setVisibility(View.VISIBLE);
            endView.setVisibility(View.VISIBLE);
            // The fragment manager can be null while the fragment is detached, so hiding the text
            // layer is skipped in that case.
            if (getFragmentManager() != null) {
                ShortThemeTextLayerFragment.removeLayerFragment(getFragmentManager());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
            // With no arguments, tabType defaults to 0, which selects the intro and outro layout.
            tabType = getArguments().getInt("TAB_TYPE");
        } else {
            tabType = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ei, container, false);
        bindViews();
        return rootView;
    }
}
