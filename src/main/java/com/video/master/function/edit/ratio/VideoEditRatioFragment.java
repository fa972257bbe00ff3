/*
 * Ratio panel where the user picks one of four crop ratios or the original ratio, and switches
 * between fit and full scaling. Each choice is sent to the player fragment's scale controller as a
 * (scale type, crop ratio) pair. onCreate takes one snapshot of the controller's state as the
 * baseline for isUnchanged and restoreState. onStart rereads the controller each time the views
 * exist, and updateRatioUi redraws the highlight, the ratio bar and the fit icons from that
 * reading. Clicks lead to selectRatio, the original-ratio branch or the fit/full branches. Each of
 * these updates button colours and fitMode before dispatching.
 */
package com.video.master.function.edit.ratio;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.stats.StatReporter;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.utils.DensityUtils;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.zalmevik.video.master.R;

import java.util.Arrays;
import java.util.List;

public class VideoEditRatioFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private View rootView;
    private View confirmButton;
    private View originalRatioButton;
    private View ratioButton1;
    private View ratioButton2;
    private View ratioButton3;
    private View ratioButton4;
    /**
     * selectedIndex indexes both this list and VideoCropRatio.values(), and onStart sets it from a
     * crop ratio ordinal. The first four entries must therefore stay in the enum's ordinal order.
     */
    private List<View> ratioButtons;
    private View ratioBar;
    private View bottomBar;
    private ImageView fullButton;
    private ImageView fitButton;
    /**
     * Slot 4 is the original-ratio button, and updateRatioUi shows no ratio bar for it.
     */
    private int selectedIndex = 0;
    //true 适应  false 全屏
    private boolean fitMode = true;
    /**
     * initialScaleType and savedScaleType are refreshed from the controller in each onStart. The
     * FromPlayer pair is captured once in onCreate, and isUnchanged compares the two pairs.
     */
    private GPUImageScaleType initialScaleType = GPUImageScaleType.NONE;
    private GPUImageScaleType savedScaleType = GPUImageScaleType.NONE;
    private GPUImageScaleType initialScaleTypeFromPlayer = GPUImageScaleType.NONE;
    private GPUImageScaleType savedScaleTypeFromPlayer = GPUImageScaleType.NONE;
    private int initialRatioIndex = 0;
    /**
     * onCreate also sets this to true and nothing else writes it, so the baseline fit mode is
     * always true.
     */
    private boolean initialFitMode = true;
    /**
     * This is true while the original ratio is in effect and false once a crop ratio is applied.
     * isUnchanged compares it with initialOriginal.
     */
    private boolean ratioChanged = true;
    private boolean initialOriginal = true;

    /**
     * There are three cases. If the current scale type is set, a ratio is active: selectedIndex is
     * highlighted, the bar is shown unless slot 4 is selected, and the fit icons follow that type.
     * If only a saved preview type is set, just the fit icons follow it. If both are NONE, the
     * original ratio is assumed.
     */
    private void updateRatioUi() {
        if (initialScaleType != GPUImageScaleType.NONE) {
            ratioChanged = false;
            // -13486530 is the unselected background and -14447617 the selected one, matching
            // their use in selectRatio and onClick.
            originalRatioButton.setBackgroundColor(-13486530);
            ratioButtons.get(selectedIndex).setBackgroundColor(-14447617);
            if (selectedIndex != 4) {
                ratioBar.setVisibility(View.VISIBLE);
                setBarShifted(true);
            }
            // Any type other than FIT, including FULL, puts the panel in full mode.
            if (initialScaleType == GPUImageScaleType.FIT) {
                fitMode = true;
                fitButton.setImageResource(R.drawable.aae);
                fullButton.setImageResource(R.drawable.aaf);
            } else {
                fitMode = false;
                fitButton.setImageResource(R.drawable.aad);
                fullButton.setImageResource(R.drawable.aag);
            }
        } else if (savedScaleType != GPUImageScaleType.NONE) {
            if (savedScaleType == GPUImageScaleType.FIT) {
                fitMode = true;
                fitButton.setImageResource(R.drawable.aae);
                fullButton.setImageResource(R.drawable.aaf);
            } else {
                fitMode = false;
                fitButton.setImageResource(R.drawable.aad);
                fullButton.setImageResource(R.drawable.aag);
            }
        } else {
            ratioChanged = true;
        }
    }

    /**
     * Binds the views by id and sends every click, including clicks on the root view, to onClick.
     */
    private void initViews() {
        confirmButton = rootView.findViewById(R.id.ry);
        originalRatioButton = rootView.findViewById(R.id.rw);
        ratioButton1 = rootView.findViewById(R.id.ru);
        ratioButton2 = rootView.findViewById(R.id.rv);
        ratioButton3 = rootView.findViewById(R.id.s4);
        ratioButton4 = rootView.findViewById(R.id.s3);
        ratioButtons = Arrays.asList(ratioButton1, ratioButton2, ratioButton3, ratioButton4,
                originalRatioButton  //必须放在最后，用于判断是不是选择了原始比例
        );
        ratioBar = rootView.findViewById(R.id.rx);
        bottomBar = rootView.findViewById(R.id.s1);
        fullButton = rootView.findViewById(R.id.rt);
        fitButton = rootView.findViewById(R.id.rs);
        //添加点击事件
        rootView.setOnClickListener(this);
        originalRatioButton.setOnClickListener(this);
        ratioButton1.setOnClickListener(this);
        ratioButton2.setOnClickListener(this);
        ratioButton3.setOnClickListener(this);
        ratioButton4.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        fitButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    /**
     * The old highlight is cleared using selectedIndex before that index is overwritten. The new
     * ratio is then dispatched with the current fitMode. The report uses index plus one (1 to 4),
     * leaving 5 for the original button in onClick.
     */
    private void selectRatio(int seletetIndex) {
        ratioChanged = false;
        // When a one-key theme is available, the ratio bar is hidden and the bottom bar is not
        // shifted. Otherwise the bar is shown and the bottom bar moves up.
        if (OneKeyThemeDataManager.getInstance().getSelection().isThemeAvailable()) {
            ratioBar.setVisibility(View.INVISIBLE);
            setBarShifted(false);
        } else {
            ratioBar.setVisibility(View.VISIBLE);
            setBarShifted(true);
        }
        // The original button is cleared in every case, because a crop ratio replaces it.
        originalRatioButton.setBackgroundColor(-13486530);
        ratioButtons.get(selectedIndex).setBackgroundColor(-13486530);
        selectedIndex = seletetIndex;
        ratioButtons.get(seletetIndex).setBackgroundColor(-14447617);
        dispatchRatio(new Pair<>(fitMode ? GPUImageScaleType.FIT : GPUImageScaleType.FULL, VideoCropRatio.values()[selectedIndex]));
        EditEventReporter.reportRatioSelected(seletetIndex + 1);
        WowFunctionManager.addUsage(WowFunction.Ratio, true);
    }

    /**
     * Moves bottomBar up by 20 dp, converted to pixels, when true, and back to 0 otherwise.
     */
    private void setBarShifted(boolean isBarShifted) {
        if (isBarShifted) {
            bottomBar.setTranslationY(DensityUtils.dp2px(-20));
        } else {
            bottomBar.setTranslationY(DensityUtils.dp2px(0));
        }
    }

    /**
     * Returns true only if every tracked value still matches its baseline. onClick never updates
     * the two scale-type snapshots, so a fit/full toggle shows up here only through fitMode.
     * Example: opening at ratio index 1 and tapping the third ratio makes selectedIndex 2, which
     * differs from initialRatioIndex 1, so the result is false.
     */
    public boolean isUnchanged() {
        return initialRatioIndex == selectedIndex
                && initialScaleTypeFromPlayer == initialScaleType
                && savedScaleTypeFromPlayer == savedScaleType
                && initialFitMode == fitMode
                && ratioChanged == initialOriginal
                ;
    }

    /**
     * Dispatches twice, first with the current fit mode and then with the preview scale type the
     * panel opened with. The ratio manager therefore ends on that type at the initial ratio.
     */
    public void restoreState() {
        dispatchRatio(new Pair<>(fitMode ? GPUImageScaleType.FIT : GPUImageScaleType.FULL, VideoCropRatio.values()[initialRatioIndex]));
        // This local variable shadows the fitMode field and holds a scale type, not a boolean. The
        // field is changed only afterwards, by updateRatioUi.
        GPUImageScaleType fitMode = savedScaleTypeFromPlayer;
        dispatchRatio(new Pair<>(fitMode, VideoCropRatio.values()[initialRatioIndex]));
        // updateRatioUi redraws from the onStart snapshots, not from the values just dispatched.
        updateRatioUi();
    }

    /**
     * Does nothing when no player fragment is attached, so the choice is simply not applied.
     */
    public void dispatchRatio(Pair<GPUImageScaleType, VideoCropRatio> pair) {
        if (getPlayerFragment() != null) {
            getPlayerFragment().getScaleController().applyScaleSetting(pair);
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm stops looping, pops this panel, shows the top fragment, then reports the
        // controller's final scale type and crop ratio with label "1".
        if (view.equals(confirmButton)) {
            getPlayerFragment().setPlayerLoop(false);
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
            EditEventReporter.reportRatioLeft(new Pair<>(getPlayerFragment().getScaleController().getScaleType(), getPlayerFragment().getScaleController().getCropRatio()), "1");
        } else if (view.equals(originalRatioButton)) {
            // Hides the bar, highlights the original button, dispatches NONE with INS_RECT,
            // reports 5 and removes the Ratio usage that selectRatio adds. selectedIndex is left
            // unchanged, so a later fit/full tap dispatches that stored ratio.
            ratioBar.setVisibility(View.INVISIBLE);
            setBarShifted(false);
            ratioButtons.get(selectedIndex).setBackgroundColor(-13486530);
            originalRatioButton.setBackgroundColor(-14447617);
            dispatchRatio(new Pair<>(GPUImageScaleType.NONE, VideoCropRatio.INS_RECT));
            EditEventReporter.reportRatioSelected(5);
            WowFunctionManager.removeByFunction(WowFunction.Ratio);
            ratioChanged = true;
        } else if (view.equals(ratioButton1)) {
            // indexOf yields 0 to 3 here, from the list order set in initViews.
            selectRatio(ratioButtons.indexOf(ratioButton1));
        } else if (view.equals(ratioButton2)) {
            selectRatio(ratioButtons.indexOf(ratioButton2));
        } else if (view.equals(ratioButton3)) {
            selectRatio(ratioButtons.indexOf(ratioButton3));
        } else if (view.equals(ratioButton4)) {
            selectRatio(ratioButtons.indexOf(ratioButton4));
        } else if (view.equals(fullButton)) {
            // Swaps the icons, stores fitMode and re-dispatches the current ratio. The stat value
            // is 2 for full and 1 for fit.
            fitButton.setImageResource(R.drawable.aad);
            fullButton.setImageResource(R.drawable.aag);
            fitMode = false;
            dispatchRatio(new Pair<>(GPUImageScaleType.FULL, VideoCropRatio.values()[selectedIndex]));
            StatReporter.trackWithValue("c000_edit_ratio_fit", 2);
        } else if (view.equals(fitButton)) {
            fitButton.setImageResource(R.drawable.aae);
            fullButton.setImageResource(R.drawable.aaf);
            fitMode = true;
            dispatchRatio(new Pair<>(GPUImageScaleType.FIT, VideoCropRatio.values()[selectedIndex]));
            StatReporter.trackWithValue("c000_edit_ratio_fit", 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Time tracking for RATIO stops here and restarts in onResume, so it counts only the time
        // the panel is resumed.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.RATIO);
    }


    @Override
    protected boolean popChildBackStack() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the baselines for isUnchanged and restoreState. Without a player fragment, the
        // NONE and 0 defaults stay, which makes initialOriginal true.
        initialFitMode = true;
        if (getPlayerFragment() != null) {
            initialScaleTypeFromPlayer = getPlayerFragment().getScaleController().getScaleType();
            savedScaleTypeFromPlayer = getPlayerFragment().getScaleController().getPreviewScaleType();
            initialRatioIndex = getPlayerFragment().getScaleController().getCropRatio().ordinal();
        }
        initialOriginal = initialScaleTypeFromPlayer == GPUImageScaleType.NONE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.el, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //没有加载好不执行
        if (ratioBar!=null&&ratioButtons != null&&fitButton!=null&&fullButton!=null) {
            // fitMode is reset to true before updateRatioUi, which changes it only when a scale
            // type is stored.
            fitMode = true;
            if (getPlayerFragment() != null) {
                initialScaleType = getPlayerFragment().getScaleController().getScaleType();
                savedScaleType = getPlayerFragment().getScaleController().getPreviewScaleType();
                selectedIndex = getPlayerFragment().getScaleController().getCropRatio().ordinal();
            }
            updateRatioUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.RATIO);
        // Applies the same theme rule as selectRatio again, because updateRatioUi in onStart may
        // have shown the bar.
        if (OneKeyThemeDataManager.getInstance().getSelection().isThemeAvailable()) {
            ratioBar.setVisibility(View.INVISIBLE);
            setBarShifted(false);
        }
    }
}
