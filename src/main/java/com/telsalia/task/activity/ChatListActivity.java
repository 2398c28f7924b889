/*
 * Shows one of two lists, chosen by the "mode" intent extra. With mode "black" it posts a form
 * request for a blacklist and parses the JSON reply into UserInfoData rows. Tapping a row asks the
 * user to confirm adding or removing that user, and the in-memory list changes only after the
 * server replies "success". Any other mode loads recent contacts from the NIM message service,
 * keeps them ordered by latest activity through a registered observer, and opens ChatActivity for
 * a tapped row. The list reloads when that chat returns RESULT_OK. The observer is unregistered in
 * onDestroy, and the chatting-account flag is set in onResume and cleared in onPause, but only
 * when no mode extra was passed.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ChatListAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 聊天列表
 */
public class ChatListActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView chatList;
    /**
     * Recent contacts in display order, indexed by list position on tap. Each query result
     * replaces the whole list, and the observer reorders it in place.
     */
    private List<RecentContact> chatListData = new ArrayList<>();
    private ChatListAdapter chatListAdapter;
    private String mode;
    /**
     * Created only in conversation mode; onDestroy unregisters it under a mode == null check.
     */
    private Observer<List<RecentContact>> messageObserver;

    /**
     * The dialog view is built on the first confirm and then reused, so later calls only refresh
     * its text and positive-button listener.
     */
    private View confirmView;
    private AlertDialog confirmDialog;
    /**
     * Last parsed blacklist reply. It stays null until the request succeeds, so taps made before
     * then do nothing.
     */
    private List<UserInfoData> blackList;
    /**
     * Row index of the last blacklist tap, read later by blackNameAction's callback to find the
     * entry to update or remove.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        AppBarLayout mAppBar = (AppBarLayout) findViewById(R.id.mAppBar);
        // State list animators need Lollipop or later; older devices keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleName = (TextView) findViewById(R.id.titleName);
        chatList = (ListView) findViewById(R.id.chatList);
        mode = getIntent().getStringExtra("mode");
        // Checking for null first avoids a NullPointerException, and only the exact value "black"
        // selects blacklist mode.
        if (mode != null && mode.equals("black")) {
            titleName.setText("黑 名 单");
            String blackUid = getIntent().getStringExtra("blackUid");
            // The adapter starts with no data; getBlackList fills it when the reply arrives.
            chatListAdapter = new ChatListAdapter(this, null, "black");
            chatList.setAdapter(chatListAdapter);
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    realPosition = position;
                    if (blackList != null) {
                        // A unionid of "0" sends value "1", which shows the add-to-blacklist
                        // prompt. Any other unionid sends "0", which shows the removal prompt.
                        if (blackList.get(position).getUnionid().equals("0")) {
                            showConfirmDialog(blackList.get(position).getUid(), "1");
                        } else {
                            showConfirmDialog(blackList.get(position).getUid(), "0");
                        }
                    }
                }
            });
            getBlackList(blackUid);
        } else {
            titleName.setText("会话列表");
            chatListAdapter = new ChatListAdapter(this, null);
            chatList.setAdapter(chatListAdapter);
            chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                    intent.putExtra("sessionId", chatListData.get(position).getContactId());
                    // Only team sessions get a sessionType extra; other session types leave it
                    // absent.
                    if (chatListData.get(position).getSessionType() == SessionTypeEnum.Team) {
                        intent.putExtra("sessionType", "team");
                    }
                    // Request code 0 is matched in onActivityResult to reload the contacts.
                    startActivityForResult(intent, 0);
                }
            });
            getRecentContacts();
            messageObserver = new Observer<List<RecentContact>>() {
                @Override
                public void onEvent(List<RecentContact> messages) {
                    if (messages != null && chatListData != null) {
                        // Each changed contact moves to the front, so the last one in an event
                        // ends up on top. Example: the list [A,B,C] with event [C,D] becomes
                        // [C,A,B] and then [D,C,A,B].
                        for (RecentContact message : messages) {
                            boolean found = false;
                            for (int i = 0; i < chatListData.size(); i++) {
                                if (message.getContactId().equals(chatListData.get(i).getContactId())) {
                                    chatListData.remove(i);
                                    chatListData.add(0, message);
                                    found = true;
                                    break;
                                }
                            }
                            // A contact not already in the list is new, so it is inserted at the
                            // top instead of replacing an entry.
                            if (!found) {
                                chatListData.add(0, message);
                            }
                        }
                        // The adapter refreshes once per event, after all the moves are done.
                        chatListAdapter.updateAdapter(chatListData);
                    }
                }
            };
            // Passing true registers the observer; onDestroy passes false to remove it.
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
        }
    }

    private void getBlackList(String blackUid) {
        FormBody body = new FormBody.Builder().add("m", "list").add("blackUid", blackUid).build();
        HTTP.onRequest(new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2")
                .post(body).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Passes null, so the adapter is told there is no blacklist data rather than
                // keeping earlier rows.
                setAdapter(null);
                Toast.makeText(ChatListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                // Stored in the field so that taps and blackNameAction can index the same rows the
                // adapter shows.
                blackList = JSON.parseArray(data, UserInfoData.class);
                setAdapter(blackList);
            }
        });
    }

    private void setAdapter(List<UserInfoData> blackList) {
        chatListAdapter.updateAdapter(blackList, "black");
    }

    private void showConfirmDialog(final String blackUid, final String value) {
        // Build the dialog only once, so that repeated taps reuse the same dialog.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling only closes the dialog; no request is sent.
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        // The text and positive listener are reset on every call because the dialog is reused. The
        // new listener captures this tap's uid and value and replaces the previous one.
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        switch (value) {
            case "1":
                dialogContent.setText(Html.fromHtml("确认拉入黑名单？"));
                break;
            default:
                dialogContent.setText("确认移出黑名单？");
                break;
        }
        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blackNameAction(blackUid, value);
            }
        });
        // The dialog is not cancelable, so it stays open until the cancel button is pressed or an
        // action succeeds.
        confirmDialog.show();
    }

    private void blackNameAction(String blackUid, final String value) {
        FormBody requestBody = new FormBody.Builder().add("blackUid", blackUid).add("value", value).build();
        HTTP.onRequest(new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2")
                .post(requestBody).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ChatListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity message = JSON.parseObject(data, MessageEntity.class);
                if (message != null) {
                    // Only a "success" reply changes the list and closes the dialog. The server's
                    // message text is toasted either way.
                    if (message.getMessageval().equals("success")) {
                        // Adding sets the row's unionid to "1", so the next tap on it offers
                        // removal. Removing deletes the row at realPosition and shifts the later
                        // rows up.
                        if (value.equals("1")) {
                            blackList.get(realPosition).setUnionid("1");
                        } else {
                            blackList.remove(realPosition);
                        }
                        chatListAdapter.updateAdapter(blackList, "black");
                        confirmDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(ChatListActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    private void getRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        if (recents != null) {
                            // Replaces the list reference; later observer events then reorder this
                            // new list.
                            chatListData = recents;
                            chatListAdapter.updateAdapter(chatListData);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While visible in conversation mode, the chatting account is set to "all"; onPause resets
        // it to none.
        if (mode == null) {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mode == null) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mode == null) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK return from ChatActivity triggers a reload; other results leave the
        // list unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getRecentContacts();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
