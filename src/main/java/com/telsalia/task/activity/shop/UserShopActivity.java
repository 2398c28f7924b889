/*
 * Shows a user's shop page. It has a header with the avatar, UID, level badge and follower counts,
 * and three swipeable tabs for tasks, fans and follows, all keyed by the "touid" intent extra.
 * onCreate builds the fixed parts and then calls getUserProfile, and that response feeds
 * setUserProfile. setUserProfile fills the header and compares the logged-in member uid with toUid
 * to decide whether the two buttons mean edit and pin-shop, or follow and contact. An optional
 * "manager" extra shows a team-management button that calls the NIM team service and then closes
 * the page, and viewers in group "1" get a long-press dialog for recording a sanction or clearing
 * the avatar. Contact makes sure the IM client is logged in, fetching a token first when none is
 * stored, before opening ChatActivity.
 */
package com.telsalia.task.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.activity.ChatActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.SpaceEntity;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShopActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Uid of the shop owner, read from the "touid" extra. Every request, the avatar URL and the IM
     * session id are built from it, and only the back button is wired up when it is missing.
     */
    private String toUid;
    /**
     * Owner profile from the latest getUserProfile response. followAction needs its form hash and
     * returns early while it is still null.
     */
    private UserProfileData userProfile;
    private TextView followBtn;
    /**
     * actionType is "TYPE_ADD" or "TYPE_DEL", set in setUserProfile and switched after each follow
     * reply. It stays null on one's own shop, so followAction sends nothing there. shopName is the
     * chat nickname.
     */
    private String actionType, shopName;
    /**
     * Root view of the sanction dialog, kept so that showCrimeDialog can set up the same widgets
     * again on every show.
     */
    private View crimeView;
    /**
     * Both dialogs are created on first use and then reused.
     */
    private AlertDialog topDialog, crimeDialog;
    private TextView groupTitle;
    private ImageView userAvatar;
    /**
     * Sanction code sent by addCrimeAction. It starts at "6" to match reason1, which
     * showCrimeDialog checks by default.
     */
    private String crimeAction = "6";
    /**
     * Profile of the logged-in viewer from the application. When it is null, every own-shop and
     * group check falls through to the visitor branch.
     */
    private UserProfileData mProfile;
    private CommonData commonData;
    /**
     * True only when the viewer's uid equals toUid. It stays false when no viewer profile exists.
     */
    private Boolean myself = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);
        Function.setStatusBarColor(this, "FULLSCREEN");

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        // With no "touid" extra, the tabs, header and profile request are all skipped and only a
        // toast is shown.
        toUid = getIntent().getStringExtra("touid");
        if (toUid != null) {
            // Expected to be a three-character keyword ("rem", "yes" or "not", matched with
            // contains) followed by the team id.
            final String manager = getIntent().getStringExtra("manager");
            if (manager != null) {
                // For example, "yes123" gives gid "123". A value of three characters or fewer is
                // used whole.
                final String gid = (manager.length() > 3) ? manager.substring(3) : manager;
                final List<String> accountList = new ArrayList<>();
                // IM accounts are the uid with an "nb" prefix, the same form toChatActivity uses
                // for the session id.
                accountList.add("nb" + toUid);
                TextView btnManager = findViewById(R.id.btnManager);
                if (manager.contains("rem")) {
                    btnManager.setText("移出本群");
                } else if (manager.contains("yes")) {
                    btnManager.setText("移除管理员");
                } else if (manager.contains("not")) {
                    btnManager.setText("设置管理员");
                }
                btnManager.setVisibility(View.VISIBLE);
                btnManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal from the team wins when "rem" is present. Any other value goes
                        // to setManageAction, which removes manager rights on "yes" and grants
                        // them otherwise.
                        if (manager.contains("rem")) {
                            removeMemberAction(gid, "nb" + toUid);
                        } else {
                            setManageAction(manager, gid, accountList);
                        }
                    }
                });
            }

            // Titles are matched to pages by index, so this order must follow the order in which
            // the fragments are added below.
            List<String> titles = Arrays.asList("任务", "粉丝", "关注");
            List<Fragment> mTabContents = new ArrayList<>();
            ShopTaskFragment taskFragment = ShopTaskFragment.newInstance(toUid);
            ShopFollowFragment fansFragment = ShopFollowFragment.newInstance("fans", toUid);
            ShopFollowFragment followFragment = ShopFollowFragment.newInstance("follow", toUid);
            mTabContents.add(taskFragment);
            mTabContents.add(fansFragment);
            mTabContents.add(followFragment);

            ViewPager userShopPager = findViewById(R.id.userShopPager);
            AddFragmentAdapter mAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mTabContents);
            userShopPager.setAdapter(mAdapter);
            ViewPagerIndicator indicator = findViewById(R.id.indicator);
            indicator.setTitles(titles);
            // Opens on the first tab, the task list.
            indicator.setViewPager(userShopPager, 0);

            userAvatar = findViewById(R.id.userAvatar);
            userAvatar.setOnClickListener(this);

            mProfile = ((MyApplication) getApplication()).getUserProfile();
            if (mProfile != null) {
                // This only sets the myself field. setUserProfile and onClick repeat the same uid
                // comparison themselves.
                myself = mProfile.getVariables().getMember_uid().equals(toUid);
                // Only viewers whose group id is "1" get the long-press sanction dialog. onClick
                // applies the same test before a tap opens CreditActivity.
                if (mProfile.getVariables().getGroupid().equals("1")) {
                    userAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showCrimeDialog();
                            return true;
                        }
                    });
                }
            }
            // clearAvatar and onActivityResult build this same URL so that Picasso drops the
            // cached image before reloading.
            Picasso.with(this).load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid).placeholder(R.drawable.empty_avatar).into(userAvatar);

            followBtn = findViewById(R.id.followBtn);
            followBtn.setOnClickListener(this);

            TextView userId = findViewById(R.id.userId);
            userId.setText("UID: " + toUid);

            // Runs after followBtn is found, because setUserProfile writes to it when the response
            // arrives.
            getUserProfile();
        } else {
            Function.toast(this, "未获取到用户信息");
        }
    }

    /**
     * Kicks the account out of team gid through NIM. On success it sends a kick record to the
     * server and closes the page; on failure it shows the error code and the page stays open.
     */
    private void removeMemberAction(final String gid, final String account) {
        NIMClient.getService(TeamService.class).removeMember(gid, account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Function.toast(UserShopActivity.this, "踢出成功！");
                // The record request is not waited for; the activity finishes right after sending
                // it.
                setRemoveLog(gid, account);
                finish();
            }

            @Override
            public void onFailed(int i) {
                Function.toast(UserShopActivity.this, "踢出失败（" + i + "）");
            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    private void setRemoveLog(final String gid, final String uid) {
        // Removes the two-character "nb" prefix, so "nb42" becomes "42". An id of two characters
        // or fewer is sent whole.
        String memberUid = (uid.length() > 2) ? uid.substring(2) : uid;
        Map<String, String> params = new HashMap<>();
        params.put("ac", "kick");
        params.put("fid", gid);
        params.put("uid", memberUid);
        // The reply is ignored in all three callbacks, so a failed record gives no message.
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
            }

            @Override
            public void onSuccess(String json) {
            }
        });
    }

    /**
     * A manager value containing "yes" removes manager rights and any other value grants them.
     * Both success paths set RESULT_OK before finishing, so the caller can tell that membership
     * changed.
     */
    private void setManageAction(final String manager, final String gid, final List<String> accountList) {
        if (manager.contains("yes")) {
            NIMClient.getService(TeamService.class).removeManagers(gid, accountList).setCallback(new RequestCallback<List<TeamMember>>() {
                @Override
                public void onSuccess(List<TeamMember> teamMemberList) {
                    Function.toast(UserShopActivity.this, "移除成功！");
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(int i) {
                    Function.toast(UserShopActivity.this, "移除失败" + i);
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
        } else {
            NIMClient.getService(TeamService.class).addManagers(gid, accountList).setCallback(new RequestCallback<List<TeamMember>>() {
                @Override
                public void onSuccess(List<TeamMember> teamMemberList) {
                    Function.toast(UserShopActivity.this, "设置成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(int i) {
                    Function.toast(UserShopActivity.this, "设置失败" + i);
                }

                @Override
                public void onException(Throwable throwable) {

                }
            });

        }
    }

    /**
     * Loads the owner's profile. A reply with a message value is shown as a toast and the header
     * stays blank. Otherwise the header is filled only when a space list is present.
     */
    private void getUserProfile() {
        ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2&uid=" + toUid, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                if (userProfile != null) {
                    if (userProfile.getMessage() != null && userProfile.getMessage().getMessageval() != null) {
                        Function.toast(UserShopActivity.this, userProfile.getMessage().getMessagestr());
                    } else if (userProfile.getVariables().getSpace() != null) {
                        setUserProfile();
                    }
                }
            }
        });
    }

    private void setUserProfile() {
        // Only the first space entry is read.
        SpaceEntity space = userProfile.getVariables().getSpace().get(0);

        ImageView vipFlag = findViewById(R.id.vipFlag);
        // Avatar status "0" hides the badge, "1" and "2" select one of two badge images, and any
        // other value shows the view with its layout image.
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

        // Uses field2 when it is non-empty and the username otherwise. The result becomes the
        // nickname passed to the chat screen.
        if ((space.getField2() != null) && (!space.getField2().isEmpty())) {
            shopName = space.getField2();
        } else {
            shopName = space.getUsername();
        }

        groupTitle = findViewById(R.id.groupTitle);
        ProgressBar groupProgress = findViewById(R.id.groupProgress);
        TextView groupProgressTips = findViewById(R.id.groupProgressTips);

        // Checked in order: group id "15" gets its own title whatever the status. With a group
        // present, status "-1" replaces the group title with the frozen label, and a missing group
        // also shows the frozen label.
        if (space.getGroupid().equals("15")) {
            groupTitle.setText("分红元老");
        } else if (space.getGroup() != null) {
            if (space.getStatus().equals("-1")) {
                groupTitle.setText("封号冻结");
            } else {
                groupTitle.setText(space.getGroup().getGrouptitle());
            }
        } else {
            groupTitle.setText("封号冻结");
        }

        int groupProgressInt = 0;
        // Groups "1" and "15" show a full bar. Others show zeros until a group with creditslower
        // exists. For example, credits "50" over creditslower "200" gives 0.25 × 100 = 25 and tips
        // "50 / 200"; the int cast truncates, so 199/200 gives 99.
        if ((space.getGroupid().equals("1")) || (space.getGroupid().equals("15"))) {
            groupProgressInt = 100;
            groupProgressTips.setText("100 / 100");
        } else {
            groupProgressTips.setText("000 / 000");
            if ((space.getGroup() != null) && (space.getGroup().getCreditslower() != null)) {
                groupProgressInt = (int) (Float.valueOf(space.getCredits()) / Float.valueOf(space.getGroup().getCreditslower()) * 100);
                groupProgressTips.setText(space.getCredits() + " / " + space.getGroup().getCreditslower());
            }
        }
        groupProgress.setProgress(groupProgressInt);

        TextView setTop = findViewById(R.id.setTop);
        setTop.setOnClickListener(this);
        // setTop becomes visible only after the profile has loaded, so contact cannot be tapped
        // before shopName is set.
        setTop.setVisibility(View.VISIBLE);

        // On one's own shop, followBtn opens profile editing and setTop offers pinning, and
        // actionType is left null.
        if ((mProfile != null) && (mProfile.getVariables().getMember_uid().equals(toUid))) {
            followBtn.setText("修改信息");
            setTop.setText("置顶店铺");
        } else {
            setTop.setText("联 系 我");
            // A newfollower of "0" offers follow; any other value offers unfollow.
            if (space.getNewfollower().equals("0")) {
                followBtn.setText("关 注 我");
                actionType = "TYPE_ADD";
            } else {
                followBtn.setText("取消关注");
                actionType = "TYPE_DEL";
            }
        }

        TextView fans = findViewById(R.id.fans);
        TextView follow = findViewById(R.id.follow);
        fans.setText(space.getFollower());
        follow.setText(space.getFollowing());
    }

    /**
     * Posts an add or del request with the profile's form hash. The button and actionType change
     * only when the reply's message value reports success, so a failure leaves both as they were.
     */
    private void followAction() {
        Map<String, String> params = new HashMap<>();
        params.put("fuid", toUid);
        // The fuid entry is added before this check, but nothing is sent when it returns.
        if ((userProfile == null) || (actionType == null)) {
            return;
        }
        params.put("hash", userProfile.getVariables().getFormhash());
        if (actionType.equals("TYPE_ADD")) {
            params.put("op", "add");
        } else {
            params.put("op", "del");
        }
        ApiUtils.post("https://api.taskapp.example/api/mobile/index.php?version=5&module=followaction", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                UserProfileData profileData = JSON.parseObject(json, UserProfileData.class);
                if (profileData != null) {
                    Function.toast(UserShopActivity.this, profileData.getMessage().getMessagestr());
                    // Other message values are only shown in the toast above.
                    switch (profileData.getMessage().getMessageval()) {
                        case "follow_cancel_succeed":
                            actionType = "TYPE_ADD";
                            followBtn.setText("关 注 我");
                            break;
                        case "follow_add_succeed":
                            actionType = "TYPE_DEL";
                            followBtn.setText("取消关注");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reuses the task-manage dialog layout with its reason field hidden. The dialog is not
     * cancelable, so only its buttons close it, and the positive button leaves dismissal to
     * toTopAction.
     */
    private void showTopDialog() {
        if (topDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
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
            LinearLayout actionBox = dialogView.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);
            EditText auditReason = dialogView.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));

            dialogTitle.setText("店铺置顶");
            TextView auditTips = dialogView.findViewById(R.id.auditTips);
            auditTips.setText("置顶价格：10元 / 1次。\n\n置顶之后，显示在商家店铺大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");

            topDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        }
        topDialog.show();
    }

    private void toTopAction() {
        // No uid is sent, so the request applies to the logged-in account.
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=top&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                MessageEntity result = JSON.parseObject(json, MessageEntity.class);
                // "login" sends the user to log in. "success" closes the dialog and opens the shop
                // list. Every non-login reply is toasted, and the dialog stays open on any other
                // value.
                if (result.getMessageval().equals("login")) {
                    Jump.login(UserShopActivity.this);
                } else {
                    if (result.getMessageval().equals("success")) {
                        topDialog.dismiss();
                        Intent intent = new Intent(UserShopActivity.this, ShopListActivity.class);
                        startActivity(intent);
                    }
                    Function.toast(UserShopActivity.this, result.getMessagestr());
                }
            }
        });
    }

    /**
     * The dialog and its negative button are created only once. The reason text, radio listener,
     * submit handler and clear-avatar handler are set again on every show, which returns the form
     * to its defaults.
     */
    private void showCrimeDialog() {
        if (crimeDialog == null) {
            crimeView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button crimeButton = crimeView.findViewById(R.id.negative);
            crimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    crimeDialog.dismiss();
                }
            });
            TextView dialogTitle = crimeView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("违规处理");

            crimeDialog = new AlertDialog.Builder(this).setView(crimeView).setCancelable(false).create();
        }

        final EditText auditReason = crimeView.findViewById(R.id.message);
        auditReason.setHint("请输入处理原因");
        auditReason.setText("恶意提交任务！");
        auditReason.setVisibility(View.VISIBLE);

        RadioGroup reportGroup = crimeView.findViewById(R.id.reportGroup);
        reportGroup.setOrientation(RadioGroup.VERTICAL);
        reportGroup.setPadding(Function.dpToPx(this, 10), 0, 0, 0);
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Each choice sets both the code sent to the server and a default reason. other2
                // sends "0" and clears the text, so a reason has to be typed.
                switch (i) {
                    case R.id.reason1:
                        crimeAction = "6";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.reason2:
                        crimeAction = "5";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.other1:
                        crimeAction = "4";
                        auditReason.setText("脏话，骂人，素质低劣！聊天窗口打广告！");
                        break;
                    case R.id.other2:
                        crimeAction = "0";
                        auditReason.setText("");
                        break;
                }
            }
        });

        RadioButton reason1 = crimeView.findViewById(R.id.reason1);
        RadioButton reason2 = crimeView.findViewById(R.id.reason2);
        RadioButton other1 = crimeView.findViewById(R.id.other1);
        RadioButton other2 = crimeView.findViewById(R.id.other2);

        // Checking reason1 after the listener is attached means that a different earlier selection
        // triggers the callback, which resets crimeAction to "6".
        reason1.setChecked(true);
        reason1.setText("永久冻结");
        reason2.setText("禁止访问");
        other1.setText("禁止发言");
        other2.setVisibility(View.VISIBLE);

        Button crimeButton = crimeView.findViewById(R.id.positive);
        crimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditReason.setError(null);
                // An empty reason blocks the request and marks the field with an error instead.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    addCrimeAction(crimeAction, auditReason.getText().toString());
                }
            }
        });

        TextView clearAvatar = crimeView.findViewById(R.id.clearAvatar);
        clearAvatar.setVisibility(View.VISIBLE);
        clearAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAvatar();
            }
        });

        crimeDialog.show();
    }

    /**
     * Posts the chosen code and reason for toUid. On success it closes the dialog and updates
     * groupTitle to match the code locally, without reloading the profile.
     */
    private void addCrimeAction(final String action, final String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", toUid);
        params.put("mode", "add");
        params.put("action", action);
        params.put("reason", reason);
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                MessageEntity result = JSON.parseObject(json, MessageEntity.class);
                // The message string is toasted for every reply, including the login case.
                if (result.getMessageval().equals("login")) {
                    Jump.login(UserShopActivity.this);
                } else if (result.getMessageval().equals("success")) {
                    crimeDialog.dismiss();
                    switch (action) {
                        case "6":
                            groupTitle.setText("封号冻结");
                            break;
                        case "5":
                            groupTitle.setText("禁止访问");
                            break;
                        case "4":
                            groupTitle.setText("禁止发言");
                            break;
                        case "0":
                            groupTitle.setText("恢复正常");
                            break;
                    }
                }
                Function.toast(UserShopActivity.this, result.getMessagestr());
            }
        });
    }

    /**
     * Asks the server to clear the owner's avatar. On success it drops Picasso's cached copy of
     * the avatar URL before loading it again, so the old bitmap is not served from memory.
     */
    private void clearAvatar() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "clear");
        params.put("uid", toUid);
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                MessageEntity result = JSON.parseObject(json, MessageEntity.class);
                if (result != null) {
                    if (result.getMessageval().equals("success")) {
                        Picasso.with(UserShopActivity.this).invalidate("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid);
                        Picasso.with(UserShopActivity.this).load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid).placeholder(R.drawable.empty_avatar).into(userAvatar);
                        // This check matters because the method is reached only from the sanction
                        // dialog, yet the dialog field is typed to allow null.
                        if (crimeDialog != null) {
                            crimeDialog.dismiss();
                        }
                    }
                    Function.toast(UserShopActivity.this, result.getMessagestr());
                }
            }
        });
    }

    /**
     * Reports whether the viewer owns this shop, as computed in onCreate. It is false when no
     * viewer profile exists.
     */
    public Boolean getMyself() {
        return myself;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.setTop:
                // On one's own shop this opens the pin dialog. For other shops it logs into IM and
                // then opens the chat.
                if ((mProfile != null) && (mProfile.getVariables().getMember_uid().equals(toUid))) {
                    showTopDialog();
                } else {
                    IMLogin();
                }
                break;
            case R.id.followBtn:
                if ((mProfile != null) && (mProfile.getVariables().getMember_uid().equals(toUid))) {
                    // Request code 1 is what onActivityResult checks before reloading the avatar.
                    startActivityForResult(new Intent(UserShopActivity.this, UserProfileActivity.class), 1);
                } else {
                    followAction();
                }
                break;
            case R.id.userAvatar:
                // Only group "1" viewers open CreditActivity for this uid. Other taps do nothing.
                if ((mProfile != null) && (mProfile.getVariables().getGroupid().equals("1"))) {
                    Intent intent = new Intent(UserShopActivity.this, CreditActivity.class);
                    intent.putExtra("uid", toUid);
                    startActivity(intent);
                }
                break;
        }
    }

    public void IMLogin() { //登录网易云信（旺旺）
        // Already logged in: the chat opens at once.
        if (NIMClient.getStatus() == StatusCode.LOGINED) { //无需登录
            toChatActivity();
        } else {
            commonData = ((MyApplication) getApplication()).getCommonData();
            // Needs stored common data with a uid other than "0". Otherwise the user is sent to
            // login verification.
            if ((commonData != null) && (!commonData.getUid().equals("0"))) {
                // The same callback serves both the direct login and the login that follows token
                // registration, and both paths end in toChatActivity.
                RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        toChatActivity();
                    }

                    @Override
                    public void onFailed(int i) {
                        Function.toast(UserShopActivity.this, "聊天系统登录失败！" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.d("tag", "IMLogin: error");
                        Function.toast(UserShopActivity.this, "聊天系统登录失败！");
                    }
                };
                // With no stored token, IMRegister fetches one first and then logs in.
                if ((commonData.getImToken() == null) || (commonData.getImToken().isEmpty())) {
                    Function.toast(UserShopActivity.this, "正在创建聊天账号...");
                    IMRegister(callback);//注册聊天账号
                } else {
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), callback);
                }
            } else {
                Jump.loginVerify(this);
            }
        }
    }

    private void toChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("sessionId", "nb" + toUid);//云信id，前缀
        // The nickname is added only once the profile has set shopName.
        if (shopName != null) {
            intent.putExtra("nickName", shopName);
        }
        startActivity(intent);
    }

    /**
     * Expects commonData to have been set by IMLogin. A "success" reply carries the token in its
     * message string, which is saved back to the application so later contacts go straight to
     * IMUtils.login.
     */
    private void IMRegister(final RequestCallback<LoginInfo> callback) {
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String Url) {
            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(UserShopActivity.this, status);
            }

            @Override
            public void onSuccess(String json) {
                MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(UserShopActivity.this);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        commonData.setImToken(messageEntity.getMessagestr());
                        ((MyApplication) getApplication()).setCommonData(commonData);
                        IMUtils.login(commonData.getUid(), messageEntity.getMessagestr(), callback);
                    } else {
                        // Any other message value is shown as a toast, and no login is attempted.
                        Function.toast(UserShopActivity.this, messageEntity.getMessagestr());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After a successful profile edit, only the avatar is reloaded, with the cache bypassed.
        // Other header fields keep their earlier values.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Picasso.with(this).invalidate("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid);
            Picasso.with(this).load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid).placeholder(R.drawable.empty_avatar).into(userAvatar);
        }
    }
}
