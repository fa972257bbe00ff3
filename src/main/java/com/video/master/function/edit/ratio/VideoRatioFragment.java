/*
 * Container panel with two tabs, each hosting one child fragment in R.id.sn. Tab 1 shows the ratio
 * child, and tab 2 shows the background-colour child. Switching uses show and hide, so each child
 * keeps its state between switches. Confirm reports the result and exits. Cancel or back exits
 * directly when neither child reports a change; otherwise a dialog asks whether to discard, and
 * confirming restores both children before leaving. Every exit saves the background, stops
 * looping, pops this panel, shows the top fragment and removes both children.
 */
package com.video.master.function.edit.ratio;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.stats.StatReporter;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.bgcolor.VideoEditBgFragment;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.zalmevik.video.master.R;

public class VideoRatioFragment extends VideoEditBaseFragment implements View.OnClickListener {

    private View rootView;
    private View bgColorTab;
    private View ratioTab;
    private View confirmButton;
    private View cancelButton;
    private View okButton;
    private View closeButton;

    /**
     * Both children are created once with this fragment. isUnchanged, restoreState and the
     * background calls all act on these same instances.
     */
    private VideoEditRatioFragment ratioFragment = new VideoEditRatioFragment();
    private VideoEditBgFragment bgFragment = new VideoEditBgFragment();

    /**
     * 1 selects the ratio child and 2 the background child. onResume reopens whichever was shown
     * last, starting with 1.
     */
    private int selectedTab = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f3, container, false);
        bindViews();
        return rootView;
    }

    /**
     * A back press reports a leave with label "2", then runs the cancel path by simulating its
     * click, which either exits or shows the discard dialog.
     */
    @Override
    protected boolean popChildBackStack() {
        EditEventReporter.reportRatioLeft(new Pair<>(getPlayerFragment().getScaleController().getScaleType(),getPlayerFragment().getScaleController().getCropRatio()),"2");
        cancelButton.performClick();
        return true;
    }


    /**
     * okButton and closeButton get no click listener. They only mirror the selection state in
     * updateTabSelection.
     */
    private void bindViews() {
        bgColorTab = rootView.findViewById(R.id.s2);
        ratioTab = rootView.findViewById(R.id.qs);
        confirmButton = rootView.findViewById(R.id.ry);
        cancelButton = rootView.findViewById(R.id.a8w);
        okButton = rootView.findViewById(R.id.a8x);
        closeButton = rootView.findViewById(R.id.dx);
        bgColorTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ratioTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Selection 1 marks bgColorTab and okButton as selected, and 2 marks ratioTab and closeButton.
     * Any other value changes nothing.
     */
    private void updateTabSelection(int selection){
        if (selection == 1){
            bgColorTab.setSelected(true);
            okButton.setSelected(true);
            ratioTab.setSelected(false);
            closeButton.setSelected(false);
        } else if (selection == 2){
            ratioTab.setSelected(true);
            closeButton.setSelected(true);
            bgColorTab.setSelected(false);
            okButton.setSelected(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume adds the remembered child; later resumes show the existing one.
        showTab(selectedTab);
    }

    /**
     * saveOriginalBackground runs first on every exit, including after a discard where
     * restoreOriginalBackground has just run. The children are removed last, after this panel is
     * popped.
     */
    private void exitPanel(){
        bgFragment.saveOriginalBackground();
        getPlayerFragment().setPlayerLoop(false);
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        removeFragments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The qs view opens tab 2, the background child, and the s2 view below opens tab 1,
            // the ratio child.
            case R.id.qs:
                StatReporter.track("c000_edit_bgcolor_ent");
                showTab(2);
                break;
            // Confirm reports with label "1", records background usage, then exits.
            case R.id.ry:
                EditEventReporter.reportRatioLeft(new Pair<>(getPlayerFragment().getScaleController().getScaleType(),getPlayerFragment().getScaleController().getCropRatio()),"1");
                bgFragment.reportBackgroundUsage();
                exitPanel();
                break;
            case R.id.s2:
                StatReporter.track("c000_edit_ratio_ent");
                showTab(1);
                break;
            case R.id.a8w:
                // Exits without a prompt only when both children report no change. Otherwise the
                // dialog decides.
                if (ratioFragment.isUnchanged() && bgFragment.isBackgroundUnchanged()) {
                    exitPanel();
                    return;
                }
                showGiveUpDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Both children are removed in one transaction, committed even if state has already been
     * saved.
     */
    private void removeFragments(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(ratioFragment);
        transaction.remove(bgFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showGiveUpDialog() {
        TipDialog dialog = new TipDialog(getEditActivity(), false);
        dialog.setTextGravity(Gravity.CENTER);
        dialog.setTextRes(R.string.give_up_canvas);
        dialog.setConfirmText(getString(R.string.yes));
        dialog.setCancelText(getString(R.string.no));
        dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                StatReporter.trackWithLabel("c000_edit_canvas_pop", "1");
                dialog.dismiss();
                ratioFragment.restoreState();
                bgFragment.restoreOriginalBackground();
                exitPanel();
            }

            @Override
            public void onCancel() {
                // Declining only closes the dialog, and the panel stays open with the current
                // edits.
                StatReporter.trackWithLabel("c000_edit_canvas_pop", "2");
                dialog.dismiss();
            }

            @Override
            public void onBack() {

            }
        });
        dialog.show();
    }

    /**
     * Returns early without a fragment manager, leaving selectedTab unchanged. Each child is found
     * by its class-name tag. A child not yet present is added to R.id.sn, a present one is shown,
     * and the other child is hidden only if it was already added.
     */
    private void showTab(int showId) {
        if (getFragmentManager() == null) {
            return;
        }
        selectedTab = showId;
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        if (showId == 1) {
            updateTabSelection(1);
            String ratioTag = ratioFragment.getClass().getName();
            if (getFragmentManager().findFragmentByTag(ratioTag) != null) {
                transaction.show(ratioFragment);
            } else {
                transaction.add(R.id.sn, ratioFragment, ratioTag);
            }
            if (getFragmentManager().findFragmentByTag(bgFragment.getClass().getName()) != null) {
                transaction.hide(bgFragment);
            }
        } else if (showId == 2){
            updateTabSelection(2);
            String bgTag = bgFragment.getClass().getName();
            if (getFragmentManager().findFragmentByTag(bgTag) != null) {
                transaction.show(bgFragment);
            } else {
                transaction.add(R.id.sn, bgFragment, bgTag);
            }
            if (getFragmentManager().findFragmentByTag(ratioFragment.getClass().getName()) != null) {
                transaction.hide(ratioFragment);
            }
        }
        // commitAllowingStateLoss lets the switch run even after the host's state is saved, at the
        // cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
