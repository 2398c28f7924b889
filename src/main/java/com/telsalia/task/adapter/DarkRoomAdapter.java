/*
 * Lists penalty records, one row per entity. Each row has an avatar fetched by uid, the time, the
 * reason, the punishment and optionally the operator. The uid passed by the caller only decides
 * whether the operator line is shown. updateAdapter replaces both the uid and the list. A null
 * list keeps the old rows, but the uid still changes and no redraw is triggered.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.entity.CrimeEntity;

import java.util.ArrayList;
import java.util.List;

public class DarkRoomAdapter extends BaseAdapter {

    private Context mContext;
    private List<CrimeEntity> crimeListData = new ArrayList<>();
    /**
     * Any nonzero value shows each row's operator id; 0 hides that line.
     */
    private int byUid;

    public DarkRoomAdapter(Context context, List<CrimeEntity> crimeList, int uid) {
        byUid = uid;
        mContext = context;
        if (crimeList != null) {
            crimeListData = crimeList;
        }
    }

    public void updateAdapter(List<CrimeEntity> crimeList, int uid) {
        byUid = uid;
        if (crimeList != null) {
            crimeListData = crimeList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return crimeListData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DarkRoomAdapter.ViewHolder holder;
        if (view == null) {
            holder = new DarkRoomAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_dark_room_log, null);
            holder.item = view.findViewById(R.id.item);
            holder.avatar = view.findViewById(R.id.avatar);
            holder.uid = view.findViewById(R.id.uid);
            holder.time = view.findViewById(R.id.time);
            holder.reason = view.findViewById(R.id.reason);
            holder.action = view.findViewById(R.id.action);
            holder.operator = view.findViewById(R.id.operator);
            view.setTag(holder);
        } else {
            holder = (DarkRoomAdapter.ViewHolder) view.getTag();
        }
        String uri = "https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + crimeListData.get(i).getUid();
        // The placeholder fills the avatar while Picasso loads, so a reused row does not keep the
        // previous user's picture in the meantime.
        Picasso.with(mContext).load(uri).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        holder.uid.setText("用户: ID" + crimeListData.get(i).getUid());
        // The dateline is parsed as HTML, and concatenation turns the resulting Spanned into plain
        // text, so the markup is stripped.
        holder.time.setText("时间: " + Html.fromHtml(crimeListData.get(i).getDateline()));
        // An empty reason is replaced with a default text inside the entity itself, so the record
        // keeps that text after this bind.
        if (crimeListData.get(i).getReason().isEmpty()) crimeListData.get(i).setReason("重大违规");
        holder.reason.setText("违规原因: " + crimeListData.get(i).getReason());
        // A non-empty group expiry is appended in full-width parentheses: action A with expiry E
        // reads A（E）.
        if (crimeListData.get(i).getGroupexpiry() != null && !crimeListData.get(i).getGroupexpiry().isEmpty()) {
            holder.action.setText("处罚结果: " + crimeListData.get(i).getAction() + "（" + crimeListData.get(i).getGroupexpiry() + "）");

        } else {
            holder.action.setText("处罚结果: " + crimeListData.get(i).getAction());
        }
        // Visibility is set in both branches because updateAdapter can change the uid while rows
        // from the earlier setting are reused.
        if (byUid != 0) {
            holder.operator.setVisibility(View.VISIBLE);
            holder.operator.setText("操作人员: 工号" + crimeListData.get(i).getOperatorid());
        } else {
            holder.operator.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolder {
        private TextView uid;
        private TextView time;
        private TextView reason;
        private TextView action;
        private ImageView avatar;
        private LinearLayout item;
        private TextView operator;
    }
}
