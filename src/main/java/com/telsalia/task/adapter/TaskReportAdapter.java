/*
 * Binds task report records into list rows and picks whose avatar, id and action buttons to show
 * from a mode string ("Reporter", "BeReported" or "all"). Each row shows the title, the report
 * time, a status label coloured by the service code, the report text and image, and either the
 * plea or a plea prompt. Tapping an image opens one shared full-screen popup. The abandon button
 * opens one reused confirm dialog whose positive button sends a cancel request and, on success,
 * removes that row from the list. updateAdapter can swap the list, mode and profile, but the clock
 * used for the overdue hint is read only once, in the constructor.
 */
package com.telsalia.task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.AdminViewActivity;
import com.telsalia.task.activity.PostReportActivity;
import com.telsalia.task.activity.TaskAuditLogActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 任务举报页面Adapter
 *
 */
public class TaskReportAdapter extends BaseAdapter {

    /**
     * Used for inflation, Picasso loads, Toasts and starting activities; the plea button also
     * casts it to Activity and finishes it, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Starts as an empty list so getCount works when the constructor receives null; a list passed
     * in is kept by reference, and a successful cancel removes rows from it directly.
     */
    private List<TaskRewardData> reportData = new ArrayList<>();
    /**
     * May be null; then the uid check fails and every row gets the abandon button instead of
     * re-audit.
     */
    private UserProfileData userProfileData;
    /**
     * Compared with "Reporter", "BeReported" and "all"; any other value takes the non-matching
     * branches, and it must not be null because equals is called on it.
     */
    private String reportType;
    /**
     * Unix seconds captured once in the constructor and not refreshed by updateAdapter, so the
     * overdue check measures against the adapter's creation time.
     */
    private long nowSeconds;
    /**
     * Holds only the most recently formatted report time; each getView call overwrites it.
     */
    private String dataStr;
    /**
     * Built on first use by showConfirmDialog and reused for every later abandon request.
     */
    private AlertDialog confirmDialog;
    // 确认对话框复用，记录当前要放弃的任务位置
    private int confirmPosition;
    /**
     * Content view inflated once together with bigImageWindow; enlargeImage looks up the image
     * inside it on each call.
     */
    private View popupView;
    /**
     * Focusable full-screen popup, created on the first enlargement and reused afterwards.
     */
    private PopupWindow bigImageWindow;

    /**
     * With a null list the empty default list is kept; the current time is recorded here for the
     * two-day hint.
     */
    public TaskReportAdapter(Context mContext, List<TaskRewardData> reportData, UserProfileData userProfileData, String reportType) {
        this.mContext = mContext;
        this.userProfileData = userProfileData;
        this.reportType = reportType;
        if (reportData != null) {
            this.reportData = reportData;
        }
        setCurrentTime();
    }

    /**
     * Profile and mode are always replaced, but the list is swapped and a redraw requested only
     * for a non-null list, so with null the new mode appears only on the next redraw.
     */
    public void updateAdapter(List<TaskRewardData> reportData, UserProfileData userProfileData, String reportType) {
        this.userProfileData = userProfileData;
        this.reportType = reportType;
        if (reportData != null) {
            this.reportData = reportData;
            notifyDataSetChanged();
        }
    }

    private void setCurrentTime() {
        // Dividing milliseconds by 1000 truncates to whole seconds, the same unit as each record's
        // dateline.
        nowSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
    }

    @Override
    public int getCount() {
        return reportData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled through the holder stored as the view tag, so each bind must reset the
        // visibility and listeners that an earlier position may have set.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_report, null);
            holder = new ViewHolder();
            holder.userAvatar  = convertView.findViewById(R.id.userAvatar);
            holder.taskTitle   = convertView.findViewById(R.id.taskTitle);
            holder.username    = convertView.findViewById(R.id.username);
            holder.auditService = convertView.findViewById(R.id.auditService);
            holder.reportTime  = convertView.findViewById(R.id.reportTime);
            holder.reportContent = convertView.findViewById(R.id.reportContent);
            holder.reportPicture = convertView.findViewById(R.id.reportPicture);
            holder.pleaContent = convertView.findViewById(R.id.pleaContent);
            holder.pleaPicture = convertView.findViewById(R.id.pleaPicture);
            holder.taskView    = convertView.findViewById(R.id.taskView);
            holder.taskAudit   = convertView.findViewById(R.id.taskAudit);
            holder.taskPlea    = convertView.findViewById(R.id.taskPlea);
            holder.gmTips      = convertView.findViewById(R.id.gmTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title is shown as "[lid] title".
        holder.taskTitle.setText("[" + reportData.get(position).getLid() + "] " + reportData.get(position).getTitle());

        // 设置时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // dateline is a string of Unix seconds, multiplied by 1000 because Date takes
        // milliseconds, e.g. "1700000000" becomes 1700000000000.
        dataStr = df.format(new Date(Long.valueOf(reportData.get(position).getDateline()) * 1000));
        holder.reportTime.setText("举报时间：" + dataStr);

        // 判断是查看我的举报还是被举报
        if (reportType.equals("Reporter")) {
            // In "Reporter" mode the avatar, shop link and label all use getUid; every other mode
            // uses getRuid instead.
            Picasso.with(mContext)
                    .load("https://api.rewardhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + reportData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.userAvatar);

            // The listener captures the final position and reads the record only when clicked.
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("tid", reportData.get(position).getTid());
                    intent.putExtra("touid", reportData.get(position).getUid());
                    intent.putExtra("subject", reportData.get(position).getTitle());
                    mContext.startActivity(intent);
                }
            });

            holder.username.setText("举报用户：UID" + reportData.get(position).getUid());
        } else {
            Picasso.with(mContext)
                    .load("https://api.rewardhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + reportData.get(position).getRuid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.userAvatar);

            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("tid", reportData.get(position).getTid());
                    intent.putExtra("touid", reportData.get(position).getRuid());
                    intent.putExtra("subject", reportData.get(position).getTitle());
                    mContext.startActivity(intent);
                }
            });

            // Reporter "1" selects the merchant label and any other value the member label; a null
            // reporter would throw.
            if (reportData.get(position).getReporter().equals("1")) {
                holder.username.setText("来自商家：UID" + reportData.get(position).getRuid());
            } else {
                holder.username.setText("来自会员：UID" + reportData.get(position).getRuid());
            }
        }

        // 判断举报进度
        holder.gmTips.setVisibility(View.GONE);
        // Codes 0 and 1 share the waiting label and 2, 3 and 4 each get their own colour and text;
        // any other code leaves whatever text and colour the recycled view already had.
        switch (reportData.get(position).getService()) {
            // 等待评判
            case "0":
            case "1":
                holder.auditService.setTextColor(Color.parseColor("#697d91"));
                holder.auditService.setText("等待评判");
                // Shows the hint once more than two days (172800 seconds) have passed since the
                // report, e.g. now 1000000 minus dateline 800000 is 200000, so it is shown.
                if (nowSeconds - Integer.valueOf(reportData.get(position).getDateline()) > 2 * 24 * 3600) {
                    holder.gmTips.setVisibility(View.VISIBLE);
                } else {
                    holder.gmTips.setVisibility(View.GONE);
                }
                break;
            // 商家获胜
            case "2":
                holder.auditService.setTextColor(Color.parseColor("#4aa54d"));
                holder.auditService.setText("商家胜诉");
                break;
            // 会员获胜
            case "3":
                holder.auditService.setTextColor(Color.parseColor("#ff7f50"));
                holder.auditService.setText("会员胜诉");
                break;
            // 举报无效
            case "4":
                holder.auditService.setTextColor(Color.parseColor("#999999"));
                holder.auditService.setText("举报无效");
                break;
        }

        // 设置举报图片
        if (reportData.get(position).getReportPicture() != null && reportData.get(position).getReportPicture().startsWith("http"))
            Picasso.with(mContext).load(reportData.get(position).getReportPicture()).into(holder.reportPicture);
        else
            Picasso.with(mContext).load("https://files.rewardhub.example/" + reportData.get(position).getReportPicture()).into(holder.reportPicture);

        holder.reportContent.setText("举报内容：" + reportData.get(position).getReportContent());
        // enlargeImage reloads the full image by position and type instead of reusing the
        // thumbnail.
        holder.reportPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enlargeImage(v, position, "report");
            }
        });

        // 判断有没有进行辩诉
        if (reportData.get(position).getPleaContent().isEmpty()) {
            // An empty plea string means no plea has been filed yet: the plea views are hidden and
            // the plea button is shown; a null plea would throw.
            holder.pleaContent.setVisibility(View.GONE);
            holder.pleaPicture.setVisibility(View.GONE);
            holder.taskPlea.setVisibility(View.VISIBLE);
            // 判断是否为被举报方
            if (reportType.equals("BeReported")) {
                // Only the reported side can start a plea, and only while the service code is 0 or
                // 1.
                holder.taskPlea.setText("我要辩诉\n\n不辩诉将判对方获胜");
                holder.taskPlea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportData.get(position).getService().equals("0") || reportData.get(position).getService().equals("1")) {
                            // Opens the plea form with action "plea" and the record's lid, then
                            // finishes the hosting activity.
                            Intent intent = new Intent(mContext, PostReportActivity.class);
                            intent.putExtra("action", "plea");
                            intent.putExtra("lid", reportData.get(position).getLid());
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            Toast.makeText(mContext, "已经评判了，不能再辩诉！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // In other modes the button only shows the waiting text.
                holder.taskPlea.setText("等待辩诉");
            }
        } else {
            // A filed plea replaces the plea button with the plea text and a tappable plea image.
            holder.taskPlea.setVisibility(View.GONE);
            holder.pleaContent.setVisibility(View.VISIBLE);
            holder.pleaContent.setText("辩诉内容：" + reportData.get(position).getPleaContent());
            holder.pleaPicture.setVisibility(View.VISIBLE);
            holder.pleaPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enlargeImage(v, position, "plea");
                }
            });
            // A path starting with "http" is loaded as is; otherwise the value is treated as a
            // relative path and prefixed with the file host base URL, the same rule used for the
            // report image.
            if (reportData.get(position).getPleaPicture() != null && reportData.get(position).getPleaPicture().startsWith("http"))
                Picasso.with(mContext).load(reportData.get(position).getPleaPicture()).into(holder.pleaPicture);
            else
                Picasso.with(mContext).load("https://files.rewardhub.example/" + reportData.get(position).getPleaPicture()).into(holder.pleaPicture);
        }

        // 非全部举报时设置“查看任务”点击事件
        if (!reportType.equals("all")) {
            // Opens the task in "view" mode with its tid and lid; this listener is attached only
            // when the mode is not "all".
            holder.taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AdminViewActivity.class);
                    intent.putExtra("openType", "view");
                    intent.putExtra("tid", reportData.get(position).getTid());
                    intent.putExtra("lid", reportData.get(position).getLid());
                    mContext.startActivity(intent);
                }
            });
        }

        // 判断是否展示审核按钮
        if (reportType.equals("all")) {
            // Rows in "all" mode get no audit or abandon button.
            holder.taskAudit.setVisibility(View.GONE);
        } else {
            holder.taskAudit.setVisibility(View.VISIBLE);
            // 当前用户与对应用户一致时显示重新审核，否则显示放弃任务
            String auditUid;
            // Reporter "1" makes ruid the audit owner; otherwise it is uid.
            if (reportData.get(position).getReporter().equals("1")) {
                auditUid = reportData.get(position).getRuid();
            } else {
                auditUid = reportData.get(position).getUid();
            }
            // When the owner matches the logged-in member uid, the button opens the audit log for
            // the tid; otherwise it offers to abandon the task.
            if (userProfileData != null && auditUid.equals(userProfileData.getVariables().getMember_uid())) {
                holder.taskAudit.setText("重新审核");
                holder.taskAudit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                        intent.putExtra("tid", reportData.get(position).getTid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.taskAudit.setText("放弃任务");
                holder.taskAudit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog(position);
                    }
                });
            }
        }

        return convertView;
    }

    private void showConfirmDialog(final int position) {
        // The position is stored before showing because the positive-button listener is created
        // only once and reads confirmPosition, so it always cancels the row most recently asked
        // about.
        confirmPosition = position;
        // The dialog is not cancelable, so it closes only through the negative button or a
        // successful cancel.
        if (confirmDialog == null) {
            View confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskJoinCancelAction(confirmPosition);
                }
            });
            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            // The shared confirm layout contains a payment tips section, which is hidden for this
            // dialog.
            payTips.setVisibility(View.GONE);
            TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
            dialogContent.setText("确认放弃任务？\n\n放弃任务不受举报惩罚！");
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    /**
     * Sends a cancel request for the row's lid and parses the reply into a MessageEntity. "login"
     * sends the user to login with no Toast. "success" removes the row, redraws and dismisses the
     * dialog. In every case except "login" the server message is shown as a Toast, and any reply
     * other than success leaves the dialog open.
     */
    private void taskJoinCancelAction(final int position) {
        ApiUtils.onRequest(new Request.Builder()
                .url("https://api.rewardhub.example/plugin.php?id=yz_task:index&ac=cancel&mobile=2&lid=" + reportData.get(position).getLid())
                .build(), new ApiUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String responseStr) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(responseStr, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(mContext);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        // Removing by index moves each later row up one place; the redraw rebinds
                        // their listeners to their new positions.
                        reportData.remove(position);
                        notifyDataSetChanged();
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // A network failure leaves the dialog open so the user can try again.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void enlargeImage(View view, final int position, final String type) {
        // The popup and its view are created once and reused for every later enlargement.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // A new dismiss listener is set on each call and replaces the previous one.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });

        // "report" selects the report picture and any other type the plea picture, using the same
        // http-or-relative path rule as the row thumbnails.
        if (type.equals("report")) {
            if (reportData.get(position).getReportPicture() != null && reportData.get(position).getReportPicture().startsWith("http"))
                Picasso.with(mContext).load(reportData.get(position).getReportPicture()).into(bigImage);
            else
                Picasso.with(mContext).load("https://files.rewardhub.example/" + reportData.get(position).getReportPicture()).into(bigImage);
        } else {
            if (reportData.get(position).getPleaPicture() != null && reportData.get(position).getPleaPicture().startsWith("http"))
                Picasso.with(mContext).load(reportData.get(position).getPleaPicture()).into(bigImage);
            else
                Picasso.with(mContext).load("https://files.rewardhub.example/" + reportData.get(position).getPleaPicture()).into(bigImage);
        }

        // Centred in the window that contains the clicked view, with no offset.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById on each bind.
     */
    public class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView username;
        private TextView auditService;
        private TextView reportTime;
        private TextView reportContent;
        private ImageView reportPicture;
        private TextView pleaContent;
        private ImageView pleaPicture;
        private TextView taskView;
        private TextView taskAudit;
        private TextView taskPlea;
        private TextView gmTips;
    }

}
