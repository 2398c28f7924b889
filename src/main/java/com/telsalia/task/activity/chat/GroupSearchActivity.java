/*
 * Searches chat groups by keyword, shows the matches in a grid and keeps the last four search
 * terms in SharedPreferences as tappable shortcuts. The search button saves the trimmed text to
 * history and then posts it to the group API; a history shortcut only re-runs the search. Results
 * are parsed into the shared groupListData list, which feeds the grid adapter and is also indexed
 * by grid clicks to open a group's settings. Opening a group needs an active IM session, so a
 * click while logged out starts IMLogin, which may first fetch an IM token from the server through
 * IMRegister.
 */
package com.telsalia.task.activity.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled in by IMLogin and then read by IMRegister's callback, so IMRegister must only run
     * after IMLogin has set it.
     */
    private CommonData commonData;
    private EditText searchText;
    private TextView tips;

    // 搜索记录
    private SharedPreferences sp;
    /**
     * Show history slots t1 to t4, newest first, one TextView per stored key.
     */
    private TextView text1, text2, text3, text4;
    /**
     * Latest parsed search result; grid click positions index into this same list, which is also
     * the list given to the adapter.
     */
    private List<GroupData> groupListData;
    private MyGridView groupGrid;
    private GroupListAdapter groupListAdapter;

    // nativeAD
    private FrameLayout nativeContainer;
    /**
     * Loaded once in onCreate, hidden once any search starts, and released in onDestroy.
     */
    private NativeAD nad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        Function.setStatusBarColor(this, "#f1f1f1");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        goBack.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // Private preferences file holding the history under the keys t1, t2, t3 and t4.
        sp = getSharedPreferences("SearchGroupHistory_Prefs", MODE_PRIVATE);

        searchText = (EditText) findViewById(R.id.searchText);
        tips = (TextView) findViewById(R.id.tips);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);

        // History is read only here, so terms saved later in this screen appear only the next time
        // it opens.
        getSearchHistory();

        groupGrid = (MyGridView) findViewById(R.id.groupGrid);
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Settings open only with a logged-in IM session; otherwise a login starts and the
                // user has to tap again once it succeeds.
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    Intent intent = new Intent(GroupSearchActivity.this, GroupSettingActivity.class);
                    // Position maps straight into groupListData because the adapter was built from
                    // that list.
                    intent.putExtra("teamID", groupListData.get(position).getFid());
                    startActivity(intent);
                } else {
                    Function.toast(GroupSearchActivity.this, "群聊登录中，请重试...");
                    IMLogin();
                }
            }
        });

        nativeContainer = (FrameLayout) findViewById(R.id.nativeContainer);
        nad = new NativeAD(this, nativeContainer, 640, 0, 0, null);
        nad.loadAD();
    }

    /**
     * 搜索群
     */
    private void searchGroup(String text) {
        // The body sends the action "search" and the raw keyword; an empty keyword is still sent.
        Map<String, String> param = new HashMap<>();
        param.put("ac", "search");
        param.put("text", text);

        ApiUtils.post("https://api.sample-task.example/plugin.php?id=yz_base:apigroup&mobile=2", param, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String json) {
                // The response is read as a JSON array of GroupData; a null or empty list shows
                // the no-result tip and still goes to the adapter.
                groupListData = JSON.parseArray(json, GroupData.class);
                if (groupListData != null && groupListData.size() > 0) {
                    tips.setVisibility(View.GONE);
                } else {
                    tips.setVisibility(View.VISIBLE);
                }
                setGroupAdapter(groupListData);
            }

            @Override
            public void onFailure(int error) {
                ApiError.showError(GroupSearchActivity.this, error);
            }
        });
    }

    // 设置搜索结果列表
    private void setGroupAdapter(List<GroupData> data) {
        // The first result creates the adapter and binds it to the grid; later results go through
        // updateAdapter so the grid keeps one adapter.
        if (groupListAdapter == null) {
            groupListData = data;
            groupListAdapter = new GroupListAdapter(this, groupListData);
            groupGrid.setAdapter(groupListAdapter);
        }
        else {
            groupListData = data;
            groupListAdapter.updateAdapter(groupListData);
        }

    }


    // 获取搜索记录
    private void getSearchHistory() {
        // Each slot is read on its own; a missing key leaves its TextView unchanged, so gaps are
        // possible.
        String t1 = sp.getString("t1", null);
        String t2 = sp.getString("t2", null);
        String t3 = sp.getString("t3", null);
        String t4 = sp.getString("t4", null);
        if (t1 != null) {
            text1.setVisibility(View.VISIBLE);
            text1.setText(t1);
        }
        if (t2 != null) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(t2);
        }
        if (t3 != null) {
            text3.setVisibility(View.VISIBLE);
            text3.setText(t3);
        }
        if (t4 != null) {
            text4.setVisibility(View.VISIBLE);
            text4.setText(t4);
        }

    }

    // 添加搜索记录
    private void setSearchHistory(String text) {
        // Empty or null text is not saved, though onClick still runs the search with it.
        if (text == null || text.isEmpty()) {
            return;
        }
        // t4 is not read because it is always overwritten. Example: with t1=a, t2=b, t3=c, t4=d,
        // saving e gives t1=e, t2=a, t3=b, t4=c, and d is dropped.
        String t1 = sp.getString("t1", null);
        String t2 = sp.getString("t2", null);
        String t3 = sp.getString("t3", null);

        SharedPreferences.Editor editor = sp.edit();
        if (t3 != null) {
            editor.putString("t4", t3);
        }
        if (t2 != null) {
            editor.putString("t3", t2);
        }
        if (t1 != null) {
            editor.putString("t2", t1);
        }
        // The new term always takes t1 even if it is already stored, so one term can fill several
        // slots; apply writes in the background.
        editor.putString("t1", text);
        editor.apply();
    }

    // IM 登录
    public void IMLogin() {
        // Does nothing when already logged in.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            commonData = ((MyApplication) getApplication()).getCommonData();
            // Missing app data or uid "0" counts as not signed in to the app, so the user is sent
            // to login verification instead of an IM login.
            if (commonData != null && !commonData.getUid().equals("0")) {
                // One callback serves both the direct login and the login after registration;
                // success is only logged.
                RequestCallback callback = new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.d("tips","GroupListFragment: IMLogin: success");
                    }

                    @Override
                    public void onFailed(int i) {
                        Function.toast(GroupSearchActivity.this, "聊天系统登录失败！" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.d("tag","IMLogin: error");
                        Function.toast(GroupSearchActivity.this, "聊天系统登录失败！");
                    }
                };
                // A stored non-empty token allows a direct login; otherwise IMRegister first gets
                // a token and then logs in with the same callback.
                if (commonData.getImToken() != null && !commonData.getImToken().isEmpty()) {
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), callback);
                } else {
                    IMRegister(callback);
                }
            } else {
                Jump.loginVerify(GroupSearchActivity.this);
            }
        }
    }

    // IM 注册
    private void IMRegister(final RequestCallback<LoginInfo> callback) {
        // Requests an IM token for the current user; the reply is a MessageEntity whose messageval
        // picks the branch.
        ApiUtils.get("https://api.sample-task.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String json) {
                MessageEntity msg = JSON.parseObject(json, MessageEntity.class);
                if (msg != null) {
                    // "login" means the app session is missing, so the login screen opens;
                    // "success" carries the token in messagestr; any other value shows messagestr
                    // as a toast.
                    if (msg.getMessageval().equals("login")) {
                        Jump.login(GroupSearchActivity.this);
                    } else if (msg.getMessageval().equals("success")) {
                        // The token is saved on commonData and pushed back to the application so
                        // later IMLogin calls can log in directly.
                        commonData.setImToken(msg.getMessagestr());
                        ((MyApplication) getApplication()).setCommonData(commonData);
                        IMUtils.login(commonData.getUid(), msg.getMessagestr(), callback);
                    } else {
                        Function.toast(GroupSearchActivity.this, msg.getMessagestr());
                    }
                }
            }

            @Override
            public void onFailure(int error) {
                ApiError.showError(GroupSearchActivity.this, error);
            }
        });
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.searchBtn:
                // Every search path hides the ad container first.
                nativeContainer.setVisibility(View.GONE);
                // Saving runs before the search and both use the trimmed text, so history matches
                // what was searched.
                setSearchHistory(searchText.getText().toString().trim());
                searchGroup(searchText.getText().toString().trim());
                break;
            case R.id.text1:
                nativeContainer.setVisibility(View.GONE);
                // History taps copy the term into the box and search without saving, so the
                // history order stays the same.
                searchText.setText(text1.getText().toString());
                searchGroup(text1.getText().toString());
                break;
            case R.id.text2:
                nativeContainer.setVisibility(View.GONE);
                searchText.setText(text2.getText().toString());
                searchGroup(text2.getText().toString());
                break;
            case R.id.text3:
                nativeContainer.setVisibility(View.GONE);
                searchText.setText(text3.getText().toString());
                searchGroup(text3.getText().toString());
                break;
            case R.id.text4:
                nativeContainer.setVisibility(View.GONE);
                searchText.setText(text4.getText().toString());
                searchGroup(text4.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check covers a destroy before onCreate finished creating the ad.
        if (nad != null) {
            nad.destroy();
        }
    }
}
