/*
 * Builds the face features entrance screen. The tab manager from createNavigator supplies the tab
 * fragments; a pager adapter shows them and the TabLayout mirrors the pager. getNavigator() is
 * read only after super.onCreate, and the tab titles are set after setupWithViewPager has created
 * the tabs. The back button just finishes.
 */
package com.video.master.function.joke.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.zalmevik.video.master.R;

/**
 * Entrance of the face features: tabs for beat-sync templates, face jokes and vanish magic; it
 * opens on the face joke tab.
 */
public class FaceJokeEntranceActivity extends BaseFragmentActivity<JokeEntryTabManager> {

    public static void start(Context context) {
        Intent intent = new Intent(context, FaceJokeEntranceActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity, because there is no caller task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected JokeEntryTabManager createNavigator() {
        return new JokeEntryTabManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_joke_entrance);
        findViewById(R.id.joke_entry_back).setOnClickListener(v -> finish());

        ViewPager pager = findViewById(R.id.joke_entry_pager);
        pager.setAdapter(new FunnyFragmentPagerAdapter(getSupportFragmentManager(), getNavigator().getTabFragments()));
        TabLayout tabs = findViewById(R.id.joke_entry_tabs);
        tabs.setupWithViewPager(pager);
        // The titles follow the tab order. The loop stops at the shorter of the two counts, so a
        // pager with fewer tabs leaves titles unused, and any tab past the third keeps the text
        // setupWithViewPager gave it.
        int[] titles = {R.string.joke_entry_tab_stuck, R.string.face_joke_title, R.string.vanish_magic};
        for (int i = 0; i < titles.length && i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
        // Index 1 is the second title, the face joke tab. It is set after setupWithViewPager so
        // the tab strip follows the pager there.
        pager.setCurrentItem(1);
    }
}
