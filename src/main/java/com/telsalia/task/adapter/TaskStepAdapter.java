/*
 * Shows the steps entered during step-by-step task posting, one row per step name, each with a
 * remove button that deletes that step from the backing list and redraws. The list is held by
 * reference and returned by getMap, so removals made here are seen by anyone who reads that list
 * later.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.data.TaskStepData;

import java.util.List;

/**
 * 逐步引导填写页面Adapter
 *
 */
public class TaskStepAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size and the constructor does not check it.
     */
    private List<TaskStepData> mapList;
    private Context mContext;

    public TaskStepAdapter(Context mContext, List<TaskStepData> mapList) {
        this.mContext = mContext;
        this.mapList = mapList;
    }

    /**
     * A null list is ignored and the current one is kept.
     */
    public void updateAdapter(List<TaskStepData> mapList) {
        if (mapList != null) {
            this.mapList = mapList;
            notifyDataSetChanged();
        }
    }

    public List<TaskStepData> getMap() {
        return mapList;
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_post_step, null);
            holder.stepTitle = convertView.findViewById(R.id.stepTitle);
            holder.subStep = convertView.findViewById(R.id.subStep);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.stepTitle.setText(mapList.get(position).getStepName());
        holder.subStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the captured position, so later steps move up one place; the redraw
                // then rebinds each remove button to its new position.
                mapList.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class ViewHolder {
        private TextView stepTitle;
        private ImageView subStep;
    }

}
