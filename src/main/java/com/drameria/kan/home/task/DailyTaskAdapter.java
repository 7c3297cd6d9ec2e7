/*
 * RecyclerView adapter over daily TaskListBean items. Each row inflates item_daily_task, shows the
 * task title and its reward cash as "+cash元", and hands clicks, with that row's bean, to an
 * optional listener.
 */
package com.drameria.kan.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drameria.kan.home.task.entity.TaskEntity;
import com.liquid.box.R;

import java.util.List;

/**
 * Binds the daily tasks: each row shows the task's title and cash reward.
 */
public class DailyTaskAdapter extends RecyclerView.Adapter<DailyTaskAdapter.ViewHolder> {

    private Context context;
    private List<TaskEntity.DataBean.DailyDataBean.TaskListBean> taskList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, TaskEntity.DataBean.DailyDataBean.TaskListBean bean);
    }

    public DailyTaskAdapter(Context context, List<TaskEntity.DataBean.DailyDataBean.TaskListBean> taskList) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show only once the adapter
        // is notified.
        this.taskList = taskList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // If the constructor was given a null context, the parent's context is used from the first
        // inflation on.
        if (context == null) {
            context = viewGroup.getContext();
        }
        // attachToRoot is false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_task, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final TaskEntity.DataBean.DailyDataBean.TaskListBean bean = taskList.get(position);
        viewHolder.titleView.setText(bean.getTitle());
        // The cash is a double printed in Java's default form: 0.3 gives +0.3元 and 1 gives +1.0元.
        viewHolder.rewardView.setText("+" + bean.getReward().getCash() + "元");
        // A new click listener is set on every bind and captures this row's bean, so a recycled
        // view never reports its previous item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener works before or after
                // binding; with none set, clicks do nothing.
                if (listener != null) {
                    listener.onItemClick(v, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return taskList == null ? 0 : taskList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView rewardView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            rewardView = itemView.findViewById(R.id.tv_reward);
        }
    }
}
