/*
 * Runs one chat conversation screen on the NetEase IM SDK, driven by the sessionId, sessionType,
 * nickName, crime and share extras it is started with. onCreate wires the text, voice and
 * more-menu inputs, loads up to 100 messages from the last 30 days, and registers observers that
 * append incoming messages and refresh read receipts. All of these views and callbacks share
 * msgData, the list the ChatAdapter renders. Sending is blocked until IMAllowChat gets a success
 * answer from the server and sets allowChat. Group members whose group id is "1" also get a menu
 * that looks up users, tasks and reports.
 */
package com.telsalia.task.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.telsalia.task.R;
import com.telsalia.task.activity.chat.GroupSettingActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.adapter.ChatAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView recordTips;
    /**
     * Both dialogs are built on first use and kept, so later calls only refill and show the same
     * instance.
     */
    private AlertDialog errorDialog, packageDialog;
    private View errorView;
    private ImageView imChange, imMore;
    private Button sendBtn;
    /**
     * userID, taskID and logsID exist only when the admin menu was inflated in onCreate; for other
     * users they stay null, which is why prefillAdminIds checks taskID first.
     */
    private EditText imEdit, userID, taskID, logsID;
    private TextView imRecord;
    /**
     * Three states: null until the allow-chat request answers, "true" after a success reply,
     * "false" after any other reply; onClick branches on exactly these.
     */
    private String allowChat;
    private String sessionId;
    private SessionTypeEnum sessionTypeEnum;
    private LinearLayout moreMenu, recordTimeBox;
    /**
     * The single list the adapter shows, oldest first. Live messages are appended to it, while the
     * initial history load and getHistory put a new list in its place.
     */
    private List<IMMessage> msgData = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * Set only when the intent has no nickName; IMAllowChat uses it as the sender uid when the
     * logged-in profile has no usable uid.
     */
    private String crime;
    /**
     * Either "text" or "record"; imChangeAction flips it and swaps the edit box and the
     * hold-to-record view to match.
     */
    private String imMode = "text";
    private AudioRecorder recorder;
    private Observer<List<IMMessage>> incomingMessageObserver;
    private Observer<List<MessageReceipt>> messageReceiptObserver;
    private UserProfileData userProfile;
    /**
     * True from the moment a long press starts recording until the finger lifts or the recorder
     * reports cancel, failure or max time; it keeps a second long press from starting a second
     * recording.
     */
    private boolean alreadyLongClick = false;
    /**
     * Set in onRecordStart so the max-time callback, which is not given the file, can still send
     * what was recorded.
     */
    private File recordFile;
    private AnimationDrawable animation;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //加载标题
        final TextView titleName = findViewById(R.id.titleName);
        titleName.setText("聊天窗口");
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final TextView titleMore = findViewById(R.id.titleMore);
        titleMore.setVisibility(View.VISIBLE);

        //加载变量
        userProfile = ((MyApplication) getApplication()).getUserProfileData();
        // Without a sessionId there is nothing to chat with, so the else branch at the end shows a
        // toast and finishes, and none of the views, observers or queries below are set up.
        sessionId = getIntent().getStringExtra("sessionId");
        if (sessionId != null) {
            String nickName = getIntent().getStringExtra("nickName");
            if (nickName != null) {
                titleName.setText(nickName);
            } else {
                // A nickName wins for the title; only when it is missing is crime read, and then
                // the title becomes the official support label.
                crime = getIntent().getStringExtra("crime");
                if (crime != null) {
                    titleName.setText("官方客服");
                }
            }

            //加载拉黑按钮和会话类型
            String sessionType = getIntent().getStringExtra("sessionType");
            // Only the exact value "team" selects a group session; a missing or any other value
            // falls back to a one-to-one session, and the title button label follows the choice.
            if (sessionType != null && sessionType.equals("team")) {
                sessionTypeEnum = SessionTypeEnum.Team;
                titleMore.setText("成 员");
            } else {
                sessionTypeEnum = SessionTypeEnum.P2P;
                titleMore.setText("拉 黑");
            }
            // For a one-to-one chat this opens the chat list in blacklist mode for this peer; for
            // a team the intent is replaced so it opens group settings for the team id.
            titleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ChatActivity.this, ChatListActivity.class);
                    i.putExtra("mode", "black");
                    i.putExtra("blackUid", sessionId);
                    if (sessionTypeEnum == SessionTypeEnum.Team) {
                        i = new Intent(ChatActivity.this, GroupSettingActivity.class);
                        i.putExtra("teamID", sessionId);
                    }
                    startActivity(i);
                }
            });

            //更多菜单和录音提示
            moreMenu = findViewById(R.id.moreMenu);
            recordTimeBox = findViewById(R.id.recordTimeBox);
            recordTips = findViewById(R.id.recordTips);

            //录音动画
            ImageView ivAnim = findViewById(R.id.recordTime);
            ivAnim.setBackgroundResource(R.drawable.anim_record);
            animation = (AnimationDrawable) ivAnim.getBackground();

            //发送消息
            imChange = findViewById(R.id.imChange);
            imMore = findViewById(R.id.imMore);
            imEdit = findViewById(R.id.imEdit);
            imRecord = findViewById(R.id.imRecord);
            sendBtn = findViewById(R.id.sendBtn);
            imEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        moreMenu.setVisibility(View.GONE);
                    }
                }
            });
            imEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreMenu.setVisibility(View.GONE);
                }
            });
            imEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Shows the send button only while the box holds text, and the more button
                    // otherwise, so the two never show at the same time.
                    if (editable == null || editable.toString().isEmpty()) {
                        sendBtn.setVisibility(View.GONE);
                        imMore.setVisibility(View.VISIBLE);
                    } else {
                        sendBtn.setVisibility(View.VISIBLE);
                        imMore.setVisibility(View.GONE);
                    }
                }
            });
            imRecord.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // recorder is always set here, because imRecord only becomes visible through
                    // imChangeAction, which builds the recorder before showing it.
                    if (!alreadyLongClick) {
                        alreadyLongClick = true;
                        recorder.startRecord();
                    }
                    return false;
                }
            });
            imRecord.setOnTouchListener(new View.OnTouchListener() {
                // Kept per listener instance so the values taken at ACTION_DOWN are still there
                // when MOVE and UP events arrive.
                int startY, endY, moveY, viewHeight;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = (int) motionEvent.getY();
                            // The view's own height is the cancel threshold: dragging farther than
                            // one button height away from the touch-down point counts as cancel.
                            viewHeight = view.getMeasuredHeight();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (alreadyLongClick) {
                                endY = (int) motionEvent.getY();
                                moveY = Math.abs(startY - endY);
                                // Example: height 120, down at y=100, up at y=-40 gives moveY 140
                                // > 120, so completeRecord(true) runs and the recording is
                                // dropped, matching the release-to-cancel tip; an up at y=30 gives
                                // 70 and completeRecord(false) sends it.
                                if (moveY > viewHeight) {
                                    recorder.completeRecord(true);
                                    alreadyLongClick = false;
                                } else {
                                    recorder.completeRecord(false);
                                    alreadyLongClick = false;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only updates the tip text and colour while dragging; the decision
                            // itself is made again on ACTION_UP with the final position.
                            if (alreadyLongClick) {
                                endY = (int) motionEvent.getY();
                                moveY = Math.abs(startY - endY);
                                if (moveY > viewHeight) {
                                    recordTips.setTextColor(Color.parseColor("#ff5941"));
                                    recordTips.setText("手指松开，取消发送");
                                } else {
                                    recordTips.setTextColor(Color.parseColor("#666666"));
                                    recordTips.setText("手指上滑，取消发送");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event to the view's own handling, which is what
                    // detects the long press that starts recording.
                    return false;
                }
            });
            imChange.setOnClickListener(this);
            imMore.setOnClickListener(this);
            sendBtn.setOnClickListener(this);

            //聊天对话框
            chatAdapter = new ChatAdapter(this, null);
            ListView msgListView = findViewById(R.id.msgList);
            msgListView.setAdapter(chatAdapter);

            //IM验证接口
            IMAllowChat();

            //历史消息
            IMMessage emptyMessage = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis());
            // Thirty days in milliseconds is 2,592,000,000, which is larger than the int maximum
            // of 2,147,483,647, so the 1000L literal keeps the product in long arithmetic.
            long start = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30);
            NIMClient.getService(MsgService.class)
                    .queryMessageListExTime(emptyMessage, start, QueryDirectionEnum.QUERY_OLD, 100)
                    .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> result, Throwable exception) {
                            if (result != null) {
                                // The query returns newest first; reversing puts the oldest
                                // message on top as the list view expects.
                                Collections.reverse(result);
                                // Messages that arrived through the observer while the query was
                                // pending are already in msgData, so they are appended after the
                                // history instead of being lost when the list is replaced.
                                result.addAll(msgData);
                                msgData = result;
                                chatAdapter.updateAdapter(msgData);
                                // The admin fields were filled in onCreate before any history
                                // arrived, so they are filled again now that the last message is
                                // known.
                                prefillAdminIds();
                                // A read receipt is sent for the newest message only, which marks
                                // the whole conversation as read for the peer.
                                if (msgData.size() > 0) {
                                    Log.d("tag", "onResult: 发送已读回执1");
                                    NIMClient.getService(MsgService.class)
                                            .sendMessageReceipt(sessionId, msgData.get(msgData.size() - 1));
                                }
                            }
                        }
                    });

            //接收消息
            incomingMessageObserver = new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages != null) {
                        boolean isUpdate = false;
                        for (IMMessage msg : messages) {
                            // The observer receives messages for every session, so only those
                            // matching this screen's sessionId are added.
                            if (msg.getSessionId().equals(sessionId)) {
                                if (msgData != null) {
                                    msgData.add(msg);
                                    isUpdate = true;
                                }
                            }
                        }
                        if (isUpdate) {
                            chatAdapter.updateAdapter(msgData);
                            if (msgData.size() > 0) {
                                Log.d("tag", "onResult: 发送已读回执2");
                                NIMClient.getService(MsgService.class)
                                        .sendMessageReceipt(sessionId, msgData.get(msgData.size() - 1));
                            }
                        }
                    }
                }
            };
            // Registered with true here and removed with false in onDestroy, so the activity is
            // not kept alive by the SDK after it closes.
            NIMClient.getService(MsgServiceObserve.class)
                    .observeReceiveMessage(incomingMessageObserver, true);
            // Receipts carry no data this screen uses; redrawing the list is enough for the
            // adapter to show the new read state.
            messageReceiptObserver = new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {
                    Log.d("tag", "onEvent: 回执观察" + sessionId);
                    if (msgData != null) {
                        chatAdapter.updateAdapter(msgData);
                    }
                }
            };
            NIMClient.getService(MsgServiceObserve.class)
                    .observeMessageReceipt(messageReceiptObserver, true);

            //管理菜单：查询用户、任务和举报
            UserProfileData data = ((MyApplication) getApplication()).getUserProfileData();
            // Only profiles whose group id equals "1" get the admin panel; everyone else never
            // inflates it, leaving userID, taskID and logsID null.
            if (data != null && data.getVariables().getGroupid().equals("1")) {
                TextView headerText = findViewById(R.id.headerText);
                headerText.setOnClickListener(this);
                LinearLayout menuAdmin = findViewById(R.id.menuAdmin);
                menuAdmin.removeAllViews();
                View view = View.inflate(this, R.layout.dialog_chat_more, null);
                TextView title = view.findViewById(R.id.dialogName);
                title.setBackgroundResource(R.drawable.border_line);
                title.setVisibility(View.GONE);
                userID = view.findViewById(R.id.userID);
                taskID = view.findViewById(R.id.taskID);
                logsID = view.findViewById(R.id.logsID);
                // When the last message is plain text made only of digits, it is copied into the
                // task and report fields as a likely id.
                if (msgData != null && msgData.size() > 0) {
                    if (msgData.get(msgData.size() - 1).getMsgType() == MsgTypeEnum.text) {
                        String txt = msgData.get(msgData.size() - 1).getContent();
                        if (Function.isNumeric(txt)) {
                            taskID.setText(txt);
                            logsID.setText(txt);
                        }
                    }
                }
                TextView btnUser = view.findViewById(R.id.btnUser);
                TextView btnTask = view.findViewById(R.id.btnTask);
                TextView btnReport = view.findViewById(R.id.btnReport);
                btnUser.setOnClickListener(this);
                btnTask.setOnClickListener(this);
                btnReport.setOnClickListener(this);
                menuAdmin.addView(view);
            }

            //发送图片、红包、选择相册
            LinearLayout takePhoto = findViewById(R.id.takePhoto);
            // These more-menu entries all go through onClick, so each is subject to the allowChat
            // check there.
            LinearLayout sendPacket = findViewById(R.id.sendPacket);
            LinearLayout selectImage = findViewById(R.id.selectImage);
            takePhoto.setOnClickListener(this);
            sendPacket.setOnClickListener(this);
            selectImage.setOnClickListener(this);

            //表情按钮
            ImageView imFace = findViewById(R.id.imFace);
            imFace.setOnClickListener(this);
        } else {
            Toast.makeText(this, "聊天对象获取失败，返回重试！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this session as the one on screen while the activity is in front; onPause clears
        // it with the NONE account.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(MsgService.class)
                    .setChattingAccount(sessionId, sessionTypeEnum);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(MsgService.class)
                    .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observers are only created when onCreate found a sessionId, so a null observer means
        // nothing was registered and nothing has to be removed.
        if (incomingMessageObserver != null) {
            NIMClient.getService(MsgServiceObserve.class)
                    .observeReceiveMessage(incomingMessageObserver, false);
            NIMClient.getService(MsgServiceObserve.class)
                    .observeMessageReceipt(messageReceiptObserver, false);
        }
    }

    /**
     * 用最后一条数字文本消息填充管理菜单
     */
    private void prefillAdminIds() {
        // Does nothing when the admin panel does not exist or there are no messages yet.
        if (taskID != null && msgData != null && msgData.size() > 0) {
            IMMessage last = msgData.get(msgData.size() - 1);
            if (last.getMsgType() == MsgTypeEnum.text && Function.isNumeric(last.getContent())) {
                taskID.setText(last.getContent());
                logsID.setText(last.getContent());
            }
        }
    }

    /**
     * 向服务器验证是否允许聊天
     */
    private void IMAllowChat() {
        String peerUid = sessionId;
        // For one-to-one sessions the first two characters are stripped before sending, so "ab123"
        // becomes "123"; ids of two characters or fewer and team ids are sent unchanged.
        if (sessionTypeEnum == SessionTypeEnum.P2P && peerUid.length() > 2) {
            peerUid = peerUid.substring(2);
        }
        String myUid = "0";
        // The sender uid falls back in order: profile uid when it is not "0", then crime, then the
        // literal "0".
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            myUid = userProfile.getVariables().getMember_uid();
        } else if (crime != null) {
            myUid = crime;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("toUid", peerUid)
                .add("uid", myUid)
                .build();
        Request request = new Request.Builder()
                .url("https://api.chat-service.example/plugin.php?id=yz_base:apiim&ac=allow&mobile=2")
                .post(formBody)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Three outcomes: "login" sends the user to log in and leaves allowChat unchanged,
                // "success" sets it to "true", and anything else sets "false" and shows the
                // server's message centered.
                MessageEntity data = JSON.parseObject(response, MessageEntity.class);
                if (data != null) {
                    if (data.getMessageval().equals("login")) {
                        Function.login(ChatActivity.this);
                    } else if (data.getMessageval().equals("success")) {
                        allowChat = "true";
                        // A task passed in as the share extra is sent only once chatting is
                        // allowed; the extra is removed afterward so a later successful check does
                        // not send it again.
                        if (getIntent().getStringExtra("share") != null) {
                            sendShareMsg(getIntent().getStringExtra("share"));
                            getIntent().removeExtra("share");
                        }
                    } else {
                        allowChat = "false";
                        Toast toast = Toast.makeText(ChatActivity.this, data.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * 切换文字与语音输入
     */
    private void imChangeAction() {
        // Switching to voice builds the recorder lazily on first use; switching back only changes
        // which input is visible and keeps the recorder.
        if (imMode.equals("text")) {
            imMode = "record";
            imRecord.setVisibility(View.VISIBLE);
            imEdit.setVisibility(View.GONE);
            imChange.setImageResource(R.drawable.im_audio);
            if (recorder == null) {
                initRecorder();
            }
        } else {
            imMode = "text";
            imRecord.setVisibility(View.GONE);
            imEdit.setVisibility(View.VISIBLE);
            imChange.setImageResource(R.drawable.im_keyboard);
        }
    }

    /**
     * 初始化录音器
     */
    private void initRecorder() {
        IAudioRecordCallback callback = new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {
                Log.d("tag", "onRecordReady: ready");
                // Asks for transient audio focus before recording begins so other playback pauses
                // while the microphone is in use.
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            @Override
            public void onRecordStart(File audioFile, RecordType recordType) {
                Log.d("tag", "onRecordReady: start");
                // The file is stored here because the max-time callback below does not receive it.
                recordFile = audioFile;
                recordTimeBox.setVisibility(View.VISIBLE);
                recordTips.setTextColor(Color.parseColor("#666666"));
                recordTips.setText("手指上滑，取消发送");
                animation.start();
            }

            @Override
            public void onRecordSuccess(File audioFile, long length, RecordType recordType) {
                Log.d("tag", "onRecordReady: success");
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();
                sendRecord(audioFile, length);
            }

            @Override
            public void onRecordFail() {
                Log.d("tag", "onRecordReady: failure");
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();
                alreadyLongClick = false;
                Toast.makeText(ChatActivity.this, "录音出错！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordCancel() {
                Log.d("tag", "onRecordReady: cancel");
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();
                alreadyLongClick = false;
            }

            @Override
            public void onRecordReachedMaxTime(int maxTime) {
                Log.d("tag", "onRecordReady: macTime");
                recordTimeBox.setVisibility(View.GONE);
                animation.stop();
                alreadyLongClick = false;
                // The recorder is created with a 30-second cap, so a recording that hits the limit
                // is sent with a length of 30000 milliseconds.
                sendRecord(recordFile, 30000L);
            }
        };
        // AAC format and a 30-second maximum; every result of a recording arrives through the
        // callback above.
        recorder = new AudioRecorder(this, RecordType.AAC, 30, callback);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMsg() {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, imEdit.getText().toString());
        // The text message is shown before the server answers; the input is cleared only on
        // success, so a failed message stays in the box for another try.
        msgData.add(message);
        chatAdapter.updateAdapter(msgData);
        NIMClient.getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Clearing the text also hides the send button again through the
                        // TextWatcher.
                        imEdit.setText("");
                    }

                    @Override
                    public void onFailed(int code) {
                        showErrorDialog(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(ChatActivity.this, "发送失败请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 转发任务：以任务卡片（标题、悬赏金额，发布者和任务ID）发到会话
     */
    private void sendShareMsg(String share) {
        // The share extra is JSON describing a task; its title and reward go into the text as
        // HTML, and the publisher uid and task id go into the remote extension under "icon" and
        // "tid".
        TaskRewardData task = JSON.parseObject(share, TaskRewardData.class);
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum,
                task.getTitle() + "<br><font color='#ff5941'>悬赏金额: " + task.getReward() + "元</font>");
        Map<String, Object> card = new HashMap<>();
        card.put("icon", task.getUid());
        card.put("tid", task.getTid());
        message.setRemoteExtension(card);
        msgData.add(message);
        chatAdapter.updateAdapter(msgData);
        // Sent without a callback, so a failure here shows no error to the user.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    /**
     * 发送图片消息
     */
    private void sendImageMsg(final File imageFile) {
        final IMMessage msg = MessageBuilder.createImageMessage(sessionId, sessionTypeEnum, imageFile, imageFile.getName());
        NIMClient.getService(MsgService.class)
                .sendMessage(msg, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Unlike text, image and voice messages enter the list only after the SDK
                        // reports success.
                        msgData.add(msg);
                        chatAdapter.updateAdapter(msgData);
                    }

                    @Override
                    public void onFailed(int code) {
                        showErrorDialog(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(ChatActivity.this, "发送失败请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送录音消息
     */
    private void sendRecord(File audioFile, long length) {
        final IMMessage message = MessageBuilder.createAudioMessage(sessionId, sessionTypeEnum, audioFile, length);
        NIMClient.getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        msgData.add(message);
                        chatAdapter.updateAdapter(msgData);
                    }

                    @Override
                    public void onFailed(int code) {
                        showErrorDialog(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(ChatActivity.this, "发送失败请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 展示错误信息
     * @param code 错误类型
     */
    private void showErrorDialog(int code) {
        // Code 7101 gets a blocking dialog saying the peer has blacklisted the user; every other
        // failure code only shows a short toast.
        if (code == 7101) {
            if (errorDialog == null) {
                errorView = View.inflate(this, R.layout.common_dialog_confirm, null);
                TextView negativeButton = errorView.findViewById(R.id.negativeButton);
                negativeButton.setVisibility(View.GONE);
                // Not cancelable, so only the positive button closes it; the negative button is
                // hidden, leaving a single way out.
                errorDialog = new AlertDialog.Builder(this)
                        .setView(errorView)
                        .setCancelable(false)
                        .create();
            }
            TextView title = errorView.findViewById(R.id.dialogTitle);
            TextView content = errorView.findViewById(R.id.dialogContent);
            TextView positive = errorView.findViewById(R.id.positiveButton);
            title.setText("错误提示");
            if (code != 7101) {
                content.setText("发送失败请重试！");
            } else {
                content.setText(Html.fromHtml("<font color='#000000'>您已经被对方拉入黑名单<br><br>多次被人拉黑将被封号处理</font>"));
            }
            // The listener is set again on every call, which is harmless because the dialog
            // instance is always the same.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } else {
            Toast.makeText(this, "发送失败请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发红包弹窗
     */
    private void showPackageDialog() {
        // Built once; the fields keep whatever was typed when the dialog is shown again.
        if (packageDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_package, null);
            final EditText packageMoney = view.findViewById(R.id.packageMoney);
            final EditText packageNum = view.findViewById(R.id.packageNum);
            final EditText packageSlogan = view.findViewById(R.id.packageSlogan);
            packageSlogan.setVisibility(View.VISIBLE);
            Button negativeButton = view.findViewById(R.id.negativeButton);
            Button positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageDialog.dismiss();
                }
            });
            TextView title = view.findViewById(R.id.dialogTitle);
            title.setText("群发红包");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageMoney.setError(null);
                    packageNum.setError(null);
                    boolean cancel = false;
                    View focusView = null;
                    if (TextUtils.isEmpty(packageMoney.getText().toString())) {
                        cancel = true;
                        packageMoney.setError("红包金额不能为空");
                        focusView = packageMoney;
                    } else {
                        int minMoney = 0;
                        try {
                            // The money field must parse as an integer of at least 1; text such as
                            // "1.5" fails to parse, leaves minMoney at 0 and shows the
                            // minimum-amount error.
                            minMoney = Integer.valueOf(packageMoney.getText().toString());
                        } catch (Exception ignored) {

                        }
                        if (minMoney < 1) {
                            cancel = true;
                            packageMoney.setError("红包金额最少1元");
                            focusView = packageMoney;
                        }
                    }
                    if (TextUtils.isEmpty(packageNum.getText().toString())) {
                        cancel = true;
                        packageNum.setError("红包数量不能为空");
                        focusView = packageNum;
                    } else {
                        int minNum = 0;
                        try {
                            minNum = Integer.valueOf(packageNum.getText().toString());
                        } catch (Exception ignored) {

                        }
                        // Counts above 200 are rejected; the count is checked after the money, so
                        // when both fail, focus ends on the count field.
                        if (minNum > 200) {
                            cancel = true;
                            packageNum.setError("红包数量最多200个");
                            focusView = packageNum;
                        }
                    }
                    // focusView is always set whenever cancel is true, because every branch that
                    // sets cancel also sets focusView.
                    if (cancel) {
                        focusView.requestFocus();
                    } else {
                        packageDialog.dismiss();
                        packetPostAction(packageMoney.getText().toString(), packageNum.getText().toString(),
                                packageSlogan.getText().toString());
                    }
                }
            });
            TextView modeTips = view.findViewById(R.id.modeTips);
            modeTips.setText("红包标语：");
            RadioGroup modeGroup = view.findViewById(R.id.modeGroup);
            modeGroup.setVisibility(View.GONE);
            packageMoney.setHint("最少1元");
            packageNum.setHint("最多100个红包");
            packageDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        packageDialog.show();
    }

    /**
     * 发送红包
     * @param money 红包金额
     * @param num 红包数量
     * @param message 标语
     */
    private void packetPostAction(String money, String num, String message) {
        Toast.makeText(this, "正在发红包！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Any tap on a gated control before the check has answered retries the check while still
        // logged in, or closes the screen with RESULT_OK when the IM connection is lost.
        if (allowChat == null) {
            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                Toast.makeText(this, "正在进行聊天验证...", Toast.LENGTH_SHORT).show();
                IMAllowChat();
            } else {
                Toast toast = Toast.makeText(this, "你已掉线，返回重试！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setResult(RESULT_OK);
                finish();
            }
        } else if (allowChat.equals("true")) {
            switch (view.getId()) {
                case R.id.sendBtn:
                    // Whitespace-only text is refused here, but the untrimmed text is what
                    // sendTextMsg sends.
                    if (imEdit.getText().toString().trim().isEmpty()) {
                        Toast.makeText(this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        sendTextMsg();
                    }
                    break;
                case R.id.takePhoto:
                    Intent intent = new Intent(ChatActivity.this, SelectImageActivity.class);
                    intent.putExtra("mode", "chat");
                    intent.putExtra("fast", "photo");
                    startActivityForResult(intent, 0);
                    break;
                case R.id.selectImage:
                    Intent intent1 = new Intent(ChatActivity.this, SelectImageActivity.class);
                    intent1.putExtra("mode", "chat");
                    intent1.putExtra("fast", "image");
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.sendPacket:
                    Toast.makeText(this, "正在开发...", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.imMore:
                    if (moreMenu.getVisibility() == View.VISIBLE) {
                        moreMenu.setVisibility(View.GONE);
                    } else {
                        moreMenu.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.imChange:
                    moreMenu.setVisibility(View.GONE);
                    // On API 23 and above, each tap asks for at most one missing permission,
                    // microphone first and then storage; the mode switch only happens on a tap
                    // made after both are granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        } else {
                            imChangeAction();
                        }
                    } else {
                        imChangeAction();
                    }
                    break;
                case R.id.imFace:
                    Toast.makeText(ChatActivity.this, "发送表情，正在开发中！", Toast.LENGTH_SHORT).show();
                    break;
                // The header text only has this listener in the admin panel, so only admins can
                // trigger the server history pull.
                case R.id.headerText:
                    getHistory();
                    break;
                case R.id.btnUser:
                    Intent getUser = new Intent(ChatActivity.this, UserShopActivity.class);
                    getUser.putExtra("touid", userID.getText().toString());
                    startActivity(getUser);
                    break;
                case R.id.btnTask:
                    Intent getTask = new Intent(ChatActivity.this, TaskCloseActivity.class);
                    getTask.putExtra("taskID", taskID.getText().toString());
                    startActivity(getTask);
                    break;
                case R.id.btnReport:
                    // With an empty report id, a one-to-one chat falls back to searching by the
                    // peer's uid, using the same two-character strip as IMAllowChat; a team chat
                    // has no such uid, so the field is flagged instead.
                    if (logsID.getText().toString().isEmpty()) {
                        if (sessionTypeEnum == SessionTypeEnum.P2P) {
                            Intent getLogs = new Intent(ChatActivity.this, AdminReportActivity.class);
                            String ReportID = sessionId;
                            if (sessionId.length() > 2) {
                                ReportID = sessionId.substring(2);
                            }
                            getLogs.putExtra("mode", "byUid");
                            getLogs.putExtra("who", ReportID);
                            startActivity(getLogs);
                        } else {
                            logsID.setError("举报ID不能为空");
                            logsID.requestFocus();
                        }
                    } else {
                        Intent getLogs = new Intent(ChatActivity.this, AdminReportActivity.class);
                        getLogs.putExtra("mode", "byRid");
                        getLogs.putExtra("who", logsID.getText().toString());
                        startActivity(getLogs);
                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast toast = Toast.makeText(ChatActivity.this, "没有任务往来，不能进行聊天！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 获取历史消息
     */
    private void getHistory() {
        // Pulls up to 100 messages before now, reverses them to oldest first and replaces msgData
        // outright, so messages that were only on screen locally are dropped from the list.
        IMMessage message = MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, System.currentTimeMillis());
        NIMClient.getService(MsgService.class)
                .pullMessageHistory(message, 100, false)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result != null) {
                            Collections.reverse(result);
                            msgData = result;
                            chatAdapter.updateAdapter(msgData);
                        }
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String message = "没有权限";
        // Only request code 101, the code used for the voice permissions, is handled, and only the
        // first permission in the result is looked at.
        if (requestCode == 101 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= 23) {
            switch (permissions[0]) {
                case Manifest.permission.RECORD_AUDIO:
                    message = "需要开启语音权限才能录取语音！";
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    message = "需要开启存储权限才能选择图片！";
                    break;
                case Manifest.permission.CAMERA:
                    message = "需要开启相机权限才能拍摄图片！";
                    break;
                default:
                    break;
            }
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used by both the camera and gallery entries; the picker returns the
        // chosen file through the "imageUrl" extra.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("imageUrl");
            if (path == null || path.isEmpty()) {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            } else {
                // The extra is parsed as a URI and only its path part is used, so both file URIs
                // and plain paths end up as a local File.
                Uri uri = Uri.parse(path);
                File imageFile = new File(uri.getPath());
                if (imageFile.exists()) {
                    sendImageMsg(imageFile);
                    Toast toast = Toast.makeText(this, "图片发送中...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast.makeText(this, "图片资源丢失，请重新选择！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
