/*
 * Shows one forum thread: a header with the author, view and reply counts, title and opening-post
 * body, a paged list of replies, and a list of rewards other users have given to the thread.
 * getData fetches one page of the thread and passes its reply list to setAdapter, which either
 * replaces the list or appends to it; the shared page counter drives both pull-to-refresh and
 * load-more. getForumReward separately fills the reward rows under the header, and rewardAction
 * calls it again after a successful reward. Dialogs and menu actions let the user reward, report,
 * reply to, edit or delete the thread, each posting to the server and reacting to the returned
 * message code.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ViewThreadAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.ForumRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.ViewThreadData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.RichTextView;
import com.telsalia.task.view.SwipeRefreshView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Header widgets come from a separate layout inflated in onCreate, so the fields below are null if
 * the activity was opened without both a fid and a tid.
 */
public class ViewThreadActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView postList;
    private ViewThreadAdapter viewThreadAdapter;
    /**
     * Holds the last parsed thread page; onClick, setAdapter and the dialogs read the author, tid,
     * fid and subject from it, so those actions do nothing until a page has loaded.
     */
    private ViewThreadData viewThreadData;
    /**
     * Last parsed reward list; showPayDialog uses its coin and cash names when it first builds the
     * dialog.
     */
    private ForumRewardData forumRewardData;
    private ImageView avatar;
    private RichTextView text;
    private TextView uid;
    private TextView views;
    private TextView title;
    private TextView allReply;
    private TextView reward;
    private LinearLayout rewardListBox;
    private SwipeRefreshView swipeRefresh;
    /**
     * The list the adapter shows; later pages are appended to it in place, so it must stay the
     * same list object between loads.
     */
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData;
    private AlertDialog payDialog;
    private View payDialogView;
    private AlertDialog reportDialog;
    private View reportDialogView;
    private String fid;
    private String tid;
    /**
     * Pid of the post flagged as first in the last loaded page; used by the edit-menu address and
     * the report dialog, and the report button does nothing while it is null.
     */
    private String pid;
    /**
     * One-based page to request next; load-more increments it before the request, and getData or
     * setAdapter step it back when that request fails or returns no posts.
     */
    private int page = 1;
    /**
     * Either "coin" or "cash", set by the pay dialog's radio group and sent as the reward
     * currency; it keeps its last value between dialogs.
     */
    private String coinType = "coin";
    /**
     * Set by the report radio group; the value "define" means the typed message is sent instead of
     * a preset reason.
     */
    private String reason;
    /**
     * Set when the edit page is opened so that onResume reloads the thread once the user comes
     * back.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thread);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#5C6BC2");
        toolbar.setTitle("线报内容");
        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");
        // Both ids are needed for every request; without them only a toast is shown and no list,
        // refresh or click handling is set up.
        if (fid != null && tid != null) {
            final List<String> menuTitles = Arrays.asList("修改线报", "删除线报", "线报规则");
            toolbar.setMenu(menuTitles);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                    switch (position) {
                        case 0:
                            // The edit happens in a web page, so the flag makes onResume fetch
                            // page 1 again on return and show the edited content.
                            refresh = true;
                            Intent intent = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                            intent.putExtra("browserType", "default");
                            intent.putExtra("browserTitle", menuTitles.get(position));
                            // pid here is whatever the latest successful getData recorded for the
                            // opening post.
                            intent.putExtra("browserAddress", "https://task.site.example/forum.php?mod=post&action=edit&fid="
                                    + fid + "&tid=" + tid + "&pid=" + pid + "&page=1&api=1&mobile=2");
                            startActivity(intent);
                            break;
                        case 1:
                            forumDelete();
                            break;
                        default:
                            // The shared common data belongs to the application object and may not
                            // be loaded yet, in which case a toast replaces the rules page.
                            if (commonData != null) {
                                Intent intent0 = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                                intent0.putExtra("browserType", "default");
                                intent0.putExtra("browserTitle", menuTitles.get(position));
                                intent0.putExtra("browserAddress", "https://task.site.example/"
                                        + commonData.getCommonUrl().getRuleXBao());
                                startActivity(intent0);
                            } else {
                                Toast.makeText(ViewThreadActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });

            View headerView = View.inflate(this, R.layout.list_header_view_thread, null);
            avatar = (ImageView) headerView.findViewById(R.id.avatar);
            uid = (TextView) headerView.findViewById(R.id.uid);
            views = (TextView) headerView.findViewById(R.id.views);
            title = (TextView) headerView.findViewById(R.id.title);
            text = (RichTextView) headerView.findViewById(R.id.text);
            reward = (TextView) headerView.findViewById(R.id.reward);
            allReply = (TextView) headerView.findViewById(R.id.allReply);
            rewardListBox = (LinearLayout) headerView.findViewById(R.id.rewardListBox);
            postList = (ListView) findViewById(R.id.postList);
            // The header scrolls with the list but is not selectable, so it gets no list-item
            // click handling.
            postList.addHeaderView(headerView, null, false);
            // Starts with an empty adapter so the list view has one before any response; later
            // responses replace its data through setAdapter.
            viewThreadAdapter = new ViewThreadAdapter(this, "0", null);
            postList.setAdapter(viewThreadAdapter);
            swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
            swipeRefresh.setItemCount(5);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh always restarts from the first page, and setAdapter then
                    // replaces the whole list.
                    page = 1;
                    getData(tid);
                }
            });
            swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is advanced before the request; if the request fails or returns
                    // nothing, it is stepped back so the next load-more asks for the same page
                    // again.
                    page++;
                    getData(tid);
                }
            });

            avatar.setOnClickListener(this);
            reward.setOnClickListener(this);
            TextView follow = (TextView) headerView.findViewById(R.id.follow);
            TextView report = (TextView) headerView.findViewById(R.id.report);
            TextView reply = (TextView) headerView.findViewById(R.id.reply);
            follow.setOnClickListener(this);
            report.setOnClickListener(this);
            reply.setOnClickListener(this);

            // The thread page and the reward list are two independent requests, and their
            // responses may arrive in either order.
            getData(tid);
            getForumReward(tid);
        } else {
            Toast.makeText(this, "线报ID不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each visit to the edit page causes exactly one
        // reload.
        if (refresh) {
            refresh = false;
            page = 1;
            getData(tid);
        }
    }

    /**
     * Requests the current page of the thread; on success it fills the header from the thread
     * data, pulls the opening post out of the post list and hands the remaining posts to
     * setAdapter.
     */
    private void getData(String tid) {
        Request request = new Request.Builder()
                .url("https://api.site.example/api/mobile/index.php?version=4&module=viewthread&mobile=2&tid=" + tid + "&page=" + page)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // A failed load-more undoes its page increment and stops the loading footer, while
                // a failed first-page load only stops the refresh spinner.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
                Toast.makeText(ViewThreadActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String s) throws IOException {
                viewThreadData = JSON.parseObject(s, ViewThreadData.class);
                if (viewThreadData != null) {
                    // The avatar is loaded by author id through Picasso, so it refreshes on every
                    // successful page, not only the first.
                    Picasso.with(ViewThreadActivity.this)
                            .load("https://task.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                    + viewThreadData.getVariables().getThread().getAuthorid())
                            .into(avatar);
                    uid.setText("线报员ID: " + viewThreadData.getVariables().getThread().getAuthorid());
                    views.setText(Html.fromHtml("查看 " + viewThreadData.getVariables().getThread().getViews()
                            + "&nbsp; &nbsp; 回复 " + viewThreadData.getVariables().getThread().getReplies()));
                    title.setText(viewThreadData.getVariables().getThread().getSubject());
                    reward.setVisibility(View.VISIBLE);
                    // The post list may be absent from the response, so its size is taken as 0 in
                    // that case.
                    int size = viewThreadData.getVariables().getPostlist() != null
                            ? viewThreadData.getVariables().getPostlist().size() : 0;
                    if (viewThreadData.getVariables().getPostlist() != null && size > 0) {
                        // The body text is set only from page 1, taken from element 0 before the
                        // opening post is removed, so later pages never overwrite it.
                        if (page == 1) {
                            text.setVisibility(View.VISIBLE);
                            text.setRichText(viewThreadData.getVariables().getPostlist().get(0).getMessage());
                        }
                        // With more than one post on the page there is at least one reply, so the
                        // replies heading is shown.
                        if (size > 1) {
                            allReply.setVisibility(View.VISIBLE);
                        }
                        // the opening post is shown in the header, so it is taken out of the reply list
                        int index = -1;
                        // Every element is checked, so if several posts are marked first, the last
                        // one's pid and index are kept.
                        for (int i = 0; i < size; i++) {
                            if (viewThreadData.getVariables().getPostlist().get(i).getFirst().equals("1")) {
                                pid = viewThreadData.getVariables().getPostlist().get(i).getPid();
                                index = i;
                            }
                        }
                        if (index >= 0) {
                            viewThreadData.getVariables().getPostlist().remove(index);
                        }
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    } else if (page > 1) {
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    }
                }
            }
        });
    }

    /**
     * Page 1 replaces the shown posts and decides from their count whether load-more stays
     * enabled; later pages are appended. Example: page 3 returns 4 posts, so they are added after
     * the existing ones and loading continues; if page 3 returns none, page drops back to 2 and
     * load-more is marked finished.
     */
    private void setAdapter(List<ViewThreadData.VariablesBean.PostlistBean> bean) {
        if (viewThreadAdapter == null) {
            postListData = bean;
            // Builds a fresh adapter with the forum id from the loaded thread, in place of the
            // placeholder "0".
            viewThreadAdapter = new ViewThreadAdapter(this, viewThreadData.getVariables().getFid(), postListData);
            postList.setAdapter(viewThreadAdapter);
            if (postListData == null || postListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Both pull-to-refresh and the reloads from onResume and onActivityResult set page to
            // 1, so they all land in this branch.
            if (page == 1) {
                postListData = bean;
                viewThreadAdapter.updateAdapter(postListData);
                // A non-empty first page turns load-more back on after an earlier end; an empty
                // one turns it off.
                if (postListData != null && postListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (bean != null && bean.size() > 0) {
                    postListData.addAll(bean);
                    viewThreadAdapter.updateAdapter(postListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Undoes the increment made by onLoadMore, since this page had nothing to
                    // show.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Always hides the loading footer, whether or not posts were added.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Rebuilds the reward rows from scratch on each successful, non-empty response; a failed
     * request or an empty list leaves the box as it was.
     */
    private void getForumReward(final String tid) {
        Request request = new Request.Builder()
                .url("https://api.site.example/plugin.php?id=yz_task:index&ac=rewardList&mobile=2&tid=" + tid)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onSuccess(Call call, String s) throws IOException {
                forumRewardData = JSON.parseObject(s, ForumRewardData.class);
                if (forumRewardData != null && forumRewardData.getList() != null && forumRewardData.getList().size() > 0) {
                    rewardListBox.setVisibility(View.VISIBLE);
                    // Old rows are removed first, so calling this again after a reward does not
                    // duplicate entries.
                    rewardListBox.removeAllViews();
                    for (int i = 0; i < forumRewardData.getList().size(); i++) {
                        View itemView = View.inflate(ViewThreadActivity.this, R.layout.item_forum_reward, null);
                        // Captured as a final local so the click listeners below keep this row's
                        // user id; it and the local avatar hide the fields of the same names.
                        final String uid = forumRewardData.getList().get(i).getUid();
                        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
                        TextView uidText = (TextView) itemView.findViewById(R.id.uid);
                        TextView rewardText = (TextView) itemView.findViewById(R.id.reward);
                        TextView task = (TextView) itemView.findViewById(R.id.task);
                        Picasso.with(ViewThreadActivity.this)
                                .load("https://task.site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                                .into(avatar);
                        uidText.setText("店铺ID: " + uid);
                        rewardText.setText("打赏 " + forumRewardData.getList().get(i).getReward() + "元");
                        task.setText(forumRewardData.getList().get(i).getUnionTaskTitle());
                        final String taskId = forumRewardData.getList().get(i).getUnionTaskId();
                        task.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A task id of "0" means the reward has no linked task, so the
                                // rewarding user's shop opens instead of a task page.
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
                        // The divider is hidden only on the last row.
                        if (i == forumRewardData.getList().size() - 1) {
                            itemView.findViewById(R.id.line).setVisibility(View.GONE);
                        }
                        rewardListBox.addView(itemView);
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        });
    }


    /**
     * Builds the reward dialog once and reuses it; the currency labels come from forumRewardData
     * only at that first build. The amount field and confirm button are set up again on each show,
     * so the listener always posts for the tid passed in this time.
     */
    private void showPayDialog(final String tid) {
        if (payDialog == null) {
            payDialogView = View.inflate(ViewThreadActivity.this, R.layout.dialog_task_manage, null);
            Button cancel = (Button) payDialogView.findViewById(R.id.negativeButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismiss();
                }
            });

            TextView title = (TextView) payDialogView.findViewById(R.id.dialogTitle);
            TextView auditTips = (TextView) payDialogView.findViewById(R.id.auditTips);
            title.setText("线报打赏");
            LinearLayout payBox = (LinearLayout) payDialogView.findViewById(R.id.payBox);
            payBox.setVisibility(View.VISIBLE);
            RadioButton payCoin = (RadioButton) payDialogView.findViewById(R.id.payCoin);
            RadioButton payDiamond = (RadioButton) payDialogView.findViewById(R.id.payDiamond);
            // If the reward list has not loaded, fixed currency labels and a different tip are
            // used.
            if (forumRewardData != null) {
                auditTips.setText("打赏可获得商铺展示");
                payCoin.setText(forumRewardData.getCoinName());
                payDiamond.setText(forumRewardData.getCashName());
            } else {
                auditTips.setText("打赏可获得商铺展示，算力奖励。");
                payCoin.setText("充值余额");
                payDiamond.setText("现金余额");
            }
            RadioGroup payGroup = (RadioGroup) payDialogView.findViewById(R.id.payGroup);
            payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                    switch (id) {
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

            // The dialog cannot be cancelled by touching outside or pressing back, so it closes
            // only through the cancel button or a successful reward.
            payDialog = new AlertDialog.Builder(this).setView(payDialogView).setCancelable(false).create();
        }

        // The layout's reason field is reused as the amount field, switched to decimal-number
        // input.
        final EditText amountInput = (EditText) payDialogView.findViewById(R.id.auditReason);
        amountInput.setVisibility(View.VISIBLE);
        amountInput.setHint("请输入打赏金额（0.1元起）");
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button positiveButton = (Button) payDialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; the typed text is sent as it is, and the
                // server's reply decides the outcome.
                amountInput.setError(null);
                if (amountInput.getText().toString().isEmpty()) {
                    amountInput.setError("打赏金额不能为空");
                    amountInput.requestFocus();
                } else {
                    rewardAction(tid, amountInput.getText().toString());
                }
            }
        });

        payDialog.show();
    }

    /**
     * Posts the amount and currency for the thread and acts on the reply's message code. "login"
     * starts the login flow with no toast, "success" closes the dialog and reloads the reward
     * list, "credit" opens the assets screen, and every code except "login" shows the server's
     * message centred.
     */
    private void rewardAction(final String tid, String reward) {
        RequestBody requestBody = new FormBody.Builder()
                .add("coinType", coinType)
                .add("reward", reward)
                .build();
        Request request = new Request.Builder()
                .url("https://api.site.example/plugin.php?id=yz_task:index&ac=reward&mobile=2&tid=" + tid)
                .post(requestBody)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ViewThreadActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String s) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(s, MessageEntity.class);
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("login")) {
                        Function.login(ViewThreadActivity.this);
                    } else {
                        switch (messageEntity.getMessageval()) {
                            case "success":
                                payDialog.dismiss();
                                getForumReward(tid);
                                break;
                            case "credit":
                                Intent intent = new Intent(ViewThreadActivity.this, MyAssetsActivity.class);
                                startActivity(intent);
                                break;
                        }
                        Toast toast = Toast.makeText(ViewThreadActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * Reuses one report dialog; the reason listener, default selection and confirm button are
     * bound again on each show, so the confirm button reports the pid passed this time.
     */
    public void showReportDialog(final String pid) {
        if (reportDialog == null) {
            reportDialogView = View.inflate(ViewThreadActivity.this, R.layout.dialog_forum_report, null);
            Button negative = (Button) reportDialogView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportDialog.dismiss();
                }
            });
            reportDialog = new AlertDialog.Builder(ViewThreadActivity.this).setView(reportDialogView).setCancelable(false).create();
        }

        final EditText message = (EditText) reportDialogView.findViewById(R.id.message);
        RadioGroup reportGroup = (RadioGroup) reportDialogView.findViewById(R.id.reportGroup);
        // The first two choices send a fixed label and hide the text box; any other choice shows
        // the box and marks the reason as user-defined.
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                switch (id) {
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
        // Checking the first reason each time resets the choice; the listener is attached before
        // this, so the change fires and sets reason.
        RadioButton defaultItem = (RadioButton) reportDialogView.findViewById(R.id.reason1);
        defaultItem.setChecked(true);
        Button positive = (Button) reportDialogView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preset label is sent as the report text unless the user chose to write their
                // own.
                String content = reason;
                if (reason.equals("define")) {
                    content = message.getText().toString();
                }
                reportAction(pid, content);
            }
        });

        reportDialog.show();
    }

    /**
     * Sends a post report only for a logged-in user, meaning a stored profile whose member uid is
     * not "0", and includes that profile's formhash with the form; otherwise Function.openPattern
     * is called instead.
     */
    private void reportAction(String pid, String message) {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("rtype", "post")
                    .add("rid", pid)
                    .add("fid", fid)
                    .add("message", message)
                    .add("inajax", "1")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("reportsubmit", "true")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.site.example/api/mobile/index.php?version=4&module=forummisc&mobile=2")
                    .post(requestBody)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ViewThreadActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String s) throws IOException {
                    // The raw report response is written to the debug log.
                    Log.d("tag", "onSuccess: " + s);
                    ViewThreadData result = JSON.parseObject(s, ViewThreadData.class);
                    if (result != null && result.getMessage() != null) {
                        // The dialog closes only on a successful report, while the server's
                        // message is shown either way so the user sees why it failed.
                        if (result.getMessage().getMessageval().equals("report_succeed")) {
                            reportDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(ViewThreadActivity.this, result.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        } else {
            Function.openPattern(this);
        }
    }

    /**
     * Asks the moderation endpoint to delete this thread under the same login check as reporting.
     * On one of the two success codes it returns RESULT_OK and finishes, so the calling screen can
     * react; any other code only shows the server's message.
     */
    private void forumDelete() {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("fid", fid)
                    .add("moderate[]", tid)
                    .add("operations[]", "delete")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("modsubmit", "yes")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.site.example/api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=2")
                    .post(requestBody)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(ViewThreadActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String s) throws IOException {
                    ViewThreadData result = JSON.parseObject(s, ViewThreadData.class);
                    if (result != null && result.getMessage() != null) {
                        if (result.getMessage().getMessageval().equals("admin_succeed")
                                || result.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            Toast toast = Toast.makeText(ViewThreadActivity.this, "操作成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(ViewThreadActivity.this, result.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });
        } else {
            Function.openPattern(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar and follow both open the author's shop; the reward and reply actions need a
        // loaded thread, and report needs the pid of the opening post.
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.follow:
                if (viewThreadData != null) {
                    Intent intent = new Intent(this, UserShopActivity.class);
                    intent.putExtra("touid", viewThreadData.getVariables().getThread().getAuthorid());
                    startActivity(intent);
                }
                break;
            case R.id.reward:
                if (viewThreadData != null) {
                    showPayDialog(viewThreadData.getVariables().getThread().getTid());
                }
                break;
            case R.id.report:
                if (pid != null) {
                    showReportDialog(pid);
                }
                break;
            case R.id.reply:
                if (viewThreadData != null) {
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "rePost");
                    intent.putExtra("fid", viewThreadData.getVariables().getFid());
                    intent.putExtra("tid", viewThreadData.getVariables().getThread().getTid());
                    intent.putExtra("title", viewThreadData.getVariables().getThread().getSubject());
                    // Request code 0 is what onActivityResult checks before reloading after a
                    // reply has been posted.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful reply triggers a reload, and it starts again from page 1 so the new
        // post shows up in the replaced list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getData(tid);
        }
    }
}
