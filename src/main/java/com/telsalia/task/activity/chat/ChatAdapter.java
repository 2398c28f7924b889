/*
 * Renders a list of instant-messaging messages as chat rows and reacts to taps on them. getView
 * reuses one row layout through ViewHolder, resets every view it toggles, then styles the row by
 * direction (incoming on the left, own on the right) and by type: image thumbnails, audio clips,
 * text styled by a remote-extension "tips" value, and team notifications turned into readable
 * sentences. Taps lead to enlargeImage, which reuses one full-screen PopupWindow and downloads the
 * original image when needed; to playAudio, which keeps one AudioPlayer and one animating voice
 * icon in the shared fields mAnimView and mAnimPosition; or to showPackageDialog and a task
 * screen. The Context must be a ChatActivity, because it is cast to ChatActivity for actions and
 * to Activity for permission requests.
 */
package com.telsalia.task.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.base.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null; the
     * constructor and updateAdapter store the caller's list by reference, so later changes to that
     * list show up on the next redraw.
     */
    private List<IMMessage> msgListData = new ArrayList<>();
    /**
     * Voice icon view that is currently animating, or null when no clip has been tapped; the tap
     * handler and playAudio both read it.
     */
    private View mAnimView;
    /**
     * List position of the message whose icon is in mAnimView; its direction decides which static
     * image the icon gets back when another clip is tapped.
     */
    private int mAnimPosition;
    /**
     * Last player started by playAudio; it is stopped before a new one starts, so at most one clip
     * plays through this adapter.
     */
    private AudioPlayer mPlayer;

    /**
     * Layout of the enlarged-image popup, inflated once together with bigImageWindow and reused on
     * every later tap.
     */
    private View popupView;
    private PopupWindow bigImageWindow;
    /**
     * Package dialog and its content view are built on first use by showPackageDialog and then
     * refilled for each message.
     */
    private AlertDialog packageDialog;
    private View packageDialogView;

    public ChatAdapter(Context context, List<IMMessage> msgListData) {
        mContext = context;
        // A null list keeps the empty default instead of leaving the field null.
        if (msgListData != null) {
            this.msgListData = msgListData;
        }
    }

    public void updateAdapter(List<IMMessage> list) {
        // A null list is ignored and leaves the current data and rows unchanged; otherwise the
        // list is swapped and the rows are redrawn.
        if (list != null) {
            this.msgListData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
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

        View row;
        ViewHolder holder;

        // Child views are looked up only when a new row is inflated; a recycled convertView
        // carries its ViewHolder in its tag, so the binding below must reset every view it may
        // have changed for an earlier message.
        if (convertView == null) {

            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, null);
            holder = new ViewHolder();

            holder.msgTime = (TextView) row.findViewById(R.id.msgTime);
            holder.nickname = (TextView) row.findViewById(R.id.nickname);
            holder.friendAvatar = (ImageView) row.findViewById(R.id.friendAvatar);
            holder.mineAvatar = (ImageView) row.findViewById(R.id.mineAvatar);
            holder.triangleLeft = (ImageView) row.findViewById(R.id.triangleLeft);
            holder.triangleRight = (ImageView) row.findViewById(R.id.triangleRight);
            holder.chatBox = (LinearLayout) row.findViewById(R.id.chatBox);
            holder.picBox = (ImageView) row.findViewById(R.id.picBox);
            holder.msgBox = (LinearLayout) row.findViewById(R.id.msgBox);
            holder.msgBackground = (LinearLayout) row.findViewById(R.id.msgBackground);
            holder.msgIcon = (ImageView) row.findViewById(R.id.msgIcon);
            holder.voiIcon = (ImageView) row.findViewById(R.id.voiIcon);
            holder.msgText = (TextView) row.findViewById(R.id.msgText);
            holder.msgTips = (TextView) row.findViewById(R.id.msgTips);
            holder.msgRead = (TextView) row.findViewById(R.id.msgRead);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // 以6小时为间隔，显示消息的时间
        holder.msgTime.setVisibility(View.GONE);
        // The gap is measured only against the previous message: 60*60*6*1000 = 21,600,000 ms, so
        // messages at 10:00 and 16:01 show a stamp on the second row, while position 0 never shows
        // one.
        if (position > 0 && (msgListData.get(position).getTime() - msgListData.get(position - 1).getTime() > 60 * 60 * 6 * 1000)) {
            // A new formatter is built per row with the device locale, giving month-day and
            // 24-hour time such as "03-07 16:01".
            String msgTime = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(msgListData.get(position).getTime()));
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(msgTime);
        }

        // 群聊显示发送者昵称
        if (msgListData.get(position).getSessionType() == SessionTypeEnum.Team) {
            holder.nickname.setVisibility(View.VISIBLE);
            holder.nickname.setText(msgListData.get(position).getFromNick());
        }

        // Puts the plain text-bubble state back in place, because a recycled row may still show an
        // image, audio, tip or read-receipt layout from another message.
        holder.friendAvatar.setVisibility(View.GONE);
        holder.mineAvatar.setVisibility(View.GONE);
        holder.picBox.setVisibility(View.GONE);
        holder.msgBox.setVisibility(View.VISIBLE);
        holder.msgTips.setVisibility(View.GONE);
        holder.msgIcon.setVisibility(View.GONE);
        holder.voiIcon.setVisibility(View.GONE);
        holder.msgText.setTextColor(Color.parseColor("#333333"));
        holder.msgText.setMinWidth(0);
        holder.msgRead.setVisibility(View.GONE);

        // The paint belongs to msgText, so fake bold must be turned off here after an audio row
        // turned it on.
        TextPaint textPaint = holder.msgText.getPaint();
        textPaint.setFakeBoldText(false);

        // uid取自fromAccount去掉前2位
        final String finalUid;
        // The uid is the account with its first two characters removed, e.g. "ab1024" gives
        // "1024"; an account of two characters or fewer is used whole.
        String fromAccount = msgListData.get(position).getFromAccount();
        if (fromAccount.length() > 2) fromAccount = fromAccount.substring(2);
        finalUid = fromAccount;

        // 消息来自好友
        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {

            // 消息已确认
            msgListData.get(position).setMsgAck();

            holder.friendAvatar.setVisibility(View.VISIBLE);
            // Tapping an incoming avatar passes the trimmed uid to ChatActivity.openUserShop; the
            // final copy exists so the listener can capture it.
            holder.friendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) mContext).openUserShop(finalUid);
                }
            });
            // The avatar address ends with the trimmed uid; the placeholder stays until Picasso
            // finishes loading into the avatar view.
            Picasso.with(mContext).load("https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + fromAccount)
                    .placeholder(R.drawable.empty_avatar).into(holder.friendAvatar);
            // Incoming rows align the nickname and bubble to the left with a white bubble and a
            // left pointer.
            holder.nickname.setGravity(Gravity.LEFT);
            holder.chatBox.setGravity(Gravity.LEFT);
            holder.triangleRight.setVisibility(View.GONE);
            holder.triangleLeft.setVisibility(View.VISIBLE);
            holder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            holder.msgBackground.setBackgroundResource(R.drawable.white_radius3);
        }

        // 消息来自自己
        else {
            holder.mineAvatar.setVisibility(View.VISIBLE);
            // Own rows load the same avatar address into the right-hand avatar, align right and
            // use the chat-item bubble with a right pointer.
            Picasso.with(mContext).load("https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + fromAccount)
                    .placeholder(R.drawable.empty_avatar).into(holder.mineAvatar);
            holder.nickname.setGravity(Gravity.RIGHT);
            holder.chatBox.setGravity(Gravity.RIGHT);
            holder.triangleLeft.setVisibility(View.GONE);
            holder.triangleRight.setVisibility(View.VISIBLE);
            holder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right);
            holder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);

            // 群聊不显示已读/未读
            if (msgListData.get(position).getSessionType() == SessionTypeEnum.P2P)
                holder.msgRead.setVisibility(View.VISIBLE);
        }

        // 图片消息
        if (msgListData.get(position).getMsgType() == MsgTypeEnum.image) {
            holder.msgBox.setVisibility(View.GONE);
            holder.picBox.setVisibility(View.VISIBLE);
            // The cast assumes every image message carries an ImageAttachment; only the thumbnail
            // is shown in the row.
            Picasso.with(mContext).load(((ImageAttachment) msgListData.get(position).getAttachment()).getThumbUrl()).into(holder.picBox);

            // 下载大图
            preDownloadAttach(msgListData.get(position));

            // 放大图像
            holder.picBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 23 and later the storage permission is checked at tap time; when it
                    // is missing, request code 101 is sent and the image stays closed, so the user
                    // must tap again after granting.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 读取SD卡权限
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            enlargeImage(v, msgListData.get(position));
                        } else
                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else enlargeImage(v, msgListData.get(position));
                }
            });
        }

        // 语音消息
        else if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio) {

            // Audio rows show the duration in bold next to the voice icon, using gray text on
            // white for incoming clips and blue text for own clips.
            textPaint.setFakeBoldText(true);
            holder.msgIcon.setVisibility(View.GONE);
            holder.voiIcon.setVisibility(View.VISIBLE);
            if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                holder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_left3);
                holder.msgBackground.setBackgroundResource(R.drawable.white_radius3);
                holder.msgText.setTextColor(Color.parseColor("#a2a2a2"));
            } else {
                holder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_right3);
                holder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
                holder.msgText.setTextColor(Color.parseColor("#4385bf"));
            }

            // The duration is in milliseconds; float division and one decimal place turn 3200 into
            // "3.2 ''", and Locale.CHINA keeps a dot as the decimal separator.
            float duration = ((AudioAttachment) msgListData.get(position).getAttachment()).getDuration();
            String sec = String.format(Locale.CHINA, "%.1f", duration / 1000) + " ''";
            holder.msgText.setText(sec);
            // Audio labels are not selectable, so a tap reaches the bubble's click listener and
            // starts playback.
            holder.msgText.setTextIsSelectable(false);

        } else {
            // 非语音消息，可长按复制文字内容
            holder.msgText.setTextIsSelectable(true);
            // Multi-line is set back here because a recycled packet row may have been set to a
            // single line.
            holder.msgText.setSingleLine(false);

            // 支持替换私有消息类型（目前支持任务和领取信息）
            Map<String, Object> map = msgListData.get(position).getRemoteExtension();
            if (map != null && map.get("tips") != null) {
                if (String.valueOf(map.get("tips")).equals("packet") || String.valueOf(map.get("tips")).equals("task")) {

                    // 取消语音显示，显示任务信息区域
                    holder.voiIcon.setVisibility(View.GONE);
                    holder.msgIcon.setVisibility(View.VISIBLE);
                    holder.msgTips.setVisibility(View.VISIBLE);
                    // Tip bubbles get a minimum width of 150 dp converted to pixels, so short
                    // labels still fill the card; the read receipt is hidden for them.
                    holder.msgText.setMinWidth(Function.dpToPx(mContext, 150));
                    holder.msgText.setTextIsSelectable(false);
                    holder.msgRead.setVisibility(View.GONE);

                    // Packet rows use a yellow top-rounded bubble with white single-line text in
                    // both directions, and the pointer image matches that color.
                    if (String.valueOf(map.get("tips")).equals("packet")) {
                        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                            holder.triangleLeft.setImageResource(R.drawable.triangle_left);
                            holder.msgBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
                        } else {
                            holder.triangleRight.setImageResource(R.drawable.triangle_right);
                            holder.msgBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
                        }
                        holder.msgText.setTextColor(Color.parseColor("#ffffff"));
                        holder.msgText.setSingleLine(true);
                    } else {
                        if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                            holder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
                            holder.msgBackground.setBackgroundResource(R.drawable.white_radius_top5);
                        } else {
                            holder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right_white);
                            holder.msgBackground.setBackgroundResource(R.drawable.white_radius_top5);
                        }
                        // Task rows put the map's "icon" value where the avatar address takes a
                        // uid, and the footer shows the map's "tid" value.
                        Picasso.with(mContext).load("https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + map.get("icon"))
                                .placeholder(R.drawable.empty_avatar).into(holder.msgIcon);
                        holder.msgTips.setBackgroundResource(R.drawable.gray_radius_bottom5);
                        holder.msgTips.setText("任务ID: " + map.get("tid"));
                    }
                } else if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                    // 将消息文字颜色调整为白色
                    holder.msgText.setTextColor(Color.parseColor("#ffffff"));

                    // 根据不同的消息类型，显示不同的颜色背景
                    switch (String.valueOf(map.get("tips"))) {
                        // 被举报的任务
                        case "report":
                            // Only incoming bubbles are recolored here: "report" gets red, "audit"
                            // and "submit" get gray, and any other value keeps the direction's
                            // background with the white text set above.
                            holder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_red);
                            holder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_red);
                            break;
                        // 审核/提交的任务
                        case "audit":
                        case "submit":
                            holder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_gray);
                            holder.msgBackground.setBackgroundResource(R.drawable.gray_radius3);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Cleared first so a recycled row shows no old text when the message is neither text
            // nor notification, or when text content is null.
            holder.msgText.setText("");
            // 普通文本消息
            if (msgListData.get(position).getMsgType() == MsgTypeEnum.text) {
                // The content is parsed as HTML, so markup in the message renders as styled text
                // instead of raw tags.
                if (msgListData.get(position).getContent() != null)
                    holder.msgText.setText(Html.fromHtml(msgListData.get(position).getContent()));
            }

            // 群通知消息
            else if (msgListData.get(position).getMsgType() == MsgTypeEnum.notification) {
                // The default actor is "会员" plus the trimmed uid, replaced by the sender's
                // nickname when one is set; for example account "ab77" with no nickname gives
                // "会员77 退出群聊" on LeaveTeam.
                String content = "会员" + fromAccount;
                if (msgListData.get(position).getFromNick() != null && !msgListData.get(position).getFromNick().isEmpty())
                    content = msgListData.get(position).getFromNick();

                // The notification type decides the sentence; dismissal replaces the actor
                // entirely, while leaving and accepting an invite append to it.
                NotificationType type = ((NotificationAttachment) msgListData.get(position).getAttachment()).getType();
                if (type == NotificationType.DismissTeam) {
                    content = "该群已被解散";
                } else if (type == NotificationType.LeaveTeam) {
                    content += " 退出群聊";
                } else if (type == NotificationType.AcceptInvite) {
                    content += " 接受了入群邀请";
                } else if (type == NotificationType.UpdateTeam) {
                    // Team updates are described by their fields: a change to AllMute reports
                    // muting turned on or off, and any other field change gives a generic
                    // team-info sentence.
                    Map<TeamFieldEnum, Object> field = ((UpdateTeamAttachment) msgListData.get(position).getAttachment()).getUpdatedFields();
                    if (field.containsKey(TeamFieldEnum.AllMute)) {
                        // 全体禁言状态变更
                        if (field.get(TeamFieldEnum.AllMute) == TeamAllMuteModeEnum.Cancel) {
                            content = "管理取消了全体禁言";
                        } else {
                            content = "管理开启了全体禁言";
                        }
                    } else {
                        content = "管理更新了群资料";
                    }
                } else {

                    // Every remaining notification type is handled as a member change and cast to
                    // MemberChangeAttachment; only the first target is named, with its first two
                    // characters removed like the sender's.
                    List<String> target = ((MemberChangeAttachment) msgListData.get(position).getAttachment()).getTargets();
                    String targetUid = null;

                    if (target != null && target.size() > 0) {
                        targetUid = target.get(0);
                        // uid取自账号去掉前2位
                        if (targetUid.length() > 2) targetUid = targetUid.substring(2);
                    }

                    // Each case falls back to a sentence without a uid when there is no target;
                    // any type not matched below keeps the sender-based default text.
                    if (type == NotificationType.PassTeamApply) {
                        if (targetUid != null && !targetUid.isEmpty())
                            content = "会员" + targetUid + " 加入群聊";
                        else content = "会员 加入群聊";
                    } else if (type == NotificationType.KickMember) {
                        if (targetUid != null && !targetUid.isEmpty())
                            content = "会员" + targetUid + " 被踢出群";
                        else
                            content = "会员 被踢出群";
                    } else if (type == NotificationType.AddTeamManager) {
                        if (targetUid != null && !targetUid.isEmpty())
                            content = "会员" + targetUid + " 提升为管理员";
                        else content = "增加管理员";
                    } else if (type == NotificationType.RemoveTeamManager) {
                        if (targetUid != null && !targetUid.isEmpty())
                            content = "会员" + targetUid + " 被取消管理员";
                        else content = "移出管理员";
                    }
                }

                // 将通知信息设置到msgText和聊天框上方
                holder.msgText.setText(content);
                // The sentence is centered in the nickname line while the bubble and that side's
                // avatar are hidden, so the row reads as a system notice.
                holder.nickname.setGravity(Gravity.CENTER);
                holder.nickname.setText(content);
                holder.msgBox.setVisibility(View.GONE);
                if (msgListData.get(position).getDirect() == MsgDirectionEnum.In)
                    holder.friendAvatar.setVisibility(View.GONE);
                else holder.mineAvatar.setVisibility(View.GONE);
            }
        }

        // The listener is bound again on every bind and captures this bind's position, so it acts
        // on the message the row currently shows.
        holder.msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 语音消息
                if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio) {

                    // Puts the icon of the clip tapped before back to its static image, so only
                    // one bubble animates at a time.
                    if (mAnimView != null) {
                        // The direction of the previously tapped message, not the current one,
                        // decides which static image the old icon gets back.
                        if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In)
                            mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
                        else mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
                        mAnimView = null;
                    }

                    // v is the tapped msgBox, so the voice icon is found inside that bubble;
                    // storing the position lets later taps restore this icon by its message's
                    // direction.
                    mAnimView = v.findViewById(R.id.voiIcon);
                    mAnimPosition = position;
                    if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In)
                        mAnimView.setBackgroundResource(R.drawable.anim_record_play_left);
                    else mAnimView.setBackgroundResource(R.drawable.anim_record_play_right);

                    // 播放动画
                    ((AnimationDrawable) mAnimView.getBackground()).start();

                    // 播放语音
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 读取SD卡权限
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Playback starts only with permission; without it the request uses
                            // code 101 and the icon just set to an animation gets its static image
                            // back.
                            playAudio(msgListData.get(mAnimPosition));
                        } else {
                            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            resetVoiceIcon(mAnimView, msgListData.get(mAnimPosition));
                        }
                    } else playAudio(msgListData.get(mAnimPosition));
                }

                // 领取记录/任务链接
                else if (msgListData.get(position).getMsgType() == MsgTypeEnum.text) {
                    // A text row with a "tips" entry can open both targets: a "pid" opens the
                    // package dialog and a "tid" then also starts TaskViewActivity when both are
                    // present.
                    Map<String, Object> map = msgListData.get(position).getRemoteExtension();
                    if (map != null && map.get("tips") != null) {
                        if (map.get("pid") != null) {
                            // 查看红包领取信息
                            showPackageDialog(position, String.valueOf(map.get("pid")));
                        }
                        if (map.get("tid") != null) {
                            // 查看任务详情
                            Intent intent = new Intent(mContext, TaskViewActivity.class);
                            intent.putExtra("tid", String.valueOf(map.get("tid")));
                            mContext.startActivity(intent);
                        }
                    }

                }
            }
        });

        // The receipt text is set on every row, but it is visible only for own P2P messages that
        // are not packet or task tips.
        if (msgListData.get(position).isRemoteRead()) holder.msgRead.setText("已读");
        else holder.msgRead.setText("未读");

        return row;
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView msgTime;
        private ImageView friendAvatar;
        private ImageView mineAvatar;
        private ImageView triangleLeft;
        private ImageView triangleRight;
        private LinearLayout chatBox;
        private TextView nickname;
        private LinearLayout msgBackground;
        private LinearLayout msgBox;
        private ImageView picBox;
        private ImageView msgIcon;
        private ImageView voiIcon;
        private TextView msgText;
        private TextView msgTips;
        private TextView msgRead;
    }

    // 播放语音消息，结束时恢复图标
    private void playAudio(final IMMessage message) {

        // 本地文件存在时才播放
        final String filePath = ((AudioAttachment) message.getAttachment()).getPath();

        // The path is the attachment's local file; null means there is no local file to play.
        Log.d("tag", "playAudio: " + filePath);

        // Copies the shared icon reference so this clip's listener restores the icon tapped for
        // it, even after a later tap points mAnimView at another bubble.
        final View animView = mAnimView;
        // Stops the clip started earlier before the new one starts.
        if (mPlayer != null) mPlayer.stop();

        // With a null path nothing plays and the icon just gets its static image back.
        if (filePath != null) {
            OnPlayListener listener = new OnPlayListener() {
                @Override
                public void onPrepared() {
                    Log.d("tag", "onPrepared: 开始");
                }

                @Override
                public void onCompletion() {
                    Log.d("tag", "onPrepared: 完成");
                    // Resets the icon that was tapped for this clip when playback ends, picking
                    // the static image by this message's direction.
                    if (message.getDirect() == MsgDirectionEnum.In)
                        animView.setBackgroundResource(R.drawable.im_voice_play_left3);
                    else animView.setBackgroundResource(R.drawable.im_voice_play_right3);
                }

                @Override
                public void onPlaying(long l) {
                    Log.d("tag", "onPrepared: 进行");
                }

                @Override
                public void onInterrupt() {

                }

                @Override
                public void onError(String s) {
                    // On a playback error the icon returns to its static image and a short toast
                    // reports the failure.
                    resetVoiceIcon(animView, message);
                    Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
                }
            };

            // The new player replaces mPlayer before starting so the next tap can stop it; it
            // plays on the music stream.
            AudioPlayer player = new AudioPlayer(mContext, filePath, listener);
            mPlayer = player;
            player.start(AudioManager.STREAM_MUSIC);
        } else resetVoiceIcon(animView, message);
    }

    // 恢复语音图标为静态图
    private void resetVoiceIcon(View animView, IMMessage message) {
        if (message.getDirect() == MsgDirectionEnum.In)
            animView.setBackgroundResource(R.drawable.im_voice_play_left3);
        else animView.setBackgroundResource(R.drawable.im_voice_play_right3);
    }

    // 点击查看大图消息
    private void enlargeImage(View v, final IMMessage message) {

        // The popup is built once, full screen and focusable, and then reused for every enlarged
        // image.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        }

        final ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);
        // Clears the last image and tags the view with this message; the download callback checks
        // the tag so a late download of an earlier image cannot replace a newer one.
        bigImage.setImageDrawable(null);
        bigImage.setTag(message);
        // Tapping the enlarged image closes the popup.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });

        // RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of
        // the full-size bitmap at the cost of alpha and color depth.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // A local original is decoded at once; otherwise the full attachment is requested (false
        // asks for the original, not the thumbnail) and decoded in the callback.
        if (isOriginImageHasDownloaded(message)) {
            String filePath = ((ImageAttachment) message.getAttachment()).getPath();
            if (filePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                bigImage.setImageBitmap(bitmap);
            }
            Log.d("tag", "enlargeImage: Already Download!");
            Log.d("tag", "enlargeImage: " + filePath);
        } else {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    String filePath = ((ImageAttachment) message.getAttachment()).getPath();
                    // The tag check skips the result if the popup has since been opened for
                    // another message.
                    if (filePath != null && bigImage.getTag() == message) {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        bigImage.setImageBitmap(bitmap);
                    }
                    Log.d("tag", "enlargeImage: Download...");
                    Log.d("tag", "enlargeImage: " + filePath);
                }

                @Override
                public void onFailed(int i) {
                    Log.d("tag", "onFailed: 下载失败");
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }

        // The popup is shown at once, centered over the tapped view, even while the download is
        // still running.
        bigImageWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    // 预下载大图，减少使用时的等待时间
    private void preDownloadAttach(IMMessage message) {
        // Called on every bind of an image row so the original is often local before the user
        // taps; when it is already transferred with a path, no request is made.
        if (isOriginImageHasDownloaded(message)) {
            Log.d("tag", "enlargeImage: Already preDownload...");
        } else {
            // The result is only logged; enlargeImage later reads the path from the attachment.
            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("tag", "enlargeImage: preDownload...");
                }

                @Override
                public void onFailed(int i) {
                    Log.d("tag", "onFailed: 下载失败");
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        }
    }

    // 大图是否已存在本地
    private boolean isOriginImageHasDownloaded(IMMessage message) {
        // 判断大图是否已存在本地
        return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    // 显示红包领取对话框
    private void showPackageDialog(int position, final String pid) {
        // The dialog is built once; it is not cancelable, so only the close button or the details
        // link dismisses it.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            ImageView btnClose = (ImageView) packageDialogView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                }
            });

            ImageView packageIcon = (ImageView) packageDialogView.findViewById(R.id.packageIcon);
            // The package icon is always hidden in this dialog.
            packageIcon.setVisibility(View.GONE);
            packageDialog = new AlertDialog.Builder(mContext).setView(packageDialogView).setCancelable(false).create();
        }

        // The sender's uid is trimmed the same way as in getView, by dropping the first two
        // characters.
        String uid = msgListData.get(position).getFromAccount();
        if (uid.length() > 2) uid = uid.substring(2);

        // Views are looked up again on each call because the dialog view is shared, and listeners
        // are rebound so they carry the current pid.
        ImageView userAvatar = (ImageView) packageDialogView.findViewById(R.id.userAvatar);
        TextView username = (TextView) packageDialogView.findViewById(R.id.username);
        TextView packageBlessing = (TextView) packageDialogView.findViewById(R.id.packageBlessing);
        TextView packageLog = (TextView) packageDialogView.findViewById(R.id.packageLog);
        ImageView openButton = (ImageView) packageDialogView.findViewById(R.id.btnOpen);

        Picasso.with(mContext).load("https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid).into(userAvatar);
        username.setText(msgListData.get(position).getFromNick());
        packageBlessing.setBackgroundResource(R.drawable.yellow_radius4);
        packageBlessing.setTextColor(Color.parseColor("#6e2525"));
        packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The message content becomes the blessing text in the yellow box.
        packageBlessing.setText(msgListData.get(position).getContent());

        packageLog.setVisibility(View.VISIBLE);
        packageLog.setText("查看领取详情 >");
        // The dialog closes before PackageLogActivity starts with the same pid.
        packageLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
                Intent intent = new Intent(mContext, PackageLogActivity.class);
                intent.putExtra("pid", pid);
                mContext.startActivity(intent);
            }
        });

        openButton.setVisibility(View.VISIBLE);
        // The open button passes the pid to ChatActivity.openPackageAction and leaves the dialog
        // open.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) mContext).openPackageAction(pid);
            }
        });

        packageDialog.show();
    }

    public void dialogDismiss() {
        // Does nothing if the dialog was never created.
        if (packageDialog != null) packageDialog.dismiss();
    }
}
