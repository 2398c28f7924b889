/*
 * Backs a ListView of team members. Each row shows an avatar fetched for the member's account, the
 * member's role and join time. Only ordinary members get a kick action. A click on that action
 * saves the row index in currentPosition and opens a single reused confirm dialog. Confirming
 * posts a kick request built from that saved index, and a success reply removes that row from the
 * list.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.entity.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberVAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so that getCount returns 0 when the constructor gets null. A non-null list is
     * kept by reference, so the removal after a successful kick also changes the caller's list.
     */
    private List<TeamMember> teamMemberData = new ArrayList<>();

    private AlertDialog confirmDialog;
    /**
     * Set when a row's kick action is clicked and read again later, when the dialog is confirmed,
     * to pick the member to send and the row to remove.
     */
    private int currentPosition;

    public GroupMemberVAdapter(Context context, List<TeamMember> list) {
        mContext = context;
        if (list != null) teamMemberData = list;
    }

    /**
     * A null list is ignored and the current rows stay on screen.
     */
    public void updateAdapter(List<TeamMember> list) {
        if (list != null) {
            teamMemberData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return teamMemberData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.vDateline = (TextView) convertView.findViewById(R.id.vDateline);
            holder.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String uid = teamMemberData.get(position).getAccount();
        // Drops the first two characters of the account before using it as the avatar uid, so
        // "ab1234" becomes "1234". Accounts of two characters or fewer are used whole.
        if (uid.length() > 2) uid = uid.substring(2);
        Picasso.with(mContext)
                .load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                .placeholder(R.drawable.empty_avatar)
                .into(holder.toAvatar);
        holder.subject.setText("UID: " + uid);
        // Every branch sets the action box visibility because rows are recycled. A reused row
        // would otherwise keep the kick action it showed for a different member.
        if (teamMemberData.get(position).getType() == TeamMemberType.Owner) {
            holder.message.setText("群主");
            holder.actionBox.setVisibility(View.GONE);
        } else if (teamMemberData.get(position).getType() == TeamMemberType.Manager) {
            holder.message.setText("管理员");
            holder.actionBox.setVisibility(View.GONE);
        } else {
            holder.message.setText("普通成员");
            holder.actionBox.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind so it captures this row's current position.
            holder.actionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPosition = position;
                    showConfirmDialog("确认踢出此成员？");
                }
            });
        }
        // Join time is in milliseconds and is turned into whole seconds before formatting. For
        // example, 1500000000123 becomes "1500000000".
        holder.vDateline.setText(Function.timeFormat("yyyy-MM-dd HH:mm", String.valueOf(teamMemberData.get(position).getJoinTime() / 1000)));
        return convertView;
    }

    // 确认对话框
    private void showConfirmDialog(String title) {
        // The dialog and its button listeners are built only once. The title passed here is
        // applied only on that first build, and later calls reuse the text set then.
        if (confirmDialog == null) {
            View layout = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMemberAction();
                }
            });
            TextView dialogContent = (TextView) layout.findViewById(R.id.dialogContent);
            dialogContent.setText(Html.fromHtml(title));
            // Not cancelable, so only the two buttons close it.
            confirmDialog = new AlertDialog.Builder(mContext).setView(layout).setCancelable(false).create();
        }
        confirmDialog.show();
    }

    // 移除成员
    private void removeMemberAction() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "kick");
        // Reads the row saved at click time, not the row where the dialog opened.
        params.put("tid", teamMemberData.get(currentPosition).getTid());
        params.put("accid", teamMemberData.get(currentPosition).getAccount());
        ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onSuccess(String json) {
                Log.d("tips", "GroupMemberVAdapter: json=" + json);
                MessageEntity message = JSON.parseObject(json, MessageEntity.class);
                if (message != null) {
                    // "login" sends the user to the login screen, and "success" closes the dialog
                    // and removes the row. Any other value leaves the dialog open. The server's
                    // message is shown as a toast in every case where the reply parses.
                    if (message.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    }  else if (message.getMessageval().equals("success")) {
                        confirmDialog.dismiss();
                        teamMemberData.remove(currentPosition);
                        notifyDataSetChanged();
                    }
                    Function.toast(mContext, message.getMessagestr());
                }
            }
            @Override
            public void onFailure(int code) {
                // On failure the dialog stays open and the list is left unchanged.
                ApiError.showError(mContext, code);
            }
        });
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0. Rows are read straight from teamMemberData by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 内联类
    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private LinearLayout actionBox;
    }

}
