package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.task.R;
import com.telsalia.task.data.TaskRefreshData;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动刷新列表
 */
public class ManageRefreshAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskRefreshData.RefreshBean> refreshData = new ArrayList<>();

    public ManageRefreshAdapter(Context mContext, List<TaskRefreshData.RefreshBean> refreshData) {
        this.mContext = mContext;
        if (refreshData != null) {
            this.refreshData = refreshData;
        }
    }

    public void updateAdapter(List<TaskRefreshData.RefreshBean> refreshData) {
        this.refreshData = refreshData == null ? new ArrayList<TaskRefreshData.RefreshBean>() : refreshData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return refreshData.size();
    }

    @Override
    public Object getItem(int position) {
        return refreshData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manage_refresh, null);
        }
        JSONObject refresh = (JSONObject) JSON.toJSON(refreshData.get(position));
        ((TextView) convertView.findViewById(R.id.refreshTitle)).setText(refresh.getString("title") + "（ID: " + refresh.getString("tid") + "）");
        ((TextView) convertView.findViewById(R.id.refreshInfo)).setText("每" + refresh.getString("interval") + "分钟刷新，剩余" + refresh.getString("times") + "次");
        return convertView;
    }
}
