/*
 * Binds a RecyclerView list of one-key theme beans to item views that show a cover, the selection
 * state, badges and download progress, and turns taps into selection, settings or download
 * actions. A full bind sets every view from the bean. Partial binds keyed by the integer payloads
 * 1001 to 1005 refresh only the selection animation, the progress row, a GIF preview, the static
 * cover or the top badge, so callers send those payloads through notifyItemChanged when bean state
 * changes. Selection lives both in each bean's selected flag and in selectedPosition, and the
 * click handler keeps the two in step. Ready themes are selected and reported; themes without
 * music start a download or a theme-list fetch through OneKeyThemeDataManager.
 */
package com.video.master.function.edit.keytheme;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.video.master.ad.view.ThemeRewardHelper;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.FlagsKt;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.keytheme.download.IdHolder;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.resolution.EditShareRangeEvent;
import com.video.master.function.home.HomePageManager;
import com.video.master.subscribe.opp.OppEntrance;
import com.video.master.utils.AnimUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EditThemeListAdapter extends RecyclerView.Adapter<EditThemeListAdapter.ThemeViewHolder> {

    /**
     * Called first on every tap of a row's click area, with the position captured at bind time,
     * before any selection or download logic runs.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called only when the tapped theme has its music ready and is already selected, so a second
     * tap on the current theme opens its settings instead of reselecting it.
     */
    public interface OnThemeActionListener {
        void onOpenSettings(View view, int position, OneKeyThemeDataBean oneKeyThemeDataBean);
    }

    private static final String TAG = "OneKeyThemeDataManager";

    private Context context;
    private List<OneKeyThemeDataBean> themes;
    private EditShareRangeEvent progressEvent;
    private OnItemClickListener itemClickListener;
    private OnThemeActionListener themeActionListener;
    /**
     * Vertical shift used by animateSelection for both the row and its selectedIcon: 6 dp
     * converted to pixels once, when the adapter is built.
     */
    private final int animOffset;
    /**
     * Created lazily on first use and then reused for every report, with only its fields
     * overwritten each time.
     */
    private StatEvent selectEvent;
    private StatEvent settingsEvent;

    /**
     * Index of the row treated as selected. It starts at 0, so the first selection tap clears the
     * selected flag of row 0 and notifies that row, even if no row has been selected yet.
     */
    private int selectedPosition = 0;
    /**
     * Default total frame delay, used until loadGifPreview measures a real GIF and overwrites it
     * with the summed frame delays.
     */
    private int duration = 1610;

    /**
     * The constructor builds the progress event with the default duration as its start index and 0
     * as its end index. It then runs the new-user filter, which may replace the list the caller
     * passed in.
     */
    public EditThemeListAdapter(Context context, List<OneKeyThemeDataBean> themeList) {
        this.context = context;
        animOffset = DensityUtils.dpToPx(context, 6.0F);
        themes = themeList;
        progressEvent = new EditShareRangeEvent();
        progressEvent.setStartIndex(duration);
        progressEvent.setEndIndex(0);

        filterThemeForSubNewUser(themes);
    }

    /**
     * Returns true when the theme's id, as a decimal string, equals one of the '#'-separated
     * entries stored under the today-unlock preference key. For example, a stored value of "12#34"
     * matches theme 34. On a match it also sets the bean's free-today flag, so later binds stop at
     * isFreeToday() and skip the preference read.
     */
    private boolean isTodayUnlock(OneKeyThemeDataBean themeBean) {
        String oldIds = AppManager.getInstance().getPrefStore().getString("key_unlock_premium_theme_today", "");
        String[] idArray = oldIds.split("#");
        if (idArray == null || idArray.length == 0) {
            return false;
        }
        for (String id : idArray) {
            if (id.equals(String.valueOf(themeBean.getThemeId()))) {
                themeBean.setFreeToday(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the theme with id 31856 only when all three conditions hold: the home VIP entry is
     * shown, FlagsKt.isAllowed() returns true, and first launch is not more than 7 days ago. When
     * it filters, it assigns a new list to themes, so the adapter no longer shares the list given
     * to the constructor.
     */
    private void filterThemeForSubNewUser(List<OneKeyThemeDataBean> themes) {
        if (!HomePageManager.INSTANCE.shouldShowHomeVip()) {
            return;
        }

        boolean isBlocked = FlagsKt.isAllowed();
        boolean isFirstLaunchExceed7Days = TimeFormatter.isOverDays(7); // 是否超过7天

        DebugLog.warn(
                "FunctionPrew",
                "是否为默认/ADW自投/ADW非自投/自然用户 ："
                        + isBlocked
                        + ", 距离首次打开时间是否超过7天 ： "
                        + isFirstLaunchExceed7Days);
        if (!isBlocked || isFirstLaunchExceed7Days) {
            DebugLog.warn("FunctionPrew", "不屏蔽tender主题");
            return;
        }

        // The list is copied rather than edited in place, so the caller's list is left untouched.
        List<OneKeyThemeDataBean> finalList = new ArrayList<>();
        for (OneKeyThemeDataBean theme : themes) {
            if (theme.getThemeId() == 31856) {
                continue;
            }
            finalList.add(theme);
        }
        this.themes = finalList;
        DebugLog.warn(
                "FunctionPrew",
                "当前为默认/ADW自投/ADW非自投/自然用户，且安装时间小于1天，屏蔽tender主题");
    }

    /**
     * Caches the item views of layout R.layout.gj once per holder, so binds and payload updates
     * only toggle visibility, text and images.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;        // 封面图
        View lockIcon;
        View selectedIcon;          // 已选中
        View downloadIcon;          // 下载图标
        RelativeLayout progressLayout;
        TextView titleText;
        TextView progressText;
        ProgressBar progressBar;    // 进度条
        TextView lockHint;
        RelativeLayout clickArea;
        View newTag;
        View topBadge;
        View premiumBadge;
        View extraBadge;

        ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.yw);
            lockIcon = itemView.findViewById(R.id.apu);
            selectedIcon = itemView.findViewById(R.id.ej);
            downloadIcon = itemView.findViewById(R.id.yx);
            progressLayout = itemView.findViewById(R.id.a3a);
            titleText = (TextView) itemView.findViewById(R.id.akv);
            progressText = (TextView) itemView.findViewById(R.id.akt);
            progressBar = (ProgressBar) itemView.findViewById(R.id.a87);
            lockHint = (TextView) itemView.findViewById(R.id.aku);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.a3_);
            newTag = itemView.findViewById(R.id.oh);
            topBadge = itemView.findViewById(R.id.of);
            premiumBadge = itemView.findViewById(R.id.oe);
            extraBadge = itemView.findViewById(R.id.og);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public OneKeyThemeDataBean getTheme(int position) {
        return themes.get(position);
    }

    /**
     * The value is "1" when ShortThemeManager already holds the theme and "2" otherwise; the label
     * is the theme name.
     */
    private void reportSetEvent(OneKeyThemeDataBean theme) {
        if (settingsEvent == null) {
            settingsEvent = new StatEvent("c000_edit_theme_set");
        }
        settingsEvent.label = theme.getThemeName();
        settingsEvent.value = ShortThemeManager.getInstance().hasTheme(theme.getThemeId())
                ? "1" : "2";

        StatReporter.report(settingsEvent);
    }

    /**
     * Does nothing for the null placeholder theme. Otherwise it fills the reused select event with
     * the theme name, source "2", and a value that is "1" or "2" depending on whether
     * ShortThemeManager holds the theme, then reports it.
     */
    private void reportSelectEvent(OneKeyThemeDataBean theme) {
        if (theme.isNull()) {
            return;
        }
        if (selectEvent == null) {
            selectEvent = new StatEvent("c000_edit_theme_sel");
        }
        selectEvent.label = theme.getThemeName();
        selectEvent.value = "" + theme.getThemeId();
        selectEvent.source = "2";
        selectEvent.value = ShortThemeManager.getInstance().hasTheme(theme.getThemeId())
                ? "1" : "2";

        StatReporter.report(selectEvent);
    }

    /**
     * Moves a row into or out of its selected look. When immediate is true, every duration and
     * delay is 0, which is how full binds restore state without visible motion. When selected is
     * true, it also stores position in selectedPosition, keeping the index in step with whatever
     * the caller just marked.
     */
    private void animateSelection(int position, ThemeViewHolder holder, boolean selected, boolean isCancel, boolean immediate) {
        final int duration = immediate ? 0 : 200;
        final int iconDuration = immediate ? 0 : 150;
        final int iconDelay = immediate ? 0 : 50;

        if (selected) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            selectedPosition = position;
            // The cancel path for a selected row shows lockIcon and hides selectedIcon, and skips
            // the shift. Full binds of the null placeholder take this path.
            if (isCancel) {
                holder.selectedIcon.setVisibility(View.GONE);
                return;
            }
            // The row moves over the offset pair 0 and -animOffset in 200 ms; the icon follows in
            // 150 ms after a 50 ms delay. selectedIcon becomes visible only when its own animation
            // starts, so it does not appear before the delay ends.
            AnimUtils.translate(holder.itemView, 0, -animOffset, duration, 0, null);
            AnimUtils.translate(holder.selectedIcon, 0, -animOffset, iconDuration, iconDelay, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            holder.lockIcon.setVisibility(View.GONE);
            // For an unselected row, cancel runs the reverse shift with zero duration and hides
            // selectedIcon when that animation ends. This returns the row to its resting place
            // without visible motion.
            if (isCancel) {
                AnimUtils.translate(holder.itemView, -animOffset, 0, 0, 0, null);
                AnimUtils.translate(holder.selectedIcon, -animOffset, 0, 0, 0, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.selectedIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                return;
            }
            // The animated deselect mirrors the selection timing: the row returns in 200 ms and
            // the icon in 150 ms after 50 ms, and the icon is hidden only at the end of its
            // animation.
            AnimUtils.translate(holder.itemView, -animOffset, 0, duration, 0, null);
            AnimUtils.translate(holder.selectedIcon, -animOffset, 0, iconDuration, iconDelay, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.selectedIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            return;
        }
    }

    /**
     * Used by payload 1005 to refresh only the top badge from the bean's isLockForRate flag,
     * without rebinding the row.
     */
    private void updateTopBadge(ThemeViewHolder holder, OneKeyThemeDataBean theme) {
        boolean show = theme.isLockForRate();
        holder.topBadge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the bean's progress only when it is higher than what the bar already shows. For
     * example, a bar at 40 ignores a bean at 30 and accepts a bean at 55. Negative progress, read
     * as not started, leaves the row unchanged. lockHint is hidden once progress passes 0.
     */
    private void updateProgress(ThemeViewHolder holder, OneKeyThemeDataBean theme) {
        if (theme == null) return;
        if (theme.getProgress() < 0) return;
        if (holder.progressBar.getProgress() < theme.getProgress()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);

            holder.progressBar.setProgress(theme.getProgress());
            holder.progressText.setText(theme.getProgress() + "");
            if (theme.getProgress() > 0) {
                holder.lockHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same display as updateProgress but unconditional. startDownload uses it so a fresh download,
     * starting at 0, always shows the progress layout even on a recycled holder whose bar is
     * further along.
     */
    private void showProgress(ThemeViewHolder holder, OneKeyThemeDataBean theme) {
        if (theme == null) return;
        if (theme.getProgress() < 0) return;

        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(theme.getProgress());
        holder.progressText.setText(theme.getProgress() + "");
        if (theme.getProgress() > 0) {
            holder.lockHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        OneKeyThemeDataBean theme = getTheme(position);
        // Each full bind clears the download-failure flag, so a failure shows only until the row
        // is next bound.
        theme.setDownloadFail(false);
        // The null placeholder row gets its own drawable and a visible title, and has every badge,
        // progress and download view hidden. Its selection is restored through the cancel path
        // with no animation.
        if (theme.isNull()) {
            holder.previewImage.setImageResource(R.drawable.agc);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.newTag.setVisibility(View.GONE);
            holder.topBadge.setVisibility(View.GONE);
            holder.premiumBadge.setVisibility(View.GONE);
            holder.extraBadge.setVisibility(View.GONE);

            if (theme.isSelected()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            animateSelection(position, holder, theme.isSelected(), true, true);
        } else {
            holder.previewImage.setImageResource(R.drawable.agd);
            holder.titleText.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.GONE);

            // Theme 31863 hides the new, premium and top badges, and its branch does not set
            // extraBadge.
            boolean isSpecialTheme = theme.getThemeId() == 31863;
            if (isSpecialTheme) {
                holder.newTag.setVisibility(View.GONE);
                holder.premiumBadge.setVisibility(View.GONE);
                holder.topBadge.setVisibility(View.GONE);
            } else {
                // isFreeToday() is checked first so the preference lookup in isTodayUnlock runs
                // only for themes not already flagged. The only difference between the two
                // branches is premiumBadge.
                boolean isPremiumTheme = theme.isFreeToday() || isTodayUnlock(theme);
                if (isPremiumTheme) {
                    holder.newTag.setVisibility(View.GONE);
                    holder.premiumBadge.setVisibility(View.VISIBLE);
                    holder.topBadge.setVisibility(theme.isLockForRate() ? View.VISIBLE : View.GONE);
                } else {
                    holder.newTag.setVisibility(View.GONE);
                    holder.premiumBadge.setVisibility(View.GONE);
                    holder.topBadge.setVisibility(theme.isLockForRate() ? View.VISIBLE : View.GONE);
                }
                holder.extraBadge.setVisibility(View.GONE);
            }

            // An empty cover path skips Glide, leaving the placeholder drawable set just above.
            if (!TextUtils.isEmpty(theme.getCoverPath())) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.agd);
                RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
                bitmapRequestBuilder.load(theme.getCoverPath());
                RequestBuilder<Bitmap> requestBuilder = bitmapRequestBuilder.apply(options);
                requestBuilder.into(holder.previewImage);
            }
            // The download state has three outcomes: music ready hides both the progress layout
            // and the download icon; an active download that should show progress goes through
            // updateProgress; anything else shows the download icon.
            if (theme.isMusicReady()) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                if (theme.isDownloading() && theme.isShowProgress()) {
                    updateProgress(holder, theme);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                }
            }
            animateSelection(position, holder, theme.isSelected(), false, true);
        }

        // The null-theme branch uses the position captured at bind time. The other branch rereads
        // holder.getLayoutPosition(), so it follows the row's current place in the layout.
        holder.clickArea.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
            OneKeyThemeDataBean theme1 = getTheme(position);
            theme1.setDownloadFail(false); // 点击，下载失败标志清除
            if (theme1.isNull()) {
                // While OneKeyThemeDataManager reports an auto download, selection taps are
                // ignored. The item click listener has already been called at this point.
                if (OneKeyThemeDataManager.getInstance().isAutoDownload()) return;
                ThemeRewardHelper.unwatchThemeDownload();
                boolean isSelected = theme1.isSelected();
                DebugLog.info(TAG, "选中主题：null");
                // The old selection is cleared before the new one is set, and its row gets payload
                // 1001 so that row animates back through the partial-bind path instead of a full
                // rebind.
                themes.get(selectedPosition).setSelected(false);
                notifyItemChanged(selectedPosition, 1001);
                selectedPosition = position;
                theme1.setSelected(true);
                holder.progressLayout.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                // The null placeholder selects through animateSelection's cancel path, because
                // isNull() is true here, and removes any theme usage recorded with
                // WowFunctionManager.
                animateSelection(position, holder, true, theme1.isNull(), false);
                WowFunctionManager.removeByFunction(WowFunction.Theme);
                // An IdHolder is posted only when the placeholder was not already selected, so
                // repeated taps on it send no event.
                if (!isSelected) {
                    EventBusHelper.post(new IdHolder(theme1.getThemeId()));
                }
            } else {
                OppEntrance oppEntrance = OppEntrance.UNKNOWN;
                OneKeyThemeDataBean itemTheme = getTheme(holder.getLayoutPosition());
                if (itemTheme.isMusicReady()) {
                    int layoutPosition = holder.getLayoutPosition();
                    DebugLog.info(TAG, "第" + layoutPosition + "主题音乐数据存在");
                    // Once music is ready, the download flags are cleared so later binds and
                    // payload 1002 hide the progress row.
                    itemTheme.setDownloading(false);
                    itemTheme.setShowProgress(false);
                    ThemeRewardHelper.unwatchThemeDownload();
                    if (!itemTheme.isSelected()) {
                        if (OneKeyThemeDataManager.getInstance().isAutoDownload()) return;
                        DebugLog.info(TAG, "选中主题：" + itemTheme.getThemeId() + ",music:" + itemTheme.getMusicId());
                        themes.get(selectedPosition).setSelected(false);
                        notifyItemChanged(selectedPosition, 1001);
                        selectedPosition = layoutPosition;
                        itemTheme.setSelected(true);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        animateSelection(layoutPosition, holder, true, itemTheme.isNull(), false);

                        // Usage is recorded by tier: a pro theme not flagged free today counts as
                        // VIP usage; a non-pro theme counts as normal usage; any other case
                        // removes the theme usage.
                        if (itemTheme.isPro() && !theme.isFreeToday() && oppEntrance != OppEntrance.THEME_REWARD_PREVIEW) {
                            // 付费主题且不是免费解锁的
                            WowFunctionManager.addVipUsage(itemTheme.getFunction(), true);
                        } else if (!itemTheme.isPro() && !itemTheme.isNull()) {
                            // 普通主题
                            WowFunctionManager.addUsage(itemTheme.getFunction(), true);
                        } else {
                            WowFunctionManager.removeByFunction(WowFunction.Theme);
                        }

                        reportSelectEvent(itemTheme);
                        EventBusHelper.post(new IdHolder(itemTheme.getThemeId()));
                    } else {
                        // A tap on the theme that is already selected goes to the settings
                        // listener and reports the settings stat. When no settings listener is
                        // set, nothing happens.
                        DebugLog.info(TAG, "已被选中，跳转设置页");
                        if (themeActionListener != null) {
                            reportSetEvent(itemTheme);
                            themeActionListener.onOpenSettings(v, layoutPosition, itemTheme);
                        }
                    }
                } else {
                    DebugLog.info(TAG, "选中主题：" + itemTheme.getThemeId() + ",没有数据");
                    DebugLog.info(TAG, "切换主题item到进度条状态");
                    // Setting showProgress before the download starts means the next bind or
                    // payload 1002 draws this row with a progress bar.
                    itemTheme.setShowProgress(true);

                    MusicDataManager.getInstance().fetchCategories(false);
                    DebugLog.info(TAG, holder.getAdapterPosition() + "主题尚未开始下载");
                    if (oppEntrance == OppEntrance.THEME_REWARD_PREVIEW) {
                        ThemeRewardHelper.watchThemeDownload(itemTheme, context);
                    } else {
                        ThemeRewardHelper.unwatchThemeDownload();
                    }
                    // A download can start only when the bean already has both a music name and a
                    // music id. Otherwise the theme list has to be fetched first.
                    if (!TextUtils.isEmpty(itemTheme.getMusicName()) && !TextUtils.isEmpty(itemTheme.getMusicId())) {
                        DebugLog.info(TAG, "主题列表信息已获取");
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            DebugLog.info(TAG, "开始下载");
                            startDownload(holder, itemTheme);
                        } else {
                            DebugLog.info(TAG, "没有网络，弹出无网提示");
                            ToastUtils.showToastResId(WowApplication.getApp(), R.string.network_unavailable);
                            // Without a network connection the flags are cleared so the row falls
                            // back to the download icon on its next bind.
                            itemTheme.setDownloading(false);
                            itemTheme.setShowProgress(false);
                        }
                    } else if (NetworkUtils.isNetworkAvailable(context)) {
                        DebugLog.info(TAG, "主题列表信息未获取，将对应item起换到进度条状态，开始获取主题列表信息");
                        // After the theme-list fetch is requested, the row is not redrawn here.
                        // The bean is marked downloading at progress 0 with showProgress, so its
                        // next bind or payload 1002 shows the progress bar.
                        OneKeyThemeDataManager.getInstance().fetchThemeList(true);
                        itemTheme.setDownloading(true);
                        itemTheme.setProgress(0);
                        itemTheme.setShowProgress(true);
                    } else {
                        DebugLog.info(TAG, "没有网络，弹出无网提示");
                        ToastUtils.showToastResId(WowApplication.getApp(), R.string.network_unavailable);
                        itemTheme.setDownloading(false);
                        itemTheme.setShowProgress(false);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position, List<Object> payloads) {
        // The bean is read before the payload check because every partial-update branch needs it.
        OneKeyThemeDataBean theme = themes.get(position);
        // 更新主题
        if (payloads.isEmpty()) {
            // An empty payload list means a plain notifyItemChanged, so the full bind runs.
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read; any further payloads in the same batch are ignored.
            final Object payloadObject = payloads.get(0);
            // 更新状态
            if (payloadObject instanceof Integer) {
                int status = (Integer) payloadObject;
                // Payload 1001 replays the selection animation with timing. Rows that are no
                // longer selected also hide their progress layout and download icon.
                if (status == 1001) {
                    animateSelection(position, holder, theme.isSelected(), theme.isNull(), false);
                    if (!theme.isSelected()) {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                    }
                } else if (status == 1002) {
                    // Payload 1002 advances the bar through updateProgress while a visible
                    // download runs. Otherwise it hides the progress row and shows the download
                    // icon only if the music is not yet ready.
                    if (theme.isShowProgress() && theme.isDownloading()) {
                        updateProgress(holder, theme);
                    } else {
                        DebugLog.info(TAG, "NOTI_STATE_PROGRESS:hide,position=" + position);
                        holder.progressLayout.setVisibility(View.GONE);
                        if (theme.isMusicReady()) {
                            holder.downloadIcon.setVisibility(View.GONE);
                        } else {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (status == 1003) {
                    loadGifPreview(position, holder, theme);
                } else if (status == 1004) {
                    // Payload 1004 reloads the static cover for every row except position 0.
                    if (position > 0) {   // 跳过首项
                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.agd);
                        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context).asBitmap();
                        bitmapRequestBuilder.load(theme.getCoverPath());
                        RequestBuilder<Bitmap> requestBuilder = bitmapRequestBuilder.apply(options);
                        requestBuilder.into(holder.previewImage);
                    }
                } else if (status == 1005) {
                    updateTopBadge(holder, theme);
                }
            }
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gj, parent, false);
        return new ThemeViewHolder(view);
    }

    private void startDownload(ThemeViewHolder holder, OneKeyThemeDataBean theme) {
        // A negative progress is raised to 0 so showProgress does not return early. lockHint is
        // shown only when this call starts the download, not when a download is already running.
        if (theme.getProgress() < 0) theme.setProgress(0);
        showProgress(holder, theme);
        if (!theme.isDownloading()) {
            holder.lockHint.setVisibility(View.VISIBLE);
        }
        theme.setDownloading(true);
        // The flag is set before the download request, so taps and binds during the download see
        // the row as downloading.
        OneKeyThemeDataManager.getInstance().downloadTheme(theme, true);
    }

    /**
     * Loads the cover path as an animated GIF with data-level disk caching. When it is ready, it
     * stores the GIF's total frame delay and posts it on the event bus.
     */
    private void loadGifPreview(int position, ThemeViewHolder holder, OneKeyThemeDataBean theme) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.agd);
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        RequestBuilder<GifDrawable> gifBuilder = Glide.with(context).asGif();
        gifBuilder.load(theme.getCoverPath());
        RequestBuilder<GifDrawable> requestBuilder = gifBuilder.apply(options);
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model,
                                           Target<GifDrawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // Reads Glide's private fields by reflection, from the GifState to its frameLoader
                // and then to that loader's gifDecoder, because the per-frame delays are only
                // reachable through the decoder. It sums getDelay for each frame; for example,
                // frames of 100, 100 and 200 ms give 400.
                int duration = 0;
                try {
                    Class<?> wrapperClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                    Field frameLoaderField = wrapperClass.getDeclaredField("frameLoader");
                    frameLoaderField.setAccessible(true);

                    Object frameLoader = frameLoaderField.get((resource.getConstantState()));
                    Class<?> frameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                    Field gifDecoderField = frameLoaderClass.getDeclaredField("gifDecoder");
                    gifDecoderField.setAccessible(true);
                    GifDecoder gifDecoder = (GifDecoder) gifDecoderField.get(frameLoader);
                    final int frameCount = resource.getFrameCount();
                    for (int i = 0; i < frameCount; i++) {
                        duration += gifDecoder.getDelay(i);
                    }
                    // The field is updated only when the whole sum finishes. If a reflection step
                    // throws one of the caught exceptions, the field keeps its previous value
                    // while the posted event carries 0.
                    EditThemeListAdapter.this.duration = duration;

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                // The GIF is set to play once. The event then carries the measured total as its
                // start index and this row's position as its end index.
                resource.setLoopCount(1);
                progressEvent.setStartIndex(duration);
                progressEvent.setEndIndex(position);
                EventBusHelper.post(progressEvent);
                // Returning false lets Glide still place the GIF into the image view after this
                // listener runs.
                return false;
            }
        });
        requestBuilder.into(holder.previewImage);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setThemeActionListener(OnThemeActionListener listener) {
        this.themeActionListener = listener;
    }
}
