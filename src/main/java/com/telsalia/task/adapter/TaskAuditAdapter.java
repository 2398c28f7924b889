package com.telsalia.task.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsalia.task.R;
import com.telsalia.task.data.TaskRewardData;

import java.util.List;

/**
 * 任务审核：每一页是一份提交记录，步骤内容用TaskViewAdapter展示
 */
public class TaskAuditAdapter extends PagerAdapter {

    private Context mContext;
    private List<TaskRewardData> auditData;

    public TaskAuditAdapter(Context mContext, List<TaskRewardData> auditData) {
        this.mContext = mContext;
        this.auditData = auditData;
    }

    @Override
    public int getCount() {
        return auditData == null ? 0 : auditData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pager_task_audit, container, false);
        RecyclerView auditRecycler = (RecyclerView) view.findViewById(R.id.auditRecycler);
        auditRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        auditRecycler.setAdapter(new TaskViewAdapter(mContext, auditData.get(position)));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
