/*
 * Sets up a two-tab pager, magic paints first and stickers second, with titles and fragments given
 * to the adapter in the same order. After the activity is recreated, the fragment manager already
 * holds restored fragments. onCreate picks those up in place of its fresh instances, so the
 * adapter and onActivityResult work on the fragments actually shown. When a detail page started
 * with REQUEST_CODE reports RESULT_OK, both tabs reload their rows.
 */
package com.video.master.function.materialstore;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.video.master.function.materialstore.adapter.MaterialStorePageAdapter;
import com.zalmevik.video.master.R;

import java.util.Arrays;
import java.util.List;

/**
 * The material store: a magic paint tab and a sticker tab. The store opens on the tab the user
 * came for (user_from 0 magic, 1 sticker).
 */
public class MaterialStoreActivity extends AppCompatActivity {
    /**
     * Intent extra naming the tab to open; read once in onCreate.
     */
    private static final String EXTRA_USER_FROM = "user_from";

    /**
     * Kept after onCreate and exposed through getUserFrom.
     */
    private int userFrom;
    private MaterialMagicFragment magicFragment;
    private MaterialStickerFragment stickerFragment;

    public int getUserFrom() {
        return userFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userFrom = getIntent().getIntExtra(EXTRA_USER_FROM, 0);

        setContentView(R.layout.activity_material_store);
        findViewById(R.id.material_store_back).setOnClickListener(v -> finish());
        TabLayout tabs = findViewById(R.id.material_store_tab);
        ViewPager pager = findViewById(R.id.material_store_viewpager);

        magicFragment = new MaterialMagicFragment();
        stickerFragment = new MaterialStickerFragment();
        // Fresh fragments are replaced by restored ones of the same class, so a recreated activity
        // keeps one instance per tab rather than a detached duplicate.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof MaterialMagicFragment) {
                magicFragment = (MaterialMagicFragment) restored;
            } else if (restored instanceof MaterialStickerFragment) {
                stickerFragment = (MaterialStickerFragment) restored;
            }
        }
        // Index 0 is magic and index 1 sticker in both lists, matching the tab choice below.
        List<String> titles = Arrays.asList(getString(R.string.edit_magic), getString(R.string.subscribe_opp_func_sticker));
        List<Fragment> fragments = Arrays.asList(magicFragment, stickerFragment);
        pager.setAdapter(new MaterialStorePageAdapter(getSupportFragmentManager(), titles, fragments));
        tabs.setupWithViewPager(pager);
        // Only 1 selects the sticker tab, and every other value, including the default 0, opens
        // the magic tab.
        pager.setCurrentItem(userFrom == 1 ? 1 : 0);
    }

    /** Back from a detail page: the visible rows are requested again, since a download may have changed them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result does not say whether the detail page showed a magic paint or a sticker, so
        // both lists are refreshed.
        if (requestCode == MaterialStoreDetailActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            magicFragment.refreshList();
            stickerFragment.refreshList();
        }
    }
}
