/*
 * Shows a chat conversation of IMMessage items in a list. Each row is first reset to defaults,
 * then styled by direction (incoming on the left, outgoing on the right), then by kind: image
 * thumbnail, audio clip or HTML text. An image tap opens a reused full-screen popup that loads the
 * full image, downloading it first if needed. An audio tap animates the row's voice icon and plays
 * the clip. mAnimView and mAnimPosition track the animated icon, while mPlayer and mPlaySeq track
 * the current player, so a late callback from a replaced clip is ignored. Incoming messages are
 * acknowledged when drawn.
 */
package com.telsalia.task.adapter;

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
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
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

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private List<IMMessage> msgListData = new ArrayList<>();
    /**
     * Voice icon of the last tapped clip. playAudio's callbacks and resetAnimView change its
     * background, so it must be set before they run.
     */
    private View mAnimView;
    /**
     * Index of that clip's message in msgListData, used to pick the left or right static frame
     * when the icon is reset.
     */
    private int mAnimPosition;
    /**
     * Created on the first enlargeImage call together with popupView and reused for every later
     * image.
     */
    private PopupWindow bigImageWindow;
    private View popupView;
    /**
     * Player of the most recently started clip; it is stopped before another clip starts.
     */
    private AudioPlayer mPlayer;
    /**
     * Increased by each playAudio call. Each listener keeps its own value and acts only while it
     * still matches, so a stopped clip's late callback cannot reset the icon of a newer clip.
     */
    private int mPlaySeq;

    public ChatAdapter(Context context,List<IMMessage> data){
        this.mContext = context;
        if(data != null) {
            this.msgListData = data;
        }
    }

    public void updateAdapter(List<IMMessage> data) {
        // A null list is ignored, keeping the current messages without a redraw.
        if(data != null){
            this.msgListData = data;
            this.notifyDataSetChanged();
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
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat,null);
            viewHolder = new ViewHolder();
            viewHolder.msgTime = convertView.findViewById(R.id.msgTime);
            viewHolder.friendAvatar = convertView.findViewById(R.id.friendAvatar);
            viewHolder.mineAvatar = convertView.findViewById(R.id.mineAvatar);
            viewHolder.triangleLeft = convertView.findViewById(R.id.triangleLeft);
            viewHolder.triangleRight = convertView.findViewById(R.id.triangleRight);
            viewHolder.chatBox = convertView.findViewById(R.id.chatBox);
            viewHolder.picBox = convertView.findViewById(R.id.picBox);
            viewHolder.msgBox = convertView.findViewById(R.id.msgBox);
            viewHolder.msgBackground = convertView.findViewById(R.id.msgBackground);
            viewHolder.msgIcon = convertView.findViewById(R.id.msgIcon);
            viewHolder.voiIcon = convertView.findViewById(R.id.voiIcon);
            viewHolder.msgText = convertView.findViewById(R.id.msgText);
            viewHolder.msgTips = convertView.findViewById(R.id.msgTips);
            viewHolder.msgRead = convertView.findViewById(R.id.msgRead);
            // The holder is cached as the tag so recycled rows reuse the looked-up child views.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChatAdapter.ViewHolder) convertView.getTag();
        }

        // 初始化
        viewHolder.msgTime.setVisibility(View.GONE);
        // 根据消息时间设置时间间隔
        if(position > 0) {
            // The time label appears only when the gap to the previous message exceeds 6 hours
            // (21,600,000 ms). For example, messages at 10:00 and 17:00 are 7 hours apart, so the
            // later row shows its own time as "MM-dd HH:mm". The first row never shows one.
            long agoTime = msgListData.get(position).getTime() - msgListData.get(position-1).getTime();
            if(agoTime > 6*60*60*1000) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                String formatTime = simpleDateFormat.format(new Date(msgListData.get(position).getTime()));
                viewHolder.msgTime.setVisibility(View.VISIBLE);
                viewHolder.msgTime.setText(formatTime);
            }
        }
        // Rows are recycled, so everything a previous message may have turned on is reset here;
        // the branches below enable only what their message needs.
        viewHolder.friendAvatar.setVisibility(View.GONE);
        viewHolder.mineAvatar.setVisibility(View.GONE);
        viewHolder.picBox.setVisibility(View.GONE);
        viewHolder.msgBox.setVisibility(View.VISIBLE);
        viewHolder.msgTips.setVisibility(View.GONE);
        viewHolder.msgIcon.setVisibility(View.GONE);
        viewHolder.voiIcon.setVisibility(View.GONE);
        viewHolder.msgText.setTextColor(Color.parseColor("#333333"));
        viewHolder.msgText.setMinWidth(0);
        viewHolder.msgRead.setVisibility(View.GONE);
        // Fake bold is set on the text view's own paint, so it is cleared for every row and turned
        // on again only for audio.
        TextPaint tp = viewHolder.msgText.getPaint();
        tp.setFakeBoldText(false);

        // The sender account loses its first two characters when it is longer than two, e.g.
        // "ab1024" becomes "1024". That value is the uid used for the avatar and the shop page.
        // Accounts of two characters or fewer are used as they are.
        String avatarUid = msgListData.get(position).getFromAccount();
        if (avatarUid.length() > 2){
            avatarUid = avatarUid.substring(2);
        }

        // Incoming: the message is acknowledged every time its row is drawn. The friend avatar on
        // the left opens UserShopActivity with the stripped uid as "touid", and the bubble gets
        // the white left-hand style.
        if(msgListData.get(position).getDirect() == MsgDirectionEnum.In){
            // 接收的消息
            msgListData.get(position).setMsgAck();
            viewHolder.friendAvatar.setVisibility(View.VISIBLE);
            // A final copy is needed so the anonymous listener can capture the uid.
            final String finalUid = avatarUid;
            viewHolder.friendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", finalUid);
                    mContext.startActivity(intent);
                }
            });
            Picasso.with(mContext)
                    .load("https://avatar.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + avatarUid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.friendAvatar);
            viewHolder.chatBox.setGravity(Gravity.LEFT);
            viewHolder.triangleRight.setVisibility(View.GONE);
            viewHolder.triangleLeft.setVisibility(View.VISIBLE);
            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.radius_white_3);

        } else {
            // 发送的消息
            viewHolder.mineAvatar.setVisibility(View.VISIBLE);
            // Outgoing: the own avatar and right-hand bubble are shown, and the read label is made
            // visible.
            Picasso.with(mContext)
                    .load("https://avatar.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + avatarUid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.mineAvatar);
            viewHolder.chatBox.setGravity(Gravity.RIGHT);
            viewHolder.triangleLeft.setVisibility(View.GONE);
            viewHolder.triangleRight.setVisibility(View.VISIBLE);
            viewHolder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
            viewHolder.msgRead.setVisibility(View.VISIBLE);
        }

        // Image messages hide the text bubble and load the attachment's thumbnail URL into picBox.
        if (msgListData.get(position).getMsgType() == MsgTypeEnum.image){
            viewHolder.msgBox.setVisibility(View.GONE);
            viewHolder.picBox.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(((ImageAttachment)msgListData.get(position).getAttachment()).getThumbUrl())
                    .into(viewHolder.picBox);

            viewHolder.picBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 23 and up, the full image opens only if write-storage permission is
                    // already granted. Otherwise permission is requested with code 101 and nothing
                    // opens on this tap. Below API 23, it opens straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED){
                            enlargeImage(v, msgListData.get(position));
                        }else {
                            ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                        }
                    }
                    else{
                        enlargeImage(v, msgListData.get(position));
                    }
                }
            });
        }else if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio){
            // Audio rows show bold duration text and the voice icon's static frame, with colours
            // and background chosen by direction.
            tp.setFakeBoldText(true);
            viewHolder.msgIcon.setVisibility(View.GONE);
            viewHolder.voiIcon.setVisibility(View.VISIBLE);

            if (msgListData.get(position).getDirect() == MsgDirectionEnum.In){
                viewHolder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_left3);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.radius_white_3);
                viewHolder.msgText.setTextColor(Color.parseColor("#a2a2a2"));
            }else {
                viewHolder.voiIcon.setBackgroundResource(R.drawable.im_voice_play_right3);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
                viewHolder.msgText.setTextColor(Color.parseColor("#4385bf"));
            }
            // The duration in milliseconds becomes seconds with one decimal; e.g. 4200 becomes
            // "4.2 ''". Locale.CHINA keeps a dot as the decimal separator whatever the device
            // locale.
            float num = ((AudioAttachment) msgListData.get(position).getAttachment()).getDuration()/1000f;
            String audioTime = String.format(Locale.CHINA,"%.1f", num) + " ''";
            viewHolder.msgText.setText(audioTime);
            viewHolder.msgText.setTextIsSelectable(false);

        }else{
            // Plain text defaults to selectable and multi-line. The packet case below overrides
            // both.
            viewHolder.msgText.setTextIsSelectable(true);
            viewHolder.msgText.setSingleLine(false);
            Map<String,Object> remoteExtension = msgListData.get(position).getRemoteExtension();

            // tips "packet" styles both directions as a packet: packet background, tip and icon
            // shown, a minimum width of 150 dp, white single-line text, and no read label. Other
            // tips apply only to incoming messages: white text, red for "report", gray for
            // "submit" or "audit". Any other value changes only the text colour.
            if (remoteExtension != null && remoteExtension.get("tips") != null){
                // 红包通知
                if (String.valueOf(remoteExtension.get("tips")).equals("packet")) {
                    if (msgListData.get(position).getDirect() == MsgDirectionEnum.In) {
                        viewHolder.triangleLeft.setImageResource(R.drawable.triangle_left);
                        viewHolder.msgBackground.setBackgroundResource(R.drawable.background_packet_top);
                    } else {
                        viewHolder.triangleRight.setImageResource(R.drawable.triangle_right);
                        viewHolder.msgBackground.setBackgroundResource(R.drawable.background_packet_top);
                    }

                    viewHolder.msgTips.setVisibility(View.VISIBLE);
                    viewHolder.msgIcon.setVisibility(View.VISIBLE);
                    viewHolder.voiIcon.setVisibility(View.GONE);
                    viewHolder.msgText.setMinWidth(Function.dpToPx(mContext,150));
                    viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.msgText.setTextIsSelectable(false);
                    viewHolder.msgText.setSingleLine(true);
                    viewHolder.msgRead.setVisibility(View.GONE);
                }else if (msgListData.get(position).getDirect() == MsgDirectionEnum.In){
                    viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));

                    switch (String.valueOf(remoteExtension.get("tips"))){
                        case "report":
                            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_red);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_red);
                            break;
                        case "submit":
                        case "audit":
                            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_gray);
                            viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_gray);
                            break;
                    }

                }
            }
            Log.d("tag", "getView: "+msgListData.get(position).getMsgType());
            // Content is parsed as HTML, so markup is rendered. Null content clears the text the
            // recycled view held.
            if(msgListData.get(position).getContent() != null){
                viewHolder.msgText.setText(Html.fromHtml(msgListData.get(position).getContent()));
            }else {
                viewHolder.msgText.setText("");
            }
        }

        // The listener is set again on every getView so that it captures this row's current
        // position.
        viewHolder.msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListData.get(position).getMsgType() == MsgTypeEnum.audio) {
                    // Before a new clip starts, the previously animated icon goes back to its
                    // static frame.
                    if (mAnimView != null){
                        if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In) {
                            mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
                        } else {
                            mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
                        }
                        mAnimView = null;
                    }
                    // v is the tapped msgBox, and the voice icon is looked up inside it; its
                    // position is recorded so later resets pick the right direction.
                    mAnimView = v.findViewById(R.id.voiIcon);
                    mAnimPosition = position;

                    if (msgListData.get(mAnimPosition).getDirect() == MsgDirectionEnum.In) {
                        mAnimView.setBackgroundResource(R.drawable.anim_record_play_left);
                    } else {
                        mAnimView.setBackgroundResource(R.drawable.anim_record_play_right);
                    }
                    // The cast holds because one of the two animation drawables was set as the
                    // background just above.
                    AnimationDrawable anim = (AnimationDrawable) mAnimView.getBackground();
                    anim.start();

                    // The animation has already started by now. When permission is requested
                    // instead, no audio plays on this tap and the icon goes back to its static
                    // frame.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED){
                            playAudio(msgListData.get(mAnimPosition));
                        }else {
                            ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                            resetAnimView(msgListData.get(mAnimPosition));
                        }
                    }
                    else{
                        playAudio(msgListData.get(mAnimPosition));
                    }

                }else if (msgListData.get(position).getMsgType() == MsgTypeEnum.text){
                    // Tapping a text message whose tips is "packet" only shows a toast.
                    Map remoteExt = msgListData.get(position).getRemoteExtension();
                    if (remoteExt != null && remoteExt.get("tips") != null) {
                        if (remoteExt.get("tips").toString().equals("packet")) {
                            Toast.makeText(mContext, "红包来了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The label reflects the remote read flag; it is visible only on outgoing rows that are
        // not packets.
        if (msgListData.get(position).isRemoteRead()){
            viewHolder.msgRead.setText("已读");
        }else {
            viewHolder.msgRead.setText("未读");
        }
        return convertView;
    }

    /**
     * A null local path plays nothing and resets the icon. Each call stops the previous player
     * and creates a new AudioPlayer on the music stream.
     */
    private void playAudio (final IMMessage message){
        String playPath = ((AudioAttachment)message.getAttachment()).getPath();
        Log.d("tag", "playAudio: " + playPath);
        if (playPath != null) {
            // The sequence number is taken before the listener is built, so each listener knows
            // which start it belongs to.
            final int seq = ++mPlaySeq;
            OnPlayListener listener = new OnPlayListener() {
                @Override
                public void onPrepared() {
                    Log.d("tag", "onPrepared: 开始");
                }

                @Override
                public void onCompletion() {
                    Log.d("tag", "onPrepared: 完成");
                    // A completion from an earlier, replaced player returns early. Otherwise the
                    // shared icon goes back to its static frame for this message's direction.
                    if (seq != mPlaySeq) {
                        return;
                    }
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
                    } else {
                        mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
                    }
                }

                @Override
                public void onInterrupt() {
                    if (seq == mPlaySeq) {
                        resetAnimView(message);
                    }
                }

                @Override
                public void onError(String error) {
                    if (seq == mPlaySeq) {
                        resetAnimView(message);
                    }
                }

                @Override
                public void onPlaying(long curPosition) {
                    Log.d("tag", "onPrepared: 进行");
                }
            };

            // Only one player runs at a time: the previous one is stopped before the new one
            // starts, and its later callbacks are ignored through seq.
            if (mPlayer != null) {
                mPlayer.stop();
            }
            AudioPlayer player = new AudioPlayer(mContext, playPath, listener);
            player.start(AudioManager.STREAM_MUSIC);
            mPlayer = player;
        } else {
            resetAnimView(message);
        }
    }

    /**
     * Puts mAnimView back to the static left or right frame by the message's direction. mAnimView
     * must be non-null.
     */
    private void resetAnimView(IMMessage message) {
        if (message.getDirect() == MsgDirectionEnum.In) {
            mAnimView.setBackgroundResource(R.drawable.im_voice_play_left3);
        } else {
            mAnimView.setBackgroundResource(R.drawable.im_voice_play_right3);
        }
    }

    private void enlargeImage(View view, final IMMessage message){
        // The popup is full-screen and focusable, and it is built only on first use.
        if(bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image,null);
            bigImageWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        }
        final ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // The previous picture is cleared so it does not stay visible while a new image downloads.
        bigImage.setImageDrawable(null);
        // The message tag lets the download callback check that the popup still shows the same
        // message before setting the bitmap.
        bigImage.setTag(message);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the decoded bitmap's
        // memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // A full image already on disk is decoded at once. Otherwise the attachment is downloaded,
        // and onSuccess decodes it if the path exists and the tag still matches. Failures only
        // log.
        if(isOriginImageHasDownloaded(message)) {
            String path = ((ImageAttachment)message.getAttachment()).getPath();
            if (path != null) {
                Bitmap bm = BitmapFactory.decodeFile(path, options);
                bigImage.setImageBitmap(bm);
            }
            Log.d("tag", "enlargeImage: 1");
            Log.d("tag", "enlargeImage: "+path);
        }else{
            NIMClient.getService(MsgService.class).downloadAttachment(message,false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    String path = ((ImageAttachment)message.getAttachment()).getPath();
                    if (path != null && bigImage.getTag() == message) {
                        Bitmap bm = BitmapFactory.decodeFile(path, options);
                        bigImage.setImageBitmap(bm);
                    }
                    Log.d("tag", "enlargeImage: 2");
                    Log.d("tag", "enlargeImage: "+path);
                }

                @Override
                public void onFailed(int code) {
                    Log.d("tag", "onFailed: 下载失败");
                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        }
        // The popup is shown immediately in both cases; a downloading image appears when onSuccess
        // sets it.
        bigImageWindow.showAtLocation(view,Gravity.CENTER,0,0);
    }

    private boolean isOriginImageHasDownloaded(IMMessage message) {
        // Counts as downloaded only when the attachment status is transferred and its local path
        // is non-empty.
        return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment)message.getAttachment()).getPath());
    }

    /**
     * Cached child views of one chat row, filled once at inflation and read back from the row's
     * tag.
     */
    private class ViewHolder {
        private TextView msgTime;
        private ImageView friendAvatar;
        private ImageView mineAvatar;
        private ImageView triangleLeft;
        private ImageView triangleRight;
        private LinearLayout chatBox;
        private LinearLayout msgBackground;
        private ImageView picBox;
        private LinearLayout msgBox;
        private ImageView msgIcon;
        private ImageView voiIcon;
        private TextView msgText;
        private TextView msgTips;
        private TextView msgRead;
    }

}
