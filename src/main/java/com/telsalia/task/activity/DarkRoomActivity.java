/*
 * Shows a paged blacklist of penalised users and, for admins, lets them look up one user's
 * violation history by ID. The shared field cid drives both loaders. In list mode it carries the
 * last record's cid, and in search mode it counts pages. The flag byUid picks which loader the
 * pull-to-refresh and load-more callbacks call. Both loaders store their rows in crimeListData and
 * end in setAdapter. setAdapter builds the adapter once and then only updates it. A separate
 * status check on the intent's uid may raise a warning dialog whose button can log into chat and
 * open a conversation.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.telsalia.task.R;
import com.telsalia.task.activity.ChatActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.adapter.DarkRoomAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.DarkRoomData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.CrimeEntity;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DarkRoomActivity extends AppCompatActivity {
    /**
     * Parsed response of the blacklist request, kept from the latest successful page.
     */
    private DarkRoomData darkRoomData = null;
    /**
     * Rows currently shown; a reload replaces it and a load-more appends to it, so it must be
     * non-null before any request with cid above 0 succeeds.
     */
    private List<CrimeEntity> crimeListData = null;
    private DarkRoomAdapter darkRoomAdapter = null;
    private MyListView crimeList;
    private EditText searchText;
    /**
     * In list mode this holds the cid sent to the server (0 means first page). In search mode it
     * is the zero-based page index, sent as cid + 1.
     */
    private int cid = 0;
    /**
     * 0 for the blacklist, 1 after an admin search; it stays 1 until the activity is recreated.
     */
    private int byUid = 0;
    /**
     * Built once on first use and reused, together with confirmView.
     */
    private AlertDialog confirmDialog = null;
    private View confirmView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_room);
        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // The colour has alpha 00, so the toolbar background is fully transparent over the
        // fullscreen status bar.
        toolbar.setStyle("white", "#00ffffff");  // toolbar style
        toolbar.setTitle("黑户名单", Gravity.LEFT);

        searchText = (EditText) findViewById(R.id.searchText);
        crimeList = (MyListView) findViewById(R.id.crimeList);
        crimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DarkRoomActivity.this, UserShopActivity.class);
                // The click position is read as data row i - 1, so position 0 of this list is not
                // a record.
                intent.putExtra("touid", crimeListData.get(i - 1).getUid());
                startActivity(intent);
            }
        });
        // MyListView下拉刷新回调函数
        crimeList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // A refresh always restarts from the first page, so the loaders replace
                // crimeListData instead of appending.
                cid = 0;
                if (byUid == 1) getDataByUid();
                else {
                    getDataList();
                    // Only the normal list refresh re-runs the status check, which can show the
                    // warning dialog again.
                    getCrimeStatus();
                }
            }

            @Override
            public void setLoading() {
                if (crimeListData != null && byUid == 0) { // 非搜索模式下以最后一条记录的cid继续加载
                    int postion = crimeListData.size() - 1;
                    cid = Integer.valueOf(crimeListData.get(postion).getCid());
                }
                // In search mode there is no server cursor, so this just moves to the next page:
                // cid 0 becomes 1 and getDataByUid sends page=2.
                cid += 1;
                if (byUid == 1) getDataByUid();
                else getDataList();
            }
        });
        crimeList.setHeaderBackground("#1c1c26"); // MyListView头部尾部的背景色
        crimeList.setFooterBackground("#1c1c26");

        getDataList();
        getCrimeStatus();

        // 对于管理员显示根据用户ID查询违规记录的栏目
        UserProfileData userProfileData = ((MyApplication)getApplication()).getUserProfile();
        if (userProfileData != null) {
            // Only users whose group id is "1" get the search box; everyone else keeps it as laid
            // out.
            if (userProfileData.getVariables().getGroupid().equals("1")) {
                ((LinearLayout)findViewById(R.id.searchBox)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.searchBtn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Search mode and the first page are set before the input is checked, so
                        // an empty field still switches later refreshes to getDataByUid.
                        byUid = 1;
                        cid = 0;
                        searchText.setError(null);
                        if (TextUtils.isEmpty(searchText.getText().toString())) {
                            searchText.setError("请输入用户ID");
                        } else {
                            getDataByUid();
                        }
                    }
                });
            }
        }
    }

    // 根据用户uid获取历史违规记录
    private void getDataByUid() {
        Map<String, String> params = new HashMap<>();
        // Example: cid 0 sends page=1, and after one load-more cid 1 sends page=2.
        params.put("page", String.valueOf(cid + 1));
        params.put("mode", "list");
        // The uid is the raw text of the search field, appended to the URL as typed.
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=" + searchText.getText().toString(), params, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                List<CrimeEntity> dataList = JSON.parseArray(result, CrimeEntity.class);
                // The first page replaces the list and later pages append to it, matching the cid
                // set by the refresh and load-more callbacks.
                if (cid > 0) {
                    crimeListData.addAll(dataList);
                } else {
                    crimeListData = dataList;
                }
                setAdapter();
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(DarkRoomActivity.this, errorCode);
                // setAdapter still runs on failure so the refresh or load indicator is stopped.
                setAdapter();
                // Stepping cid back one page lets the next load-more ask for the same page again.
                if (cid > 0) cid--;
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    // 获取黑名单列表
    private void getDataList() {
        // Unlike getDataByUid, cid goes into the URL as the server cursor rather than a page
        // number.
        ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?version=5&module=forummisc&action=showdarkroom&cid=" + cid, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                // darkRoomData is overwritten on every success, so only the latest page's full
                // response is kept.
                darkRoomData = JSON.parseObject(result, DarkRoomData.class);
                if (cid > 0) {
                    crimeListData.addAll(darkRoomData.getVariables().getCrimelist());
                } else {
                    crimeListData = darkRoomData.getVariables().getCrimelist();
                }
                setAdapter();
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(DarkRoomActivity.this, errorCode);
                setAdapter();
                if (cid > 0) {
                    cid = 0;
                }
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    // MyListView设置适配器
    private void setAdapter() {
        // The first call only builds the empty view and adapter. Later calls update the data and
        // end the indicator that started the request, chosen by cid.
        if (darkRoomAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) crimeList.getParent()).addView(emptyView);
            crimeList.setEmptyView(emptyView);  // 设置空布局

            View listHeader = View.inflate(this, R.layout.list_header_extract_log, null);
            TextView reason = (TextView) listHeader.findViewById(R.id.logTime);
            TextView uid = (TextView) listHeader.findViewById(R.id.logMoney);
            TextView type = (TextView) listHeader.findViewById(R.id.logStatus);
            TextView endTime = (TextView) listHeader.findViewById(R.id.logAction);
            reason.setText("违规原因");
            uid.setText("违规用户");
            type.setText("处罚方式");
            endTime.setText("恢复时间");

            // byUid is passed so the adapter can lay out rows differently for search results.
            darkRoomAdapter = new DarkRoomAdapter(DarkRoomActivity.this, crimeListData, byUid);
            crimeList.setAdapter(darkRoomAdapter);
        } else {
            darkRoomAdapter.updateAdapter(crimeListData, byUid);
            if (cid > 0) {
                // cid above 0 means the request came from load-more, so the footer is closed;
                // otherwise the pull-down header is.
                crimeList.setLoadComplete();
            } else {
                crimeList.setRefreshComplete();
            }
        }
    }

    // 获取当前用户的黑名单状态
    private void getCrimeStatus() {
        // The uid comes from the launching intent; a missing value or "0" skips the check
        // entirely.
        final String uid = getIntent().getStringExtra("uid");
        if (uid != null && !uid.equals("0")) {
            ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=" + uid, null, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(final String result) {
                    MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                    // "normal" means the user is not penalised; any other messageval opens the
                    // warning.
                    if (messageEntity != null && !messageEntity.getMessageval().equals("normal")) {
                        showConfirmDialog(uid, messageEntity);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(DarkRoomActivity.this, errorCode);
                }

                @Override
                public void onBefore(String url) {
                }
            });
        }
    }

    // 显示确认框
    private void showConfirmDialog(final String uid, final MessageEntity msg) {
        // The dialog cannot be cancelled and its negative button is hidden, so the positive button
        // is the only way out.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null); // 获取确认框的布局文件
            ((TextView)confirmView.findViewById(R.id.dialogTitle)).setText("警告提示");
            ((TextView)confirmView.findViewById(R.id.negativeButton)).setVisibility(View.GONE);
            ((LinearLayout)confirmView.findViewById(R.id.payTips)).setVisibility(View.GONE);
            confirmDialog = new android.support.v7.app.AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        ((TextView)confirmView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // "lock" only closes the dialog. Any other value is expected to be a JSON string
                // array: element 0 names the chat session and element 1 is passed to IMUtils.login
                // with the uid.
                if (!msg.getMessageval().equals("lock")){
                    final List<String> jsonArr = JSON.parseArray(msg.getMessageval(), String.class);  // 解析字符串json数组
                    if (jsonArr != null) {
                        // If the chat client is already logged in, the login step is skipped and
                        // the chat opens at once.
                        if (NIMClient.getStatus() == StatusCode.LOGINED) {
                            toChatActivity(jsonArr.get(0), uid);
                        } else {
                            // An empty element 1 means no login is attempted, so the dialog just
                            // closes.
                            if (!jsonArr.get(1).isEmpty()) {
                                RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                                    @Override
                                    public void onSuccess(LoginInfo param) {
                                        toChatActivity(jsonArr.get(0), uid);
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        Toast.makeText( DarkRoomActivity.this, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        Toast.makeText( DarkRoomActivity.this, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                                    }
                                };
                                // 登录聊天系统
                                IMUtils.login(uid, jsonArr.get(1), callback);
                            }
                        }
                    }
                }
            }
        });
        TextView centent = ((TextView)confirmView.findViewById(R.id.dialogContent));
        centent.setTextColor(Color.parseColor("#666666"));
        // The message text is rendered as HTML, so server markup such as line breaks is shown as
        // formatted text.
        centent.setText(Html.fromHtml(msg.getMessagestr()));
        confirmDialog.show();
    }

    // 前往聊天
    private void toChatActivity(String sessionId, String uid) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The session id gets an "nb" prefix, so element "123" opens session "nb123". The
        // penalised uid goes along as the "crime" extra.
        intent.putExtra("sessionId", "nb" + sessionId);
        intent.putExtra("crime", uid);
        startActivity(intent);
    }
}
