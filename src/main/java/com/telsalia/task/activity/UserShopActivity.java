/*
 * Shows one user's shop page: a profile header above a paged list that switches between the user's
 * tasks, followers and followings, plus follow, message, pin-shop and chat actions. onCreate reads
 * the target uid and an optional task id, builds the header and creates the adapter, then fetches
 * the profile and the first list page. Each list fetch builds its URL from followType and page,
 * and its callback replaces or appends followData before setAdapter refreshes the list. The
 * profile response supplies the formhash that follow and delete posts need, and decides whether
 * the header offers follow actions or self-editing.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.adapter.FollowAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.IMApi;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.SpaceEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Serves as the single click listener for the header views, the send button and the setTop view,
 * dispatching on the view id in onClick.
 */
public class UserShopActivity extends AppCompatActivity implements View.OnClickListener {
    private MyListView followList;
    /**
     * Selects which list is shown and which endpoint getFollowData calls; the shown code only
     * assigns "TYPE_TASK", "TYPE_FOLLOWER" and "TYPE_FOLLOWING", and the adapter receives the same
     * value.
     */
    private String followType = "TYPE_TASK";
    /**
     * page is the 1-based page to request; realPosition holds the data index of the last tapped
     * row, so onActivityResult can delete that item after the task screen returns.
     */
    private int page = 1, realPosition;
    /**
     * toUid is the shop owner being viewed and taskId an optional task that enables messaging;
     * actionType is the pending follow operation, "TYPE_ADD" or "TYPE_DEL", and stays null when
     * the owner views their own shop.
     */
    private String toUid, taskId, actionType;
    private CommonData commonData;
    /**
     * userProfileData is the viewed user's profile from the server and supplies the formhash;
     * userInfo is the signed-in viewer's profile from the application, and is null when nobody is
     * signed in.
     */
    private UserProfileData userProfileData, userInfo;
    private ImageView userAvatar;
    private AlertDialog topDialog;
    private EditText sendBox;
    private Button followBtn;
    private TextView feeds, follower, following;
    /**
     * Backing list for the adapter: a refresh replaces it, setting it to null when the server
     * returns no items, and a load-more appends to it.
     */
    private List<FollowData.VariablesBean.FollowBean> followData;
    private FollowAdapter followAdapter;
    /**
     * Profile header inflated in onCreate and attached to the list as a non-selectable header by
     * the first setAdapter call.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);
        Function.setStatusBarColor(this, "#5C6BC2");

        LinearLayout sendMsgBox = findViewById(R.id.sendMsgBox);
        sendBox = findViewById(R.id.sendBox);

        followList = findViewById(R.id.followList);
        // Pull-to-refresh restarts from page 1 and replaces the data. Load-more advances page
        // first so the request asks for the next page, and getFollowData rolls it back if that
        // request fails.
        followList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getFollowData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getFollowData(true);
            }
        });
        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Converts the list position to a data index on the basis that two rows precede
                // the data, so tapping position 2 reads followData index 0. The value is kept for
                // followDelete.
                realPosition = position - 2;
                Intent intent;
                // Follower rows open another instance of this screen for that row's uid, and
                // following rows for its followuid. Task rows open the task view with request code
                // 0, so its result can trigger a delete.
                switch (followType) {
                    case "TYPE_FOLLOWER":
                        intent = new Intent(UserShopActivity.this, UserShopActivity.class);
                        intent.putExtra("touid", followData.get(realPosition).getUid());
                        startActivity(intent);
                        break;
                    case "TYPE_FOLLOWING":
                        intent = new Intent(UserShopActivity.this, UserShopActivity.class);
                        intent.putExtra("touid", followData.get(realPosition).getFollowuid());
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(UserShopActivity.this, TaskViewActivity.class);
                        intent.putExtra("tid", followData.get(realPosition).getTid());
                        startActivityForResult(intent, 0);
                }
            }
        });

        // touid is required for the page to load; tid is optional and only controls the message
        // box.
        toUid = getIntent().getStringExtra("touid");
        taskId = getIntent().getStringExtra("tid");

        if (toUid != null) {
            userInfo = ((MyApplication) getApplication()).getUserProfileData();

            // Messages are tied to a task, so without a task id the input row is hidden.
            if (taskId == null) {
                sendMsgBox.setVisibility(View.GONE);
            }

            Button sendBtn = findViewById(R.id.sendBtn);
            sendBtn.setOnClickListener(this);

            // 加载个人资料
            headerView = View.inflate(this, R.layout.list_header_task_user_info, null);

            userAvatar = headerView.findViewById(R.id.userAvatar);
            followBtn = headerView.findViewById(R.id.followBtn);

            ImageView goBack = headerView.findViewById(R.id.goBack);
            TextView userId = headerView.findViewById(R.id.userId);

            LinearLayout feedsBox = headerView.findViewById(R.id.feedsBox);
            LinearLayout followerBox = headerView.findViewById(R.id.followerBox);
            LinearLayout followingBox = headerView.findViewById(R.id.followingBox);

            feeds = headerView.findViewById(R.id.feeds);
            follower = headerView.findViewById(R.id.follower);
            following = headerView.findViewById(R.id.following);

            // The avatar is loaded by uid alone, so it can show before the profile response
            // arrives.
            Picasso.with(this)
                    .load("https://task.earnapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                    .into(userAvatar);
            userId.setText("UID: " + toUid);

            userAvatar.setOnClickListener(this);
            followBtn.setOnClickListener(this);
            goBack.setOnClickListener(this);
            feedsBox.setOnClickListener(this);
            followerBox.setOnClickListener(this);
            followingBox.setOnClickListener(this);

            // Creates the adapter while followData is still null so the header is attached before
            // any response; later calls take the update branch.
            setAdapter(false); // init adapter

            // The profile and list requests run independently, and either callback may finish
            // first.
            getUserProfile();
            getFollowData(false);

        } else {
            // Without a target uid no header, adapter or request is set up.
            Toast.makeText(this, "未获取到用户信息", Toast.LENGTH_SHORT).show();
            sendMsgBox.setVisibility(View.GONE);
        }
    }

    private void getUserProfile() {
        Request request = new Request.Builder()
                .url("https://api.earnapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2&uid=" + toUid)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                Log.d("tag", "onSuccess:test");
                userProfileData = JSON.parseObject(data, UserProfileData.class);
                // Only the presence of the space list is checked; setUserProfile then reads its
                // first entry.
                if (userProfileData != null && userProfileData.getVariables().getSpace() != null) {
                    setUserProfile();
                }
            }
        });
    }

    private void setUserProfile() {
        SpaceEntity space = userProfileData.getVariables().getSpace().get(0);

        ImageView vipFlag = headerView.findViewById(R.id.vipFlag);
        // avatarstatus picks the badge: "0" hides it, "1" and "2" set different drawables, and any
        // other value leaves it visible with the image the layout already holds.
        if (space.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (space.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (space.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        TextView groupTitle = headerView.findViewById(R.id.groupTitle);
        ProgressBar groupProgress = headerView.findViewById(R.id.groupProgress);
        TextView groupProgressTips = headerView.findViewById(R.id.groupProgressTips);

        int progress = 0;
        // Group id "15" shows the max-level title. Otherwise a known group shows its own title
        // unless status is "-1", and a missing group shows the frozen text.
        if (space.getGroupid().equals("15")) {
            groupTitle.setText("满级");
        } else if (space.getGroup() != null) {
            if (space.getStatus().equals("-1")) {
                groupTitle.setText("封号冻结");
            } else {
                groupTitle.setText(space.getGroup().getGrouptitle());
            }
        } else {
            groupTitle.setText("封号冻结");
        }
        // Progress is credits divided by the group's creditslower, as a percentage: credits 50 and
        // creditslower 200 give (50/200)*100 = 25. Group ids "1" and "15" are fixed at 100.
        // Without a bound the tips keep the "000 / 000" placeholder and progress stays 0.
        if (space.getGroupid().equals("1") || space.getGroupid().equals("15")) {
            progress = 100;
            groupProgressTips.setText("100 / 100");
        } else {
            groupProgressTips.setText("000 / 000");
            if (space.getGroup() != null && space.getGroup().getCreditslower() != null) {
                progress = (int)((Float.valueOf(space.getCredits()) / Float.valueOf(space.getGroup().getCreditslower())) * 100);
                groupProgressTips.setText(space.getCredits() + " / " + space.getGroup().getCreditslower());
            }
        }
        groupProgress.setProgress(progress);

        // setTop belongs to the activity layout, not the header, and is made visible only once the
        // profile has loaded.
        TextView setTopView = findViewById(R.id.setTop);
        setTopView.setVisibility(View.VISIBLE);
        followBtn.setVisibility(View.VISIBLE);
        // A visitor, or any viewer when nobody is signed in, gets contact and follow or unfollow;
        // a newfollower of "0" yields the follow label and "TYPE_ADD". The owner gets edit-profile
        // and pin-shop, and actionType stays null.
        if (userInfo == null || !userInfo.getVariables().getMember_uid().equals(toUid)) {
            setTopView.setText("联 系 我");
            if (space.getNewfollower().equals("0")) {
                followBtn.setText("关 注 我");
                actionType = "TYPE_ADD";
            } else {
                followBtn.setText("取消关注");
                actionType = "TYPE_DEL";
            }
        } else {
            followBtn.setText("修改信息");
            setTopView.setText("置顶店铺");
        }

        setTopView.setOnClickListener(this);

        feeds = headerView.findViewById(R.id.feeds);
        follower = headerView.findViewById(R.id.follower);
        following = headerView.findViewById(R.id.following);

        // Only the follower and following counts are filled from the profile; the feeds label is
        // not set here.
        follower.setText(space.getFollower());
        following.setText(space.getFollowing());
    }

    private void getFollowData(final boolean isLoading) {
        Request request = null;
        // The default branch serves "TYPE_TASK" with no do parameter, and the other two types add
        // do=follower or do=following. page and toUid are read at the moment the request is built.
        switch (followType) {
            default:
                request = new Request.Builder()
                        .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=follow&page="+page
                                +"&uid="+toUid)
                        .build();
                break;
            case "TYPE_FOLLOWER":
                request = new Request.Builder()
                        .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=follow&page="+page
                                +"&uid="+toUid+"&do=follower")
                        .build();
                break;
            case "TYPE_FOLLOWING":
                request = new Request.Builder()
                        .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=follow&page="+page
                                +"&uid="+toUid+"&do=following")
                        .build();
                break;
        }
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                // Undoes the increment from setLoading so the next load-more retries the same
                // page: a failed request for page 3 leaves page at 2.
                if (isLoading) page--;
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                // setAdapter still runs on failure so the list leaves its refreshing or loading
                // state.
                setAdapter(isLoading);
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                Picasso.with(UserShopActivity.this)
                        .load("https://task.earnapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                        .into(userAvatar);
                final FollowData result = JSON.parseObject(data, FollowData.class);
                // followType is read when the response arrives, not when the request was sent. For
                // every type, a load-more appends non-null results, and a refresh replaces the
                // list with the result or with null.
                switch (followType) {
                    case "TYPE_TASK":
                        if (isLoading) {
                            if (result.getVariables().getFollowUser() != null) {
                                followData.addAll(result.getVariables().getFollowUser());
                            }
                        } else {
                            if (result.getVariables().getFollowUser() == null) {
                                followData = null;
                            } else {
                                followData = result.getVariables().getFollowUser();
                            }
                        }
                        break;
                    default:
                        if (isLoading) {
                            if (result.getVariables().getFollowUser() != null) {
                                followData.addAll(result.getVariables().getFollowUser());
                            }
                        } else {
                            if (result.getVariables().getFollowUser() == null) {
                                followData = null;
                            } else {
                                followData = result.getVariables().getFollowUser();
                            }
                        }
                }
                setAdapter(isLoading);
            }
        });
    }

    /**
     * The first call attaches the header and creates the adapter, and the null check on
     * followAdapter keeps the header from being added twice. Later calls pass the current data and
     * type to the adapter and end the matching refresh or load indicator.
     */
    private void setAdapter(boolean isLoading) {
        if (followAdapter == null) {
            followList.addHeaderView(headerView, null, false);
            followAdapter = new FollowAdapter(this, followData, followType);
            followList.setAdapter(followAdapter);
        } else {
            followAdapter.updateAdapter(followData, followType);
            if (isLoading) {
                followList.setLoadComplete();
            } else {
                followList.setRefreshComplete();
            }
        }
    }

    private void followAction() {
        // Requires the profile for its formhash, and an actionType; since the owner's actionType
        // is null, nothing is sent from their own shop.
        if (userProfileData == null || actionType == null) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("fuid", toUid)
                .add("hash", userProfileData.getVariables().getFormhash())
                .build();
        Request request;
        // Any actionType other than "TYPE_ADD" posts to the del operation.
        if (actionType.equals("TYPE_ADD")) {
            request = new Request.Builder()
                    .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=followaction&op=add")
                    .post(body).build();
        } else {
            request = new Request.Builder()
                    .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=followaction&op=del")
                    .post(body).build();
        }

        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                UserProfileData profileData = JSON.parseObject(data, UserProfileData.class);
                // The server's messageval decides the new state: a successful add switches the
                // button to unfollow, and a successful cancel switches it back to follow. Other
                // values leave the state unchanged, but the server's message text is toasted in
                // every case.
                switch (profileData.getMessage().getMessageval()) {
                    case "follow_add_succeed":
                        actionType = "TYPE_DEL";
                        followBtn.setText("取消关注");
                        break;
                    case "follow_cancel_succeed":
                        actionType = "TYPE_ADD";
                        followBtn.setText("关 注 我");
                        break;
                }
                Toast toast = Toast.makeText(UserShopActivity.this, profileData.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private void sendMessageAction() {
        // Posts the task id, the receiver and the typed text; onClick has already checked that
        // none of these is missing or empty.
        FormBody body = new FormBody.Builder()
                .add("tid", taskId)
                .add("touid", toUid)
                .add("msg", sendBox.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("https://task.earnapp.example/plugin.php?id=yz_task:index&ac=msg&mobile=2")
                .post(body)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                // "login" calls Function.login and shows no toast; "success" clears the input,
                // opens the task message list and closes this screen. Every reply other than
                // "login" toasts the server's text.
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(UserShopActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        sendBox.setText("");
                        Intent intent = new Intent(UserShopActivity.this, TaskMsgListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    Toast.makeText(UserShopActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void followDelete(final int position) {
        // position is the data index saved in realPosition when the task was tapped; the post
        // carries that item's feedid and the viewed profile's formhash.
        FormBody body = new FormBody.Builder().add("feedid", followData.get(position).getFeedid())
                .add("deletesubmit", "true")
                .add("formhash", userProfileData.getVariables().getFormhash())
                .build();
        Request request = new Request.Builder()
                .url("https://api.earnapp.example/api/mobile/index.php?version=5&module=followaction&op=delete")
                .post(body)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                UserProfileData profileData = JSON.parseObject(data, UserProfileData.class);
                // On "do_success" the item is removed locally and the adapter refreshed without
                // refetching, so the rest of the list moves up by one.
                if (profileData.getMessage().getMessageval().equals("do_success")) {
                    followData.remove(position);
                    followAdapter.updateAdapter(followData, followType);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The three tab boxes reset page to 1 and set followType before fetching, because
        // getFollowData builds its URL from both; the text colours then mark the chosen tab.
        switch (view.getId()) {
            case R.id.feedsBox:
                page = 1;
                followType = "TYPE_TASK";
                getFollowData(false);
                feeds.setTextColor(Color.parseColor("#fc7946"));
                follower.setTextColor(Color.parseColor("#333333"));
                following.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.followerBox:
                page = 1;
                followType = "TYPE_FOLLOWER";
                getFollowData(false);
                feeds.setTextColor(Color.parseColor("#333333"));
                follower.setTextColor(Color.parseColor("#fc7946"));
                following.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.followingBox:
                page = 1;
                followType = "TYPE_FOLLOWING";
                getFollowData(false);
                feeds.setTextColor(Color.parseColor("#333333"));
                follower.setTextColor(Color.parseColor("#333333"));
                following.setTextColor(Color.parseColor("#fc7946"));
                break;
            case R.id.sendBtn:
                // Checks run in order: task id, then receiver, then non-empty text; the message is
                // sent only when all three pass.
                if (taskId == null) {
                    Toast.makeText(this, "任务ID不存在！", Toast.LENGTH_SHORT).show();
                } else if (toUid == null) {
                    Toast.makeText(this, "接收用户不存在！", Toast.LENGTH_SHORT).show();
                } else if (sendBox.getText().toString().isEmpty()) {
                    Toast.makeText(this, "抱歉，消息内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessageAction();
                }
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.followBtn:
                // For the owner the button opens profile editing with request code 1, and the
                // avatar is reloaded on return; for anyone else it toggles follow.
                if (userInfo != null && userInfo.getVariables().getMember_uid().equals(toUid)) {
                    intent = new Intent(this, UserProfileActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    followAction();
                }
                break;
            case R.id.userAvatar:
                // Reads the signed-in viewer's profile, not the viewed one. Only a viewer with
                // group id "1" opens the extract log, which receives this uid as adminView; for
                // other viewers the tap does nothing.
                UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
                if (userProfileData != null &&
                        userProfileData.getVariables().getGroupid().equals("1")) {
                    intent = new Intent(this, BankExtractLogActivity.class);
                    intent.putExtra("adminView", toUid);
                    startActivity(intent);
                }
                break;
            case R.id.setTop:
                // The owner gets the pin dialog; anyone else starts the chat login flow.
                if (userInfo != null && userInfo.getVariables().getMember_uid().equals(toUid)) {
                    showTopDialog();
                } else {
                    IMLogin();
                }
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it on later taps. It cannot be cancelled, so only its
     * buttons close it: the negative one dismisses it, and the positive one runs toTopAction,
     * which dismisses it only on success.
     */
    private void showTopDialog() {
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negativeButton = view.findViewById(R.id.negativeButton);
            Button positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toTopAction();
                }
            });
            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            TextView auditTips = view.findViewById(R.id.auditTips);
            EditText auditReason = view.findViewById(R.id.auditReason);
            // The reason input of the reused layout is not needed for pinning, so it is hidden.
            auditReason.setVisibility(View.GONE);
            dialogTitle.setText("店铺置顶");
            auditTips.setText("置顶价格：10元 / 1次。\n\n置顶之后，显示在商家店铺大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");
            topDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        topDialog.show();
    }

    private void toTopAction() {
        // A plain GET that carries nothing beyond the fixed query.
        Request request = new Request.Builder()
                .url("https://api.earnapp.example/plugin.php?id=yz_user:user&ac=top&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                // Handles replies as sendMessageAction does: "login" asks for sign-in, "success"
                // closes the dialog and opens ShopActivity, and every reply other than "login" is
                // toasted.
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(UserShopActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        topDialog.dismiss();
                        Intent intent = new Intent(UserShopActivity.this, ShopActivity.class);
                        startActivity(intent);
                    }
                    Toast toast = Toast.makeText(UserShopActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Goes straight to chat when the IM client already reports LOGINED. Otherwise, missing common
     * data or a uid of "0" sends the user to Function.openPattern. With a uid, it logs in with the
     * stored IM token, or first fetches a token through IMRegister when the stored one is null or
     * empty. Both paths share one callback, whose success opens the chat.
     */
    public void IMLogin() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            // 跳转聊天界面
            toChatActivity();
        } else {
            commonData = ((MyApplication) getApplication()).getCommonData();
            if (commonData == null || commonData.getUid().equals("0")) {
                Function.openPattern(this);
            } else {
                // 执行登录
                RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        toChatActivity();
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(UserShopActivity.this, "聊天系统登录失败！"+code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.d("tag", "IMLogin: error");
                        Toast.makeText(UserShopActivity.this, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                if (commonData.getImToken() == null || commonData.getImToken().isEmpty()) {
                    final Toast toast = Toast.makeText(this, "正在创建聊天账号...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    IMRegister(callback); // 注册云信账号
                } else {
                    IMApi.login(commonData.getUid(), commonData.getImToken(), callback);
                }
            }
        }
    }

    private void toChatActivity() {
        // 打开会话窗口
        Intent intent = new Intent(this, ChatActivity.class);
        // The session id is the target uid with an "nb" prefix: uid 123 gives "nb123".
        intent.putExtra("sessionId", "nb"+toUid);
        startActivity(intent);
    }

    private void IMRegister(final RequestCallback<LoginInfo> callback) {  // 获取云信token后登录
        // On "success", the token in messagestr is stored on commonData and pushed back to the
        // application, so later IMLogin calls skip this fetch; login then continues with the given
        // callback. A null parse result is ignored without any message.
        Request request = new Request.Builder()
                .url("https://api.earnapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException error) {
                Toast.makeText(UserShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("login")) {
                        Function.login(UserShopActivity.this);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        commonData.setImToken(messageEntity.getMessagestr()); // 设置token数据
                        ((MyApplication)UserShopActivity.this.getApplication()).setCommonData(commonData);
                        IMApi.login(commonData.getUid(), messageEntity.getMessagestr(), callback);
                    } else {
                        Toast.makeText(UserShopActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 comes from the task view: a returned status of "0" or "3" removes the
        // tapped task from the list through followDelete.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                String back = data.getStringExtra("status");
                if (back != null) {
                    if (back.equals("0") || back.equals("3")) {
                        followDelete(realPosition);
                    }
                }
            }
        }
        // Request code 1 comes from profile editing; the avatar is reloaded so a changed picture
        // shows.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Picasso.with(this)
                    .load("https://task.earnapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+toUid)
                    .into(userAvatar);
        }
    }
}
