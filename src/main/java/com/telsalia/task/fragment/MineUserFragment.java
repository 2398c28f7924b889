/*
 * Builds the account screen as a ListView: a header with avatar, UID, group progress and shortcut
 * buttons, eight menu rows, and an optional footer with a ranking button. onCreateView and
 * onActivityCreated set up the list once. onResume re-reads the profile from MyApplication and
 * refreshes the header, the report and unread-message badges, and the group "1" warning banner.
 * Row titles live in the shared mapList, which network callbacks and the IM client's unread count
 * edit in place before passing it back to the adapter. Taps on rows and header views go through
 * itemClickSwitch and onClick, and both first send a user without a profile to
 * Function.openPattern.
 */
package com.telsalia.task.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.util.XWUtils;
import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.ChatListActivity;
import com.telsalia.task.activity.DarkRoomActivity;
import com.telsalia.task.activity.MainActivity;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.ContactsActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.RankingActivity;
import com.telsalia.task.activity.ManageTaskActivity;
import com.telsalia.task.activity.TaskMineActivity;
import com.telsalia.task.activity.TaskMsgListActivity;
import com.telsalia.task.activity.TaskReportActivity;
import com.telsalia.task.activity.UserGroupActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.activity.UserVipActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.adapter.MainMineAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.IMApi;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.HomeData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.SpaceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MineUserFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, taken in onCreateView. Later code casts it to MainActivity and to Activity,
     * so the casts throw unless the fragment sits in a MainActivity.
     */
    private Context mContext;
    /**
     * Profile snapshot from MyApplication, reloaded on every onResume. Most checks treat a null
     * value or a member uid of "0" as logged out.
     */
    private UserProfileData userProfileData;
    /**
     * Backing rows for the adapter, filled once by initMapData. Each map has an "icon" drawable id
     * stored as a string and a "title" that may carry a font tag with a red count. Index 2 is the
     * report row and index 3 the messages row, and other methods rewrite both in place.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();
    /**
     * List header with the profile summary and shortcut buttons. initHeaderData looks up its child
     * views again on each refresh.
     */
    private View headerView;
    /**
     * Kept across view recreation, so onActivityCreated reuses it instead of refilling mapList.
     */
    private MainMineAdapter mainMineAdapter;
    private ListView mineList;
    /**
     * Earn-game image in the header. A click opens the game SDK after login and new-user checks,
     * and group "1" also gets a long press that opens the task message list.
     */
    private ImageView earnGame;
    /**
     * Warning banner in the header. onResume shows it for group "1", and getMessageCount sets its
     * text from the fetched count.
     */
    private TextView warningMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        if (getActivity() != null) {
            // Initial profile read. onResume reads it again, so profile changes made on other
            // screens appear when the user returns here.
            userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfileData();
        }
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        View view = View.inflate(mContext, R.layout.fragment_mine_user, null);
        mineList = view.findViewById(R.id.mineList);
        return view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before setAdapter, which older ListView versions require for headers
        // and footers. Passing false for selectable keeps it out of item clicks, but it still
        // takes position 0, which shifts every menu row's position up by one.
        headerView = View.inflate(mContext, R.layout.list_header_fragment_mine, null);
        earnGame = headerView.findViewById(R.id.earnGame);
        warningMessage = headerView.findViewById(R.id.warningMessage);
        // List Header
        mineList.addHeaderView(headerView, null, false);
        // List Footer
        String homeDataJson = ((MainActivity) mContext).getHomeDataJson();
        // The footer depends on the home data JSON held by MainActivity. When the JSON is null or
        // the shop flag is not "1", no footer is added and the list ends at the last menu row.
        if (homeDataJson != null) {
            HomeData homeData = JSON.parseObject(homeDataJson, HomeData.class);
            if (homeData != null && homeData.getShop().equals("1")) {
                View footerView = View.inflate(mContext, R.layout.list_footer_fragment_mine, null);
                ImageView rank = footerView.findViewById(R.id.rank);
                rank.setVisibility(View.VISIBLE);
                rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RankingActivity.class);
                        startActivity(intent);
                    }
                });
                // Also non-selectable, so its only click handling is the rank image listener
                // above.
                mineList.addFooterView(footerView, null, false);
            }
        }
        // List Item Click
        mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is passed unchanged; itemClickSwitch counts the header as
                // position 0.
                itemClickSwitch(position);
            }
        });
        // Swallow touches while no user is logged in
        mineList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so while the profile is null or the uid is
                // "0" the list neither scrolls nor fires item clicks. Returning false lets
                // ListView handle the event normally. The field is read at touch time, so the
                // check follows the value refreshed in onResume.
                if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
                    Log.d("tag", "onTouch: false");
                    return false;
                }
                Log.d("tag", "onTouch: true");
                return true;
            }
        });
        // List Data
        if (mainMineAdapter == null) {
            // initMapData appends to mapList, so it runs only when no adapter exists. Without this
            // guard, a recreated view would get duplicate rows.
            initMapData();
            mainMineAdapter = new MainMineAdapter(mContext, mapList);
            mineList.setAdapter(mainMineAdapter);
        } else {
            // The reused adapter still wraps the same mapList, so badge titles set earlier stay in
            // place.
            mineList.setAdapter(mainMineAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks this screen's bottom-menu tab and reloads the profile each time the fragment
        // becomes visible.
        if (getActivity() != null) {
            RadioButton mineMenu = getActivity().findViewById(R.id.menuMine);
            mineMenu.setChecked(true);
            userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfileData();
        }
        // When logged out, the method stops here and leaves the header and badges as they were.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            return;
        }
        // Both calls rely on the headerView, mapList and adapter created in onActivityCreated,
        // which runs before onResume.
        initHeaderData();
        getReportCount();
        // Group "1" gets extra features: a long press on the earn-game image opens the task
        // message list, the warning banner becomes visible, and the warning count is fetched.
        if (userProfileData.getVariables().getGroupid().equals("1")) {
            earnGame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startActivity(new Intent(mContext, TaskMsgListActivity.class));
                    return true;
                }
            });
            warningMessage.setVisibility(View.VISIBLE);
            getMessageCount();
        }
        // The messages badge is refreshed only while the IM client is logged in; otherwise the
        // title keeps its previous text. For example, an unread total of 3 appends a red "[3]" to
        // the messages title, and 0 restores the plain title.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            int MsgUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            if (MsgUnreadCount > 0) {
                mapList.get(3).put("title", "我的消息 <font color='#ff0000'>[" + MsgUnreadCount + "]</font>");
                mainMineAdapter.updateAdapter(mapList);
            } else {
                mapList.get(3).put("title", "我的消息");
                mainMineAdapter.updateAdapter(mapList);
            }
        }
    }

    private void initHeaderData() {
        ImageView userAvatar = headerView.findViewById(R.id.userAvatar);
        ImageView vipFlag = headerView.findViewById(R.id.vipFlag);
        TextView realName = headerView.findViewById(R.id.realName);
        TextView groupTitle = headerView.findViewById(R.id.groupTitle);
        ProgressBar progress = headerView.findViewById(R.id.groupProgress);
        TextView groupProgressTips = headerView.findViewById(R.id.groupProgressTips);

        // Picasso loads the avatar from a URL built from the member uid.
        Picasso.with(mContext)
                .load("https://site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfileData.getVariables().getMember_uid())
                .into(userAvatar);

        List<SpaceEntity> spaceEntities = userProfileData.getVariables().getSpace();
        // get(0) throws on an empty list, so the profile must carry at least one space entry. Only
        // the first entry is used.
        SpaceEntity spaceEntity = spaceEntities.get(0);

        // Avatar status "0" hides the VIP flag, and "1" or "2" picks one of two flag images. Any
        // other value shows the flag with whatever image the view already has.
        if (spaceEntity.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (spaceEntity.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (spaceEntity.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        // The uid goes through getFormatUid, so uid 42 is shown as "UID: 00042".
        realName.setText("UID: " + getFormatUid(userProfileData.getVariables().getMember_uid()));
        // Group "15" shows a fixed max-level title instead of the group's own title.
        if (spaceEntity.getGroupid().equals("15")) {
            groupTitle.setText("满级");
        } else {
            groupTitle.setText(spaceEntity.getGroup().getGrouptitle());
        }

        int progressNumber;
        // Groups "1" and "15" get a full bar. This check reads the profile-level group id, while
        // the title above reads the space entry's group id.
        if (userProfileData.getVariables().getGroupid().equals("1") || userProfileData.getVariables().getGroupid().equals("15")) {
            progressNumber = 100;
            groupProgressTips.setText("100 / 100");
        } else {
            if (spaceEntity.getGroup().getCreditslower() != null) {
                // Credits divided by creditslower, as a percentage truncated by the int cast. For
                // example, 30 credits with creditslower 120 gives 30 / 120 * 100 = 25. ProgressBar
                // clamps results above its max.
                progressNumber = (int) (Float.valueOf(spaceEntity.getCredits()) / Float.valueOf(spaceEntity.getGroup().getCreditslower()) * 100);
                groupProgressTips.setText(spaceEntity.getCredits() + " / " + spaceEntity.getGroup().getCreditslower());
            } else {
                // Without creditslower the bar is empty and the tip shows a zero placeholder.
                progressNumber = 0;
                groupProgressTips.setText("000 / 000");
            }
        }
        progress.setProgress(progressNumber);

        RelativeLayout allowRight = headerView.findViewById(R.id.allowRight);
        LinearLayout vipBtn = headerView.findViewById(R.id.vipBtn);
        LinearLayout progressBox = headerView.findViewById(R.id.progressBox);
        LinearLayout mineAssets = headerView.findViewById(R.id.mineAssets);
        LinearLayout mineContacts = headerView.findViewById(R.id.mineContacts);
        LinearLayout mineExtractLog = headerView.findViewById(R.id.mineExtractLog);
        LinearLayout mineReward = headerView.findViewById(R.id.mineReward);

        // All these header views share the fragment's onClick. They are set again on every resume,
        // and each call replaces the previous listener rather than adding one.
        userAvatar.setOnClickListener(this);
        allowRight.setOnClickListener(this);
        vipBtn.setOnClickListener(this);
        progressBox.setOnClickListener(this);
        mineAssets.setOnClickListener(this);
        mineContacts.setOnClickListener(this);
        mineExtractLog.setOnClickListener(this);
        mineReward.setOnClickListener(this);
        earnGame.setOnClickListener(this);
        warningMessage.setOnClickListener(this);
    }

    private void getReportCount() {
        Request request = new Request.Builder()
                .url("https://api.example/plugin.php?id=yz_task:index&ac=reportCount&mobile=2")
                .build();
        // Fetches the count for the report row badge. On failure only a toast appears, and the row
        // title keeps its last text.
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                // Only a "success" messageval changes the title. messagestr must be numeric,
                // because Integer.valueOf throws otherwise.
                if (messageEntity.getMessageval().equals("success")) {
                    if (Integer.valueOf(messageEntity.getMessagestr()) > 0) {
                        // Index 2 is the third row, shown at list position 3 after the header. For
                        // example, messagestr "5" appends a red "[5]" in a font tag.
                        mapList.get(2).put("title", "举报维权 <font color='#ff0000'>[" + messageEntity.getMessagestr() + "]</font>");
                        mainMineAdapter.updateAdapter(mapList);
                    } else {
                        mapList.get(2).put("title", "举报维权");
                        mainMineAdapter.updateAdapter(mapList);
                    }
                }
            }
        });
    }

    private void getMessageCount() {
        Request request = new Request.Builder()
                .url("https://api.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=&filter=newpm")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The response is parsed with the profile class only to read its count field.
                UserProfileData data = JSON.parseObject(response, UserProfileData.class);
                String count = data.getVariables().getCount();
                // A null or zero count leaves the banner text as it was; the banner is not hidden
                // here.
                if (count != null && Integer.valueOf(count) > 0) {
                    warningMessage.setVisibility(View.VISIBLE);
                    warningMessage.setText("管理员注意：有" + count + "条警告提示！");
                }
            }
        });
    }

    // Left-pads the uid with zeros to five digits
    private String getFormatUid(String uid) {
        // Integer.valueOf throws NumberFormatException for a non-numeric uid. Parsing also drops
        // any leading zeros before padding.
        int integer = Integer.valueOf(uid);
        String formatUid;
        // Each branch pads to five digits: 7 gives 00007, 456 gives 00456, and 12345 or more is
        // returned as is.
        if (integer < 10) {
            formatUid = "0000" + integer;
        } else if (integer < 100) {
            formatUid = "000" + integer;
        } else if (integer < 1000) {
            formatUid = "00" + integer;
        } else if (integer < 10000) {
            formatUid = "0" + integer;
        } else {
            formatUid = String.valueOf(integer);
        }
        return formatUid;
    }

    /**
     * Builds the eight fixed menu rows. itemClickSwitch and the badge updates depend on these
     * indexes, so a reorder here must be matched in both places.
     */
    private void initMapData() {
        Map<String, String> item1 = new HashMap<>();
        item1.put("icon", String.valueOf(R.drawable.my_post));
        item1.put("title", "悬赏管理");
        Map<String, String> item2 = new HashMap<>();
        item2.put("icon", String.valueOf(R.drawable.my_task));
        item2.put("title", "我的任务");
        Map<String, String> item3 = new HashMap<>();
        item3.put("icon", String.valueOf(R.drawable.my_report));
        item3.put("title", "举报维权");
        Map<String, String> item4 = new HashMap<>();
        item4.put("icon", String.valueOf(R.drawable.my_msg));
        item4.put("title", "我的消息");
        Map<String, String> item5 = new HashMap<>();
        item5.put("icon", String.valueOf(R.drawable.my_service));
        item5.put("title", "联系我们");
        Map<String, String> item6 = new HashMap<>();
        item6.put("icon", String.valueOf(R.drawable.my_help));
        item6.put("title", "教程帮助");
        Map<String, String> item7 = new HashMap<>();
        item7.put("icon", String.valueOf(R.drawable.my_comment));
        item7.put("title", "意见反馈");
        Map<String, String> item9 = new HashMap<>();
        item9.put("icon", String.valueOf(R.drawable.my_darkroom));
        item9.put("title", "黑户名单");
        // The add order sets the row order; because of the header, list position n shows mapList
        // index n - 1.
        mapList.add(item1);
        mapList.add(item2);
        mapList.add(item3);
        mapList.add(item4);
        mapList.add(item5);
        mapList.add(item6);
        mapList.add(item7);
        mapList.add(item9);
    }

    private void itemClickSwitch(int position) {
        // Same logged-out test as the touch listener. A click that still gets through opens
        // Function.openPattern instead of a screen.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Function.openPattern(mContext);
            return;
        }
        // Positions start at 1 because the header takes position 0. Position 1 is the first row
        // and 8 the last, and any other position does nothing.
        switch (position) {
            case 1:
                startActivity(new Intent(mContext, ManageTaskActivity.class));
                break;
            case 2:
                startActivity(new Intent(mContext, TaskMineActivity.class));
                break;
            case 3:
                startActivity(new Intent(mContext, TaskReportActivity.class));
                break;
            // The messages row goes through toChatListActivity, which may log in to the IM service
            // first.
            case 4:
                toChatListActivity();
                break;
            case 5:
                Intent intentService = new Intent(mContext, AboutActivity.class);
                intentService.putExtra("mode", "service");
                startActivity(intentService);
                break;
            case 6:
                // The help and feedback pages need CommonData for their relative URL. Without
                // CommonData only a toast appears, and with no activity nothing happens.
                if (getActivity() != null) {
                    CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
                    if (commonData != null) {
                        Intent intent = new Intent(mContext, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "教程帮助");
                        intent.putExtra("browserAddress", "https://site.example/" + commonData.getCommonUrl().getHelpUrl());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 7:
                if (getActivity() != null) {
                    CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
                    if (commonData != null) {
                        Intent intent = new Intent(mContext, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "意见反馈");
                        intent.putExtra("browserAddress", "https://site.example/" + commonData.getCommonUrl().getAdviseUrl());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 8:
                startActivity(new Intent(mContext, DarkRoomActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the chat list. If the IM client is already logged in, the list opens directly.
     * Otherwise the method fetches an IM token, stores it in CommonData, logs in through IMApi,
     * and opens the list only from the login success callback.
     */
    public void toChatListActivity() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            if (mainMineAdapter != null) {
                // Clears the messages badge before opening the list. The null check matters
                // because the adapter does not exist before onActivityCreated has run.
                mapList.get(3).put("title", "我的消息");
                mainMineAdapter.updateAdapter(mapList);
            }
            Intent intent = new Intent(mContext, ChatListActivity.class);
            startActivity(intent);
        } else {
            Request request = new Request.Builder()
                    .url("https://api.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2")
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                    if (messageEntity != null) {
                        // A "login" reply calls Function.login, and "success" carries the token in
                        // messagestr. Any other value is shown as a toast with messagestr.
                        if (messageEntity.getMessageval().equals("login")) {
                            Function.login(mContext);
                        } else if (messageEntity.getMessageval().equals("success")) {
                            // mContext is cast to Activity to reach MyApplication. CommonData both
                            // holds the token and supplies the uid for the IM login.
                            MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
                            CommonData commonData = application.getCommonData();
                            if (commonData == null) {
                                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The token is saved and written back to the application before login,
                            // so it stays stored even if the IM login fails.
                            commonData.setImToken(messageEntity.getMessagestr());
                            application.setCommonData(commonData);
                            RequestCallback<LoginInfo> callback =
                                    new RequestCallback<LoginInfo>() {
                                        @Override
                                        public void onSuccess(LoginInfo param) {
                                            Intent intent = new Intent(mContext, ChatListActivity.class);
                                            mContext.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            Toast.makeText(mContext, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                            Toast.makeText(mContext, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                            // The login uses the uid from CommonData, not from the profile.
                            // Failures show a toast, and onFailed adds the error code.
                            IMApi.login(commonData.getUid(), messageEntity.getMessagestr(), callback);
                        } else {
                            Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only a null profile is redirected here; a uid of "0" passes, and the earn-game case runs
        // the fuller check itself.
        if (userProfileData == null) {
            Function.openPattern(mContext);
            return;
        }
        switch (v.getId()) {
            case R.id.userAvatar:
                Intent intentShop = new Intent(mContext, UserShopActivity.class);
                intentShop.putExtra("touid", userProfileData.getVariables().getMember_uid());
                mContext.startActivity(intentShop);
                break;
            case R.id.allowRight:
                startActivity(new Intent(mContext, UserProfileActivity.class));
                break;
            case R.id.vipBtn:
                Intent intentVip = new Intent(mContext, AboutActivity.class);
                intentVip.putExtra("mode", "setting");
                // Request code 0 ties this launch to onActivityResult.
                startActivityForResult(intentVip, 0);
                break;
            case R.id.progressBox:
                startActivity(new Intent(mContext, UserGroupActivity.class));
                break;
            case R.id.mineAssets:
                startActivity(new Intent(mContext, AssetsActivity.class));
                break;
            case R.id.mineContacts:
                startActivity(new Intent(mContext, ContactsActivity.class));
                break;
            case R.id.mineExtractLog:
                startActivity(new Intent(mContext, BankExtractLogActivity.class));
                break;
            case R.id.mineReward:
                startActivity(new Intent(mContext, UserVipActivity.class));
                break;
            case R.id.earnGame:
                // Reads a fresh profile from the application into a local variable that shadows
                // the field.
                UserProfileData userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfileData();
                if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
                    Function.openPattern(mContext);
                    return;
                }
                CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
                // Missing CommonData or a game flag other than "1" shows a centered toast and
                // opens the new-user screen instead of the game page.
                if (commonData == null || !commonData.getGame().equals("1")) {
                    Toast toast = Toast.makeText(mContext, "请先完成所有新人任务", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    startActivity(new Intent(mContext, NewUserActivity.class));
                    return;
                }
                // Configures the SDK's shared instance with the member uid, a title and mode 0, in
                // that order, then calls jumpToAd.
                XWUtils.getInstance(mContext).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", userProfileData.getVariables().getMember_uid());
                XWUtils.getInstance(mContext).setTitle("游戏赚钱");
                XWUtils.getInstance(mContext).setMode(0);
                XWUtils.getInstance(mContext).jumpToAd();
                break;
            case R.id.warningMessage:
                startActivity(new Intent(mContext, TaskMsgListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the vipBtn launch (request code 0) when it returns RESULT_OK, and then
        // calls MainActivity.outToHome through mContext.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.d("tag", "onActivityResult: out");
            ((MainActivity) mContext).outToHome();
        }
    }
}
