/*
 * Shows a list of clock-in reward tiers as cards that all share one progress count held by the
 * adapter. Each card takes its tier's required day count as its title and progress-bar maximum and
 * shows the reward value. Once progress reaches that count, the card swaps its static icon for a
 * looping Lottie reward animation and pulses a guide image; otherwise it shows the icon and stops
 * both. Taps are passed to an optional listener with the card's bean. setProgress only stores the
 * value, so cards already on screen keep showing the old count until they are bound again.
 */
package com.drameria.kan.home.task.card.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.drameria.kan.home.task.entity.TaskEntity;
import com.liquid.box.R;

import java.util.List;

public class CardInAdapter extends RecyclerView.Adapter<CardInAdapter.ViewHolder> {

    /**
     * May be null; onCreateViewHolder then fills it in from the parent view.
     */
    private Context context;
    private List<TaskEntity.DataBean.ClockDataBean.ClockInListBean> clockInList;
    /**
     * One count for the whole list, compared against each tier's clock_in_count.
     */
    private int progress;
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener{
        void onItemClick(View view, TaskEntity.DataBean.ClockDataBean.ClockInListBean clockIn);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CardInAdapter(Context context, List<TaskEntity.DataBean.ClockDataBean.ClockInListBean> clockInList, int progress){
        this.context = context;
        this.clockInList = clockInList;
        this.progress = progress;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (context == null){
            context = viewGroup.getContext();
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_list_item, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView progressText;
        public TextView rewardText;
        public ProgressBar progressBar;
        public LottieAnimationView animationView;
        public ImageView iconView;
        public ImageView guideView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            progressText = itemView.findViewById(R.id.tv_progress);
            rewardText = itemView.findViewById(R.id.tv_reward);
            progressBar = itemView.findViewById(R.id.card_progress);
            animationView = itemView.findViewById(R.id.lottie);
            iconView = itemView.findViewById(R.id.iv_icon);
            guideView = itemView.findViewById(R.id.iv_guide_withdraw);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        TaskEntity.DataBean.ClockDataBean.ClockInListBean clockInBean = clockInList.get(position);
        // A null entry is skipped, so a recycled holder keeps the views from its previous binding.
        if (clockInBean != null){
            // 设置标题
            int clockInCount = clockInBean.getTerm().getClock_in_count();
            viewHolder.titleView.setText(clockInBean.getTerm().getClock_in_count() + "日打卡领钱");
            viewHolder.progressBar.setMax(clockInCount);
            // Only the bar is clamped: progress 9 with a count of 7 gives a full bar at 7, while
            // the text on the next line reads "9/7".
            viewHolder.progressBar.setProgress(progress >= clockInCount ? clockInCount : progress);
            viewHolder.progressText.setText(progress + "/" + clockInCount);
            viewHolder.rewardText.setText(clockInBean.getReward_value() + "元");
            // Reached when progress is at least the count, e.g. 7 of 7.
            if (progress >= clockInBean.getTerm().getClock_in_count()) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.animationView.setVisibility(View.VISIBLE);
                // Loops until cancelAnimation runs in the other branch on a later bind.
                viewHolder.animationView.setRepeatCount(ValueAnimator.INFINITE);
                viewHolder.animationView.setImageAssetsFolder("images_card_reward");
                viewHolder.animationView.setAnimation("data_card_reward.json");
                viewHolder.animationView.playAnimation();
                startScaleAnimation(viewHolder.guideView);
            } else {
                // Both views are reset here because a recycled holder may come from a completed
                // card.
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.animationView.setVisibility(View.GONE);
                viewHolder.animationView.cancelAnimation();
                hideAndStopAnimation(viewHolder.guideView);
            }
            // A new listener is set on each bind, so a click reports this position's bean; the
            // field is read when the click happens, so a listener set after binding still receives
            // it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v,clockInBean);
                    }
                }
            });
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row.
        return clockInList == null ? 0 : clockInList.size();
    }

    /**
     * Pulses the view from 1 to 1.15 and back, 500 ms per cycle, repeating until the row is hidden
     * or bound again (the view's tag holds the running set). bringToFront keeps it drawn above its
     * siblings.
     */
    private void startScaleAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.15f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimatorSet.setDuration(500);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.play(scaleX).with(scaleY);
        view.bringToFront();
        // The set from an earlier bind is kept in the tag and cancelled first, so binding again
        // does not stack a second pulse on the view.
        if (view.getTag() instanceof AnimatorSet) {
            ((AnimatorSet) view.getTag()).cancel();
        }
        view.setTag(scaleAnimatorSet);
        scaleAnimatorSet.start();
    }

    private void hideAndStopAnimation(View view) {
        // A view that is null or not visible is left untouched, tag included.
        if (view != null && view.getVisibility() == View.VISIBLE){
            view.clearAnimation();
            if (view.getTag() instanceof AnimatorSet) {
                ((AnimatorSet) view.getTag()).cancel(); // clearAnimation leaves animators running
            }
            view.setVisibility(View.GONE);
        }
    }
}
