/*
 * Shows each TextEditConfig as a row in a RecyclerView. A row's title is a string resource
 * followed by its 1-based position. Its subtitle is the config's text, drawn in the typeface that
 * ShortThemeManager loads for the adapter's theme type. The row whose config is the manager's
 * current text LiveData value gets a distinct background. Taps on the action view and on the rest
 * of the row go to one listener, told apart by a flag.
 */
package com.video.master.function.edit.keytheme.theme.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * 文字主题主题列表Adapter
 */

public class TextThemeListAdapter extends RecyclerView.Adapter<TextThemeListAdapter.TextThemeViewHolder> {

    private List<TextEditConfig> mItems;
    private Context mContext;
    private OnItemClickListener clickListener;
    /**
     * Passed to ShortThemeManager.loadTypeface along with each config's font name and text bean.
     */
    private int themeType;

    public TextThemeListAdapter(int themeType, Context context, List<TextEditConfig> items) {
        mContext = context;
        mItems = items;
        this.themeType = themeType;
    }

    @Override
    public void onBindViewHolder(@NonNull TextThemeViewHolder holder, int position) {
        final TextEditConfig item = mItems.get(position);
        // For example, position 0 shows the title string followed by "1", and position 2 shows it
        // followed by "3".
        String name = mContext.getString(R.string.title) + (position + 1);
        ViewUtils.setText(holder.title, name);
        ViewUtils.setText(holder.subtitle, item.getText());
        holder.subtitle.setTypeface(ShortThemeManager.getInstance().loadTypeface(themeType, item.getFontName(), item.getTextBean()));
        // Compares by reference, so only the exact object held in the LiveData is highlighted. The
        // highlight changes only when a row is rebound.
        if (item == ShortThemeManager.getInstance().getTextLiveData().getValue()){
            holder.background.setBackgroundColor(0xff45464c);
        }else {
            holder.background.setBackgroundColor(0xff232428);
        }
        // isButton is true for the action view and false for the row itself. Taps made before a
        // listener is set are dropped.
        holder.actionView.setOnClickListener(v -> {
            if (clickListener != null){
                clickListener.onItemClick(item, true);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null){
                clickListener.onItemClick(item, false);
            }
        });
    }

    @NonNull
    @Override
    public TextThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.jn, parent, false);
        return new TextThemeViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets their contents.
     */
    class TextThemeViewHolder extends RecyclerView.ViewHolder{

        View background;
        View actionView;
        TextView title;
        TextView subtitle;

        TextThemeViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.a81);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.hn);
            actionView = itemView.findViewById(R.id.lf);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(TextEditConfig config, boolean isButton);
    }
}
