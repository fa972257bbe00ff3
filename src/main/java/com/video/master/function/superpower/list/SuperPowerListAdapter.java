/*
 * Binds super power entries into grid items that show a title, a cover, a selection mark and a
 * download overlay drawn from an integer state. A full bind draws everything, taking the state
 * from SuperPowerBean.resolveState. An Integer payload changes one part only: 1 hides the old
 * selection mark, and 2 to 5 draw progress, finished, failed and waiting. One selected position is
 * kept; a click tells the listener, hides the old mark through payload 1 and then moves the
 * selection.
 */
package com.video.master.function.superpower.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.f.ImageLoader;
import com.video.master.ui.ClickThrottleListener;
import com.video.master.ui.RatioRelativeLayout;
import com.zalmevik.video.master.R;

import java.util.List;

public class SuperPowerListAdapter extends
		RecyclerView.Adapter<SuperPowerListAdapter.SuperItemViewHolder> {

	/**
	 * Used as given, not copied; getItemCount treats null as empty.
	 */
	private List<SuperPowerBean>   items;

	public static class SuperItemViewHolder extends
			RecyclerView.ViewHolder {

		public final RatioRelativeLayout ratioLayout;
		public final TextView titleView;
		public final ImageView coverView;
		public final View selectedMark;
		public final RelativeLayout progressContainer;
		public final TextView progressText;
		public final ProgressBar progressBar;
		public final ImageView stateIcon;
		public final ImageView downloadIcon;
		public final TextView downloadText;
		public final ImageView badgeIcon;
		public SuperItemViewHolder(View view) {
			super(view);

			ratioLayout = (RatioRelativeLayout) view.findViewById(R.id.agp);
			ratioLayout.setRatio(1.3076923F);
			titleView = (TextView) view.findViewById(R.id.agq);
			coverView = (ImageView) view.findViewById(R.id.agn);
			selectedMark = view.findViewById(R.id.agr);
			progressContainer = view.findViewById(R.id.ago);
			progressText = (TextView)view.findViewById(R.id.agj);
			progressBar = (ProgressBar)view.findViewById(R.id.agi);
			stateIcon = (ImageView) view.findViewById(R.id.agg);
			downloadIcon = (ImageView) view.findViewById(R.id.agk);
			downloadText = (TextView)view.findViewById(R.id.agl);
			badgeIcon = (ImageView) view.findViewById(R.id.agh);
		}

		/**
		 * Shows the title and a full bar with the failure icon, and hides the percentage, the
		 * badge and the download hint.
		 */
		private void showFailed(Context context){
			badgeIcon.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.GONE);

			downloadIcon.setVisibility(View.GONE);
			downloadText.setVisibility(View.GONE);

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(100);
			stateIcon.setImageResource(R.drawable.aer);
		}

		/**
		 * Hides the title, badge, icon, bar and percentage, leaving only the download icon and
		 * text inside the overlay.
		 */
		private void showWaiting(Context context){
			badgeIcon.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
			downloadText.setVisibility(View.VISIBLE);
		}

		/**
		 * Changes only the overlay, badge and title. The overlay's children keep their last
		 * visibility, which stays hidden while the container is gone.
		 */
		private void showFinished(){
			progressContainer.setVisibility(View.GONE);
			badgeIcon.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}


		/**
		 * Any value other than -1, 100, -100 and -200 is a percentage: the text shows it floored
		 * at 0, and the bar takes it. Example: 42 shows 42 with the bar at 42. State -1 hides the
		 * container and badge without touching the children.
		 */
		public void bindState(int state, Context context){
			switch (state){
				case -1: //未下载
					progressContainer.setVisibility(View.GONE);
					badgeIcon.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					break;
				case 100://下载完成
					showFinished();
					break;
				case -100://等待下载
					showWaiting(context);
					break;
				case -200://下载失败
					showFailed(context);
					break;
				default:	//下载中
					badgeIcon.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					stateIcon.setVisibility(View.GONE);
					downloadIcon.setVisibility(View.GONE);
					downloadText.setVisibility(View.GONE);
					progressContainer.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					progressText.setText(String.valueOf(Math.max(state, 0)));
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(state);
					break;
			}
		}
	}

	private OnPowerSelectedListener listener;

	/**
	 * Starts at 0, so the first item is marked before any click. setData may replace it without a
	 * range check.
	 */
	private int selectedPosition = 0;
	private Context context;

	public SuperPowerListAdapter(Context context, List<SuperPowerBean> items, OnPowerSelectedListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.selectedPosition = 0;
	}

	@Override
	public SuperItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.e4,
				viewGroup, false);

		return new SuperItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final SuperItemViewHolder holder, final int position) {

		if (!TextUtils.isEmpty(items.get(position).getName())) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(items.get(position).getName());
		} else {
			holder.titleView.setVisibility(View.GONE);
		}

		ImageLoader.loadImage(context, items.get(position).getCoverUrl(),
				R.drawable.aes, holder.coverView);

		if (selectedPosition == position) {
			holder.selectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
		}

		// A new throttled listener is set on every full bind and uses the position captured at
		// bind time; 500 is passed to ClickThrottleListener.
		holder.itemView.setOnClickListener(new ClickThrottleListener(500) {

			@Override
			public void onThrottledClick(View v) {
				// Clicking the item that is already selected does nothing.
				if (selectedPosition != position) {
					// The listener runs before the marks change, and the fragment's handler stores
					// the position and refreshes the detail view.
					listener.onPowerSelected(position, items.get(position));

					holder.selectedMark.setVisibility(View.VISIBLE);

					SuperPowerBean superPower = items.get(position);

					/**
					 * 确保收到下载失败之类的错误处于正确的UI
					 */
					if (SuperPowerBean.resolveState(superPower, superPower.getId()) == -200) {
						if (!superPower.checkDownloaded()) {
							SuperPowerBean.stateMap.put(superPower.getId(), -1);
							superPower.setDownloadState(-1);
							holder.bindState(-1, context);
						}
					}
					// Payload 1 reaches the old selected item and only hides its mark.
					// selectedPosition is updated after this call, so the old index is the one
					// refreshed.
					notifyItemChanged(selectedPosition,1);
					selectedPosition = position;
				}
			}
		});

		//确保收到下载失败之类的错误处于正确的UI
		int state = SuperPowerBean.resolveState(items.get(position), items.get(position).getId());
		holder.bindState(state, context);
	}

	@Override
	public void onBindViewHolder(SuperItemViewHolder holder, int position, List<Object> payloads) {
		// Without payloads, or when the first payload is not an Integer, the full bind runs. Only
		// the first payload is read, so if RecyclerView merged several updates, the later ones are
		// not applied.
		if(payloads.isEmpty()){
			onBindViewHolder(holder, position);
			return;
		}

		Object object = payloads.get(0);
		if(!(object instanceof Integer)){
			onBindViewHolder(holder, position);
		}else {
			int state = ((Integer) object);
			switch (state){
				case 1:
					holder.selectedMark.setVisibility(View.GONE);
					break;
				case 2://正在下载更新

					holder.badgeIcon.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.VISIBLE);
					if (position >= 0 && position < items.size()) {
						SuperPowerBean powerBean = items.get(position);
						if(powerBean != null){
							// Payload 2 redraws from the entry's own field, not from stateMap. A
							// field of 100 gives a full bar with the aev icon rather than the
							// layout of payload 3.
							if(powerBean.getDownloadState() != 100){
								holder.stateIcon.setVisibility(View.GONE);
								holder.downloadIcon.setVisibility(View.GONE);
								holder.downloadText.setVisibility(View.GONE);
								holder.progressContainer.setVisibility(View.VISIBLE);
								holder.progressText.setVisibility(View.VISIBLE);
								holder.progressText.setText(String.valueOf(Math.max(powerBean.getDownloadState(), 0)));
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.progressBar.setProgress(powerBean.getDownloadState());
							}else {
								holder.progressContainer.setVisibility(View.VISIBLE);
								holder.downloadIcon.setVisibility(View.GONE);
								holder.downloadText.setVisibility(View.GONE);
								holder.stateIcon.setVisibility(View.VISIBLE);
								holder.progressText.setVisibility(View.GONE);
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.progressBar.setProgress(100);
								holder.stateIcon.setImageResource(R.drawable.aev);
							}
						}

					}
					break;
				case 3://下载完成
					holder.showFinished();
					break;
				case 4://下载失败
					holder.showFailed(context);
					break;
				case 5://等待下载
					holder.showWaiting(context);
					break;
				// Other Integer payloads leave the item unchanged.
				default:
					break;
			}
		}
	}

	@Override
	public int getItemCount() {
		if (items != null) {
			return items.size();
		}

		return 0;
	}

	public interface OnPowerSelectedListener {
		void onPowerSelected(int position, SuperPowerBean powerBean);
	}

	/**
	 * A null or empty list is ignored and the old items stay. Otherwise the list and selection are
	 * replaced and every item is redrawn.
	 */
	public void setData(List<SuperPowerBean> itemList,int selectPosition){
		if(itemList == null || itemList.isEmpty()){
			return;
		}
		SuperPowerListAdapter.this.items = itemList;
		this.selectedPosition = selectPosition;
		this.notifyDataSetChanged();
	}
}
