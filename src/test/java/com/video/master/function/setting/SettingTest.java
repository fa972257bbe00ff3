/*
 * Robolectric tests of the settings screen and its sub-screens: the list rows and the screens they
 * open, switching the app language, the debug tools row in debuggable builds, and sending feedback
 * with no mail app. clickAndOpen clicks a view, takes the activity start that Robolectric
 * recorded, checks its target and builds that target so its startup runs too. Some tests change
 * static state, namely the chosen language, the debuggable flag and the debug log switch, which
 * later tests in the same run can see.
 */
package com.video.master.function.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.video.master.application.AppManager;
import com.video.master.application.StoragePaths;
import com.video.master.debug.DebugManager;
import com.video.master.debug.DebugToolsActivity;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.language.LanguageManager;
import com.video.master.language.activity.LanguageSettingActivity;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls on one host see each
     * start in turn. If the click starts nothing, next is null and the getComponent call throws.
     */
    private static Intent clickAndOpen(Activity host, View view, Class<? extends Activity> expected) {
        view.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building the target from the same intent runs its create, start and resume, so a crash
        // on opening fails the test.
        Robolectric.buildActivity(expected, next).setup();
        return next;
    }

    /**
     * Uses an explicit intent built on the application context rather than letting Robolectric
     * make a default one.
     */
    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    /** The settings list shows its rows; language, watermark and feedback open their screens. */
    @Test
    public void settingRowsOpenTheirScreens() {
        SettingActivity setting = openSettings();
        ListView list = setting.findViewById(ResourceIds.setting_item_settings);
        // Three rows: position 1 opens the language screen and position 2 the watermark screen, as
        // the checks below assert.
        assertEquals(3, list.getAdapter().getCount());
        // Rows are obtained from the adapter directly, outside the list's own layout, so the
        // clicks below work only through listeners that the adapter sets on each row view.
        View language = list.getAdapter().getView(1, null, list);
        // English is the language expected before any switch in this test.
        assertEquals("English", ((android.widget.TextView) language.findViewById(R.id.xv)).getText().toString());
        clickAndOpen(setting, language, LanguageSettingActivity.class);
        clickAndOpen(setting, list.getAdapter().getView(2, null, list), WaterPrintSetActivity.class);
        clickAndOpen(setting, setting.findViewById(ResourceIds.setting_item_feedback), FeedbackActivity.class);
        // Without the debuggable flag set, this row is expected to stay hidden.
        assertEquals(View.GONE, setting.findViewById(ResourceIds.setting_item_debug_tools).getVisibility());
    }

    /** Picking a built-in language in the language screen switches the app's strings to it. */
    @Test
    public void languageSwitchChangesTheAppStrings() {
        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.a31);
        list.getAdapter().getView(1, null, list).performClick();   // "Español#es_ES"
        // Runs any work that the language switch posted to the main thread before its result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        LanguageManager languages = AppManager.getInstance().getLanguageHelper();
        assertEquals("es_ES", languages.getCurrentLanguage());
        assertEquals("Español", languages.getCurrentDisplayName());
        // The app's resources (the ones LanguageManager switched; static across tests, so read through it).
        Resources resources = languages.getLanguageResources();
        assertEquals("es", resources.getConfiguration().getLocales().get(0).getLanguage());
        // Checks both the locale and a translated string, so the resources were really switched,
        // not just the stored setting.
        assertEquals("Idioma", resources.getString(R.string.setting_language));
    }

    /** The debug tools row shows only in a debuggable build (DebugManager at start) and opens the tools. */
    @Test
    public void debugToolsOpenOnlyInDebuggableBuilds() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag must be set before init() and before settings open, because the row's
        // visibility is decided from state that exists at that point.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugManager.getInstance().init(app, StoragePaths.logDir);
        SettingActivity setting = openSettings();
        View row = setting.findViewById(ResourceIds.setting_item_debug_tools);
        assertEquals(View.VISIBLE, row.getVisibility());
        clickAndOpen(setting, row, DebugToolsActivity.class);
        com.video.master.utils.logging.DebugLog.enabled = false;   // static: keep other tests quiet
    }

    /** With no mail app on the device, sending feedback keeps the screen and the typed text. */
    @Test
    public void feedbackWithoutAMailAppKeepsTheText() {
        // startActivity now throws for intents that no activity resolves, as on a device without a
        // handler. The screen must survive that without finishing or clearing its text.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app answers mailto
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        android.widget.EditText content = feedback.findViewById(R.id.pv);
        content.setText("The export stops at 50%");
        feedback.findViewById(R.id.pu).performClick();
        assertEquals("The export stops at 50%", content.getText().toString());
        assertFalse(feedback.isFinishing());
    }
}
