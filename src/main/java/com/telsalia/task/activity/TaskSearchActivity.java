/*
 * Lets a logged-in user search tasks by one of four modes, then lists the results, with earning
 * shortcuts and a native ad shown while no search has run. The popup from showSelectWindow sets
 * typeStr and the input type; the search button checks the input and calls searchAction, which
 * posts the mode, text and a token. On success the parsed list replaces taskData. The first result
 * builds the adapter and swaps the earn box for the list, and later results only refresh it.
 * Tapping a row sends that task as JSON to TaskViewActivity. The ad reports through the
 * NativeADListener callbacks at the end, which only log.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.task.R;
import com.telsalia.task.activity.tasklist.TaskListAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MiitHelper;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSearchActivity extends AppCompatActivity implements View.OnClickListener, NativeADListener {

    /**
     * Earning shortcuts whose visibility and click handling depend on the shared CommonData read
     * in onCreate.
     */
    private ImageView earnMiner, earnGame, earnMore;
    private ListView taskList;
    private EditText searchText;
    private TextView searchType;
    private ScrollView earnBox;
    private PopupWindow searchTypeWindow;
    /**
     * Search mode sent as the "m" request parameter. It stays task-ID mode until the user picks
     * another entry in the popup.
     */
    private String typeStr = "byTaskId";

    private CommonData commonData;
    /**
     * Latest parsed search result. The row click handler indexes into it by position, so it must
     * be the same list the adapter was last given.
     */
    private List<TaskRewardData> taskData;
    /**
     * Created on the first successful search and reused by every later one.
     */
    private TaskListAdapter taskListAdapter;

    private FrameLayout nativeContainer;
    private NativeAD nad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        Function.setStatusBarColor(this, "FULLSCREEN");

        ImageView goBack = findViewById(R.id.goBack);
        searchType = findViewById(R.id.searchType);
        searchText = findViewById(R.id.searchText);
        earnBox = findViewById(R.id.earnBox);
        earnGame = findViewById(R.id.earnGame);
        earnMiner = findViewById(R.id.earnMiner);
        earnMore = findViewById(R.id.earnMore);
        nativeContainer = findViewById(R.id.nativeContainer);
        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's position indexes taskData, and the task is serialized back to
                // JSON so the detail screen gets it as a single string extra.
                String json = JSON.toJSONString(taskData.get(i));
                Intent intent = new Intent(TaskSearchActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", json);
                startActivity(intent);
            }
        });
        TextView searchBtn = findViewById(R.id.searchBtn);

        goBack.setOnClickListener(this);
        searchType.setOnClickListener(this);
        earnGame.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // If the shared data is not loaded yet, nothing is hidden and earnMiner and earnMore get
        // no click listener, so tapping them does nothing.
        commonData = ((MyApplication)getApplication()).getCommonData();
        if (commonData != null) {
            if (commonData.getTelsalia() != null) {
                // The picture path from the server is relative, so it is appended to the fixed
                // host.
                Picasso.with(this).load("https://task.example/" + commonData.getTelsalia().getPic()).into(earnMore);
                earnMiner.setOnClickListener(this);
                earnMore.setOnClickListener(this);
            } else {
                earnMiner.setVisibility(View.GONE);
                earnMore.setVisibility(View.GONE);
            }
            // This check runs after the one above, so a non-null store hides all three shortcuts
            // whatever that branch did, including earnGame, whose listener was set
            // unconditionally.
            if (commonData.getStore() != null) {
                earnGame.setVisibility(View.GONE);
                earnMiner.setVisibility(View.GONE);
                earnMore.setVisibility(View.GONE);
            }
        }

        // The ad is rendered into nativeContainer, and its load results come back through this
        // activity's NativeADListener methods.
        nad = new NativeAD(this, nativeContainer, 640, 0, 0, this);
        nad.loadAD();
    }

    /**
     * Builds the popup only once, wiring its four entries to onClick, and later calls just toggle
     * it. For example, a second tap on searchType while it is open dismisses it.
     */
    private void showSelectWindow(View view) {
        if (searchTypeWindow == null) {
            View contentView = View.inflate(this, R.layout.dialog_task_search_type, null);

            LinearLayout searchByTaskId = contentView.findViewById(R.id.searchByTaskId);
            LinearLayout searchByUid = contentView.findViewById(R.id.searchByUid);
            LinearLayout searchByKeyword = contentView.findViewById(R.id.searchByKeyword);
            LinearLayout searchByClass = contentView.findViewById(R.id.searchByClass);

            searchByUid.setOnClickListener(this);
            searchByKeyword.setOnClickListener(this);
            searchByTaskId.setOnClickListener(this);
            searchByClass.setOnClickListener(this);

            // The last argument makes the popup focusable, so it takes input focus while shown.
            searchTypeWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }

        if (searchTypeWindow.isShowing()) {
            searchTypeWindow.dismiss();
        } else {
            searchTypeWindow.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Does nothing but redirect to login when there is no profile or the member uid is "0".
     * Otherwise it posts the current mode and text and updates the list from the response.
     */
    private void searchAction(final String text) {
        UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("m", typeStr);
        data.put("text", text);
        // The token is the MD5 of the uid followed by a fixed suffix. For example, uid "123"
        // hashes the string "123com.telsalia.search".
        String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "com.telsalia.search");
        data.put("version", "340");
        data.put("token", token);
        ApiUtils.post("https://api.example/plugin.php?id=yz_task:index&ac=search&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // Failures only show an error, and the list keeps its previous results.
                ApiError.showError(TaskSearchActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                Log.d("tag", "onSuccess: json" + json);
                // A null parse result skips both branches below, so the list view keeps showing
                // whatever it had before.
                taskData = JSON.parseArray(json, TaskRewardData.class);
                if (taskData != null) {
                    // On the first result the empty view is added to the ListView's parent exactly
                    // once, which is why this branch runs only while the adapter is null. It also
                    // hides the earn box and shows the list, so later searches only swap the data.
                    if (taskListAdapter == null) {
                        // 首次加载，实例化 Adapter
                        View emptyView = View.inflate(TaskSearchActivity.this, R.layout.common_empty, null);
                        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        ((ViewGroup)taskList.getParent()).addView(emptyView);
                        taskList.setEmptyView(emptyView);

                        taskListAdapter = new TaskListAdapter(TaskSearchActivity.this, taskData, "reward");
                        taskList.setAdapter(taskListAdapter);

                        earnBox.setVisibility(View.GONE);
                        taskList.setVisibility(View.VISIBLE);
                    } else {
                        taskListAdapter.updateAdapter(taskData, "reward");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler covers the toolbar, the popup entries, the shortcuts and the search button,
        // keyed by view id.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.searchType:
                showSelectWindow(v);
                break;
            case R.id.searchByTaskId:
                // Each popup entry closes the popup, clears the old input and sets a matching
                // hint. The two ID modes switch the keyboard to numeric and the keyword and name
                // modes to text, and typeStr is recorded for the next search.
                searchTypeWindow.dismiss();
                searchType.setText("任务ID");
                searchText.setText("");
                searchText.setHint("请输入任务ID");
                searchText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                typeStr = "byTaskId";
                break;
            case R.id.searchByUid:
                searchTypeWindow.dismiss();
                searchType.setText("商家ID");
                searchText.setText("");
                searchText.setHint("请输入商家ID");
                searchText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                typeStr = "byUid";
                break;
            case R.id.searchByKeyword:
                searchTypeWindow.dismiss();
                searchType.setText("关键字");
                searchText.setText("");
                searchText.setHint("请输入关键字");
                searchText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                typeStr = "byKeyword";
                break;
            case R.id.searchByClass:
                searchTypeWindow.dismiss();
                searchType.setText("项目名");
                searchText.setText("");
                searchText.setHint("请输入项目名");
                searchText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                typeStr = "byClass";
                break;

            case R.id.earnGame:
                final UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
                // Uses the same login test as searchAction: a missing profile or uid "0" sends the
                // user to login verification.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Jump.loginVerify(this);
                } else if (commonData != null && commonData.getGame().equals("1")) {
                    MiitHelper miitHelper = new MiitHelper();
                    // Device IDs arrive through a callback, and the game page is opened only from
                    // inside it, with the OAID it delivers.
                    miitHelper.getDeviceIds(this, new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsAvailed(boolean isSupport, String msaAID) {
                            Log.d("tag", "support: " + isSupport + " OnIdsAvailed: " + msaAID);
                            startGameActivity(userProfile.getVariables().getMember_uid(), msaAID);
                        }
                    });
                } else {
                    Function.toast(this, "请先完成所有新人任务");
                    Intent intent = new Intent(this, NewUserActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.searchBtn:
                // Any earlier error is cleared first. Empty input shows an inline error and keeps
                // focus without sending a request.
                searchText.setError(null);
                if (searchText.getText().toString().isEmpty()) {
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                } else {
                    searchAction(searchText.getText().toString());
                }
                break;

            case R.id.earnMiner:
            case R.id.earnMore:
                // Checked again here because the tap handler can't assume the link data is
                // present.
                if (commonData != null && commonData.getTelsalia() != null) {
                    Uri uri = Uri.parse(commonData.getTelsalia().getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    // 启动游戏赚钱页面
    private void startGameActivity(String uid, String OAID) {
        // Opens the game-offer page keyed by the member uid, styled with an orange bar, white
        // title and back arrow, and passes along the OAID from the device-ID callback.
        XWADPage.jumpToAD(
                new XWADPageConfig.Builder(uid)
                        .pageType(0)
                        .actionBarBgColor("#FA6B24")
                        .actionBarBackImageRes(R.drawable.arrow_left_white)
                        .actionBarTitle("游戏赚钱")
                        .actionBarTitleColor("#FFFFFF")
                        .msaOAID(OAID)
                        .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad created in onCreate, which may still be loading.
        if (nad != null) {
            nad.destroy();
        }
    }

    @Override
    public void onSuccess(int canvasWinSize, View view) {
        Log.d("tips", "UserFragmentCenter: onSuccess");
    }

    @Override
    public void onFailed(int code, AdError adError) {
        Log.i("tips", "UserFragmentCenter: onFailed, eCode=" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        Log.d("tips", "UserFragmentCenter: onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d("tips", "UserFragmentCenter: onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.d("tips", "UserFragmentCenter: onADClosed");
    }

    @Override
    public void onPreload() {
        Log.d("tips", "UserFragmentCenter: onPreload");
    }
}
