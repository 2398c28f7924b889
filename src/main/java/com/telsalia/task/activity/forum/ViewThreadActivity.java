/*
 * Shows one forum thread: the author's avatar, ID, view and reply counts, subject and rich-text
 * body sit in a non-selectable header above a paged list of replies. The header also holds a list
 * of rewarders, a reward-payment dialog, a report dialog, and an owner menu for editing, deleting
 * or reading the rules. onCreate wires the views and starts getData and getForumReward. getData's
 * callback fills the header, takes the opening post out of the reply list and records its pid,
 * then hands the remaining replies to setAdapter, which replaces or appends according to the
 * shared page counter. The fields viewThreadData, pid and forumRewardData are filled by responses
 * and read later by click handlers, so most actions do nothing or use defaults until the matching
 * response has arrived.
 */
package com.telsalia.task.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.RichTextView;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewThreadActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView avatar;
    private TextView uid;
    private TextView views;
    private TextView title;
    private TextView allReply;
    private RichTextView text;
    private TextView reward;
    private TextView report;
    private TextView reply;
    private AlertDialog reportDialog;
    private View reportDialogView;
    /**
     * Report reason chosen in the report dialog; the literal "define" marks the free-text option,
     * whose typed text is sent instead.
     */
    private String reason;
    private View payDialogView;
    private AlertDialog payDialog;
    /**
     * Currency sent with a reward; it stays "coin" until the pay dialog's radio group switches it
     * to "cash".
     */
    private String coinType = "coin";

    private ListView postList;
    /**
     * Replies shown so far; page 1 replaces it and each later page is appended to it.
     */
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData;
    private ViewThreadAdapter viewThreadAdapter;
    private SwipeRefreshView swipeRefresh;

    /**
     * Latest parsed thread response; it is null until the first getData success, which is why the
     * click handlers test it.
     */
    private ViewThreadData viewThreadData;
    private LinearLayout rewardListBox;
    private ForumRewardData forumRewardData;

    private String fid;
    private String tid;
    /**
     * Post id of the thread's opening post, taken from the entry whose first flag is "1"; the edit
     * address and the report dialog use it.
     */
    private String pid;
    /**
     * 1-based page of replies to request next; pull-to-refresh resets it, load-more increments it,
     * and an empty page moves it back.
     */
    private int page = 1;

    /**
     * Set when the edit page is opened so that onResume reloads page 1 after the user returns.
     */
    private boolean refresh = false;

    // 原生广告
    private FrameLayout nativeContainer;
    private NativeAD nad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thread);

        Function.setStatusBarColor(ViewThreadActivity.this, "FULLSCREEN");
        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");
        commonToolbar.setTitle("线报内容");

        // Both extras are required; if either is missing, only a toast is shown and no views,
        // listeners, ads or requests are set up.
        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");

        if (fid != null && tid != null) {
            // Menu positions map to the switch below: 0 opens the web edit form, 1 deletes the
            // thread, and any other position opens the rules page.
            final List<String> mTitles = Arrays.asList("修改线报", "删除线报", "线报规则");
            commonToolbar.setMenu(mTitles, 0);
            commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int itemPosition) {
                    CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                    switch (itemPosition) {
                        case 0:
                            // Set before leaving so that the thread is reloaded with the edited
                            // content when this screen resumes.
                            refresh = true;
                            Intent intent0 = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                            intent0.putExtra("browserType", "default");
                            intent0.putExtra("browserTitle", mTitles.get(itemPosition));
                            // The edit address carries pid, which holds the opening post id only
                            // after getData has succeeded.
                            intent0.putExtra("browserAddress", "https://task.example/forum.php?mod=post&action=edit&fid=" + fid + "&tid=" + tid + "&pid=" + pid + "&page=1&api=1&mobile=2");
                            startActivity(intent0);
                            break;
                        case 1:
                            forumDelete();
                            break;
                        default:
                            // The rules address comes from the application's common data, which
                            // may not be loaded yet; without it only a toast appears.
                            if (commonData != null) {
                                Intent intent = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                                intent.putExtra("browserType", "default");
                                intent.putExtra("browserTitle", mTitles.get(itemPosition));
                                intent.putExtra("browserAddress", "https://task.example/" + commonData.getCommonUrl().getRuleXBao());
                                startActivity(intent);
                            } else {
                                Toast.makeText(ViewThreadActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });

            View header = View.inflate(this, R.layout.list_header_view_thread, null);
            avatar = header.findViewById(R.id.avatar);
            uid = header.findViewById(R.id.uid);
            views = header.findViewById(R.id.views);
            title = header.findViewById(R.id.title);
            text = header.findViewById(R.id.text);
            reward = header.findViewById(R.id.reward);
            allReply = header.findViewById(R.id.allReply);
            rewardListBox = header.findViewById(R.id.rewardListBox);

            postList = findViewById(R.id.postList);
            // The header is added as not selectable, so taps on it are not reported as list item
            // clicks; its own buttons keep their listeners.
            postList.addHeaderView(header, null, false);
            // Starts with fid "0" and no rows; real rows arrive through setAdapter after the first
            // response.
            viewThreadAdapter = new ViewThreadAdapter(this, "0", null);
            postList.setAdapter(viewThreadAdapter);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setFooterBackground("#ffffff");
            swipeRefresh.setFooterTips("- - 暂无评论内容 - -");
            swipeRefresh.setItemCount(5);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts at page 1 so that setAdapter replaces the list
                    // rather than appending to it.
                    page = 1;
                    getData(tid);
                }
            });
            swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is bumped before the request; setAdapter steps it back if that page
                    // comes back empty.
                    page++;
                    getData(tid);
                }
            });

            report = header.findViewById(R.id.report);
            reply = header.findViewById(R.id.reply);
            report.setOnClickListener(this);
            reply.setOnClickListener(this);

            avatar.setOnClickListener(this);
            reward.setOnClickListener(this);
            header.findViewById(R.id.follow).setOnClickListener(this);

            nativeContainer = findViewById(R.id.nativeContainer);
            // The native ad loads into its own container and is released in onDestroy.
            nad = new NativeAD(this, nativeContainer, 640, 0, 0, null);
            nad.loadAD();

            // 网络请求
            getData(tid);
            // The reward list is requested separately and fills its own box whenever it answers,
            // independent of the thread response.
            getForumReward(tid);
        } else {
            Toast.makeText(this, "线报ID不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so each trip to the edit page causes only one reload.
        if (refresh) {
            refresh = false;
            page = 1;
            getData(tid);
        }
    }

    /**
     * Posts tid and the current page to the thread module; on success it fills the header and
     * passes the replies on to setAdapter.
     */
    private void getData(String tid) {
        Map<String, String> map = new HashMap<>();
        map.put("tid", tid);
        map.put("page", String.valueOf(page));

        ApiUtils.post("https://api.example/api/mobile/index.php?version=4&module=viewthread&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(ViewThreadActivity.this, code);
                // The failed page number is handed to the refresh view, and whatever it returns
                // becomes the next page to request.
                page = swipeRefresh.stopAfterFailure(page);
            }

            @Override
            public void onSuccess(String data) {
                viewThreadData = JSON.parseObject(data, ViewThreadData.class);
                if (viewThreadData != null) {
                    // The avatar is fetched by the author's uid, and the placeholder shows until
                    // it arrives.
                    Picasso.with(ViewThreadActivity.this)
                            .load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + viewThreadData.getVariables().getThread().getAuthorid())
                            .placeholder(R.drawable.empty_avatar)
                            .into(avatar);
                    uid.setText("线报员ID: " + viewThreadData.getVariables().getThread().getAuthorid());
                    views.setText(Html.fromHtml("查看 " + viewThreadData.getVariables().getThread().getViews() + "&nbsp; &nbsp; 回复 " + viewThreadData.getVariables().getThread().getReplies()));
                    title.setText(viewThreadData.getVariables().getThread().getSubject());
                    // The reward, report and reply buttons are made visible only after a response
                    // has parsed, since their handlers rely on viewThreadData or pid.
                    reward.setVisibility(View.VISIBLE);
                    report.setVisibility(View.VISIBLE);
                    reply.setVisibility(View.VISIBLE);

                    if (viewThreadData.getVariables().getPostlist() != null && viewThreadData.getVariables().getPostlist().size() > 0) {
                        int count = viewThreadData.getVariables().getPostlist().size();
                        // The body comes from the first returned entry and is set only on page 1,
                        // so later pages leave it unchanged.
                        if (page == 1) {
                            text.setVisibility(View.VISIBLE);
                            text.setRichText(viewThreadData.getVariables().getPostlist().get(0).getMessage());
                        }

                        // The reply heading appears only when the page holds more than one entry;
                        // for example, a count of 1 on page 1 is just the opening post.
                        if (count > 1) {
                            allReply.setVisibility(View.VISIBLE);
                        }

                        // 查找并剔除线报主体信息
                        int delPost = -1;
                        // The loop does not stop at a match, so if several entries carry first
                        // "1", the last one's pid is kept and only that entry is removed. For
                        // example, flags "1","0","0" take pid from index 0, remove that entry and
                        // pass two replies on.
                        for (int i = 0; i < count; i++) {
                            if (viewThreadData.getVariables().getPostlist().get(i).getFirst().equals("1")) {
                                pid = viewThreadData.getVariables().getPostlist().get(i).getPid();
                                delPost = i;
                            }
                        }
                        // Removal happens after the loop so that indexes stay valid while
                        // scanning.
                        if (delPost >= 0)
                            viewThreadData.getVariables().getPostlist().remove(delPost);
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    } else {
                        // Also reached for a null or empty list, which setAdapter treats as the
                        // end of the replies.
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    }
                }
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * Applies one page of replies: page 1 replaces the list and resets the end-of-list flag, while
     * later pages are appended; the matching refresh or loading spinner is stopped in both
     * branches.
     */
    private void setAdapter(final List<ViewThreadData.VariablesBean.PostlistBean> data) {
        // Taken only when no adapter exists yet; it builds one with the thread's fid.
        if (viewThreadAdapter == null) {
            postListData = data;
            viewThreadAdapter = new ViewThreadAdapter(this, viewThreadData.getVariables().getFid(), data);
            postList.setAdapter(viewThreadAdapter);

            if (postListData == null || postListData.size() == 0)
                swipeRefresh.setLoadEnd(true);
        } else {
            //刷新
            if (page == 1) {
                postListData = data;
                viewThreadAdapter.updateAdapter(data);
                // A non-empty first page re-enables load-more, while an empty one marks the end at
                // once.
                if (data != null && data.size() > 0)
                    swipeRefresh.setLoadEnd(false);
                else
                    swipeRefresh.setLoadEnd(true);
                swipeRefresh.setRefreshing(false);
            }
            //加载更多
            else {
                if (data != null && data.size() > 0) {
                    // Appends to the stored list and pushes the whole list back, so the adapter
                    // holds every page loaded so far.
                    postListData.addAll(data);
                    viewThreadAdapter.updateAdapter(postListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page is not kept, and page steps back so the next load-more asks
                    // for the same number again. For example, an empty page 3 leaves page at 2,
                    // and the next scroll requests 3 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Fetches who has rewarded this thread and rebuilds the header's reward box with one row per
     * entry.
     */
    private void getForumReward(String tid) {
        ApiUtils.get("https://api.example/plugin.php?id=yz_task:index&ac=rewardList&mobile=2&tid=" + tid, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(ViewThreadActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                forumRewardData = JSON.parseObject(data, ForumRewardData.class);
                if (forumRewardData != null && forumRewardData.getList() != null && forumRewardData.getList().size() > 0) {
                    rewardListBox.setVisibility(View.VISIBLE);
                    // Old rows are cleared so that a reload after a successful reward does not
                    // duplicate them.
                    rewardListBox.removeAllViews();

                    for (int i = 0; i < forumRewardData.getList().size(); i++) {
                        View view = View.inflate(ViewThreadActivity.this, R.layout.item_forum_reward, null);

                        // Held in finals because each row's click listeners capture their own uid
                        // and task id.
                        final String uid = forumRewardData.getList().get(i).getUid();
                        ImageView avatar = view.findViewById(R.id.avatar);
                        TextView uidView = view.findViewById(R.id.uid);
                        TextView rewardView = view.findViewById(R.id.reward);
                        final TextView task = view.findViewById(R.id.task);

                        Picasso.with(ViewThreadActivity.this)
                                .load("https://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                                .into(avatar);
                        uidView.setText("店铺ID: " + uid);
                        rewardView.setText("打赏 " + forumRewardData.getList().get(i).getReward() + "元");
                        task.setText(forumRewardData.getList().get(i).getUnionTaskTitle());

                        final String taskId = forumRewardData.getList().get(i).getUnionTaskId();
                        task.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A task id of "0" sends the row to the rewarder's shop; any other
                                // value opens that task.
                                if (taskId.equals("0")) {
                                    Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                                    intent.putExtra("touid", uid);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(ViewThreadActivity.this, TaskViewActivity.class);
                                    intent.putExtra("tid", taskId);
                                    startActivity(intent);
                                }
                            }
                        });
                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                                intent.putExtra("touid", uid);
                                startActivity(intent);
                            }
                        });

                        // The divider is hidden on the last row only.
                        if (i == forumRewardData.getList().size() - 1)
                            view.findViewById(R.id.line).setVisibility(View.GONE);
                        rewardListBox.addView(view);
                    }
                }
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * Builds the reward dialog once and reuses it; the amount field and the confirm button are
     * re-bound on every show, so they use the current tid.
     */
    private void showPayDialog(final String tid) {
        if (payDialog == null) {
            payDialogView = View.inflate(ViewThreadActivity.this, R.layout.dialog_task_manage, null);
            payDialogView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismiss();
                }
            });
            final TextView dialogTitle = payDialogView.findViewById(R.id.dialogTitle);
            final TextView dialogTips = payDialogView.findViewById(R.id.auditTips);
            dialogTitle.setText("线报打赏");

            LinearLayout payBox = payDialogView.findViewById(R.id.payBox);
            payBox.setVisibility(View.VISIBLE);
            final RadioButton payCoin = payDialogView.findViewById(R.id.payCoin);
            final RadioButton payDiamond = payDialogView.findViewById(R.id.payDiamond);

            // The currency labels come from the reward list if it has loaded by the first show;
            // because the dialog is built only once, later loads do not change them.
            if (forumRewardData != null) {
                dialogTips.setText("打赏可获得商铺展示");
                payCoin.setText(forumRewardData.getCoinName());
                payDiamond.setText(forumRewardData.getCashName());
            } else {
                dialogTips.setText("打赏可获得商铺展示，算力奖励。");
                payCoin.setText("充值余额");
                payDiamond.setText("现金余额");
            }

            RadioGroup payGroup = payDialogView.findViewById(R.id.payGroup);
            // Keeps coinType in step with the checked option; any other id leaves it unchanged.
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.payCoin:
                            coinType = "coin";
                            break;
                        case R.id.payDiamond:
                            coinType = "cash";
                            break;
                        default:
                            break;
                    }
                }
            });

            // The dialog is not cancelable, so only the cancel button or a successful reward
            // closes it.
            payDialog = new AlertDialog.Builder(this)
                    .setView(payDialogView)
                    .setCancelable(false)
                    .create();
        }

        final EditText editText = payDialogView.findViewById(R.id.auditReason);
        editText.setVisibility(View.VISIBLE);
        editText.setHint("请输入打赏金额（0.1元起）");
        // Allows digits and a decimal point, so amounts such as 0.1 can be typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final TextView buttonView = payDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show so that it captures this call's tid.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setError(null);
                // Only an empty field is rejected here; any other text is sent exactly as typed.
                if (editText.getText().toString().isEmpty()) {
                    editText.setError("打赏金额不能为空");
                    editText.requestFocus();
                } else {
                    rewardAction(tid, editText.getText().toString());
                }
            }
        });
        payDialog.show();
    }

    /**
     * Posts the amount and the current coinType for the thread, then acts on the message value the
     * server returns.
     */
    private void rewardAction(final String tid, String reward) {
        Map<String, String> map = new HashMap<>();
        map.put("coinType", coinType);
        map.put("reward", reward);
        ApiUtils.post("https://api.example/plugin.php?id=yz_task:index&ac=reward&mobile=2&tid=" + tid, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                ApiError.showError(ViewThreadActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                if (messageEntity != null) {
                    // "login" sends the user to log in without a toast; every other value shows
                    // the server's message string.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(ViewThreadActivity.this);
                    } else {
                        switch (messageEntity.getMessageval()) {
                            case "credit":
                                // "credit" opens the assets screen and leaves the reward dialog
                                // open.
                                Intent intent = new Intent(ViewThreadActivity.this, AssetsActivity.class);
                                startActivity(intent);
                                break;
                            case "success":
                                payDialog.dismiss();
                                // On success the reward box is reloaded so that the new rewarder
                                // appears.
                                getForumReward(tid);
                                break;
                            default:
                                break;
                        }
                        Function.toast(ViewThreadActivity.this, messageEntity.getMessagestr());
                    }
                }
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * Builds the report dialog once; the reason listener and the confirm button are re-bound on
     * each show for the given pid.
     */
    public void showReportDialog(final String pid) {
        if (reportDialog == null) {
            reportDialogView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button negative = reportDialogView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportDialog.dismiss();
                }
            });
            reportDialog = new AlertDialog.Builder(this)
                    .setView(reportDialogView)
                    .setCancelable(false)
                    .create();
        }

        // The listener is attached before the first option is checked, so checking it sets reason
        // and hides the text box even on the first show.
        final EditText message = reportDialogView.findViewById(R.id.message);
        ((RadioGroup) reportDialogView.findViewById(R.id.reportGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // The two fixed reasons hide the text box, while any other option shows it and
                // sets reason to "define".
                switch (i) {
                    case R.id.reason1:
                        message.setVisibility(View.GONE);
                        reason = "广告垃圾";
                        break;
                    case R.id.reason2:
                        message.setVisibility(View.GONE);
                        reason = "违法违规";
                        break;
                    default:
                        reason = "define";
                        message.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        ((RadioButton) reportDialogView.findViewById(R.id.reason1)).setChecked(true);

        Button positive = reportDialogView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the free-text option the typed message is sent; otherwise the fixed reason
                // text is sent.
                reportAction(pid, reason.equals("define") ? message.getText().toString() : reason);
            }
        });

        reportDialog.show();
    }

    /**
     * Needs a logged-in profile: a missing profile or a member uid of "0" goes to login
     * verification instead of sending the report.
     */
    private void reportAction(String pid, String reason) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(ViewThreadActivity.this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("rtype", "post");
            map.put("rid", pid);
            map.put("fid", fid);
            map.put("message", reason);
            map.put("inajax", "1");
            // The form hash from the stored profile goes with the report form.
            map.put("formhash", userProfile.getVariables().getFormhash());
            map.put("reportsubmit", "true");

            ApiUtils.post("https://api.example/api/mobile/index.php?version=4&module=forummisc&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    ApiError.showError(ViewThreadActivity.this, code);
                }

                @Override
                public void onSuccess(String data) {
                    ViewThreadData viewThreadData = JSON.parseObject(data, ViewThreadData.class);
                    if (viewThreadData != null && viewThreadData.getMessage() != null) {
                        // Only "report_succeed" closes the dialog; the server's message is shown
                        // in either case.
                        if (viewThreadData.getMessage().getMessageval().equals("report_succeed")) {
                            reportDialog.dismiss();
                        }
                        Function.toast(ViewThreadActivity.this, viewThreadData.getMessage().getMessagestr());
                    }
                }

                @Override
                public void onBefore(String url) {

                }
            });
        }
    }

    /**
     * Asks the moderation module to delete this thread, after the same login check that reporting
     * uses.
     */
    private void forumDelete() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(ViewThreadActivity.this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("fid", fid);
            map.put("moderate[]", tid);
            map.put("operations[]", "delete");
            map.put("formhash", userProfile.getVariables().getFormhash());
            map.put("modsubmit", "yes");

            ApiUtils.post("https://api.example/api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    ApiError.showError(ViewThreadActivity.this, code);
                }

                @Override
                public void onSuccess(String data) {
                    ViewThreadData viewThreadData = JSON.parseObject(data, ViewThreadData.class);
                    if (viewThreadData != null && viewThreadData.getMessage() != null) {
                        // Either message value counts as success; the activity then returns
                        // RESULT_OK to its caller and closes.
                        if (viewThreadData.getMessage().getMessageval().equals("admin_succeed")
                                || viewThreadData.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            Function.toast(ViewThreadActivity.this, "操作成功");

                            setResult(RESULT_OK);
                            finish();
                        } else
                            Function.toast(ViewThreadActivity.this, viewThreadData.getMessage().getMessagestr());
                    }
                }

                @Override
                public void onBefore(String url) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Avatar and follow both open the author's shop; every case except report waits until
        // viewThreadData exists.
        switch (view.getId()) {
            case R.id.avatar:
            case R.id.follow:
                if (viewThreadData != null) {
                    Intent intent = new Intent(ViewThreadActivity.this, UserShopActivity.class);
                    intent.putExtra("touid", viewThreadData.getVariables().getThread().getAuthorid());
                    startActivity(intent);
                }
                break;
            case R.id.reward:
                if (viewThreadData != null)
                    showPayDialog(viewThreadData.getVariables().getThread().getTid());
                break;
            case R.id.report:
                // Report passes pid as it currently stands and does not check viewThreadData as
                // the other cases do.
                showReportDialog(pid);
                break;
            case R.id.reply:
                if (viewThreadData != null) {
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "rePost");
                    intent.putExtra("fid", viewThreadData.getVariables().getFid());
                    intent.putExtra("tid", viewThreadData.getVariables().getThread().getTid());
                    intent.putExtra("title", viewThreadData.getVariables().getThread().getSubject());
                    // Request code 0 is the one onActivityResult checks before reloading after a
                    // reply.
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // After a successful reply, page 1 is reloaded so the new post shows in the list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getData(tid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // nad is null when an id was missing, because onCreate skips creating it in that case.
        if (nad != null) nad.destroy();
    }
}
