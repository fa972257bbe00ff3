/*
 * Builds the settings screen from a SettingAdapter-backed list, a version label and three tappable
 * rows (back, feedback, debug tools), all routed through one onClick that branches on the view id.
 * The adapter is created once in onCreate and refreshed in onResume and on a language change, so
 * the list texts are rebuilt after edits made on other screens. The debug tools row is shown only
 * while DebugLog.enabled is true.
 */
package com.video.master.function.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.base.activity.BaseActivity;
import com.video.master.debug.DebugToolsActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.function.setting.feedback.MailEntryTracker;
import com.video.master.function.setting.list.SettingAdapter;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;
import com.zalmevik.video.master.ResourceIds;

/**
 * Settings screen opened from home's setting icon (request 170): the SettingAdapter list
 * (language, watermark), feedback, the version, and the debug tools in debug builds.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // The adapter must be created here, before onResume or onLanguageChange run, because both
        // call refreshItems on it without a null check.
        adapter = new SettingAdapter(this);
        ListView listView = findViewById(ResourceIds.setting_item_settings);
        listView.setAdapter(adapter);

        ((TextView) findViewById(ResourceIds.setting_version_name)).setText(ApkInfoUtils.getVersionName(this));
        findViewById(ResourceIds.setting_back).setOnClickListener(this);
        findViewById(ResourceIds.setting_item_feedback).setOnClickListener(this);
        View debugTools = findViewById(ResourceIds.setting_item_debug_tools);
        // The click listener is attached either way; while the row is GONE it takes no space and
        // cannot be tapped.
        debugTools.setVisibility(DebugLog.enabled ? View.VISIBLE : View.GONE);
        debugTools.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language and watermark are changed on their own screens; show their new values.
        adapter.refreshItems();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three rows; a view whose id matches none of them is ignored.
        int id = v.getId();
        if (id == ResourceIds.setting_back) {
            finish();
        } else if (id == ResourceIds.setting_item_feedback) {
            // The mail entry is tracked on every tap, before the feedback screen is started.
            MailEntryTracker.trackMailEntry();
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == ResourceIds.setting_item_debug_tools) {
            startActivity(new Intent(this, DebugToolsActivity.class));
        }
    }

    @Override
    protected void onLanguageChange() {
        adapter.refreshItems();
    }
}
