package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.telsalia.task.R;
import com.telsalia.task.activity.forum.ForumAttachAdapter;
import com.telsalia.task.activity.forum.ForumAttachData;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.CommonToolbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发帖 / 回帖 / 编辑群介绍。mode: post（fid 版块发新帖）、reply 和 rePost（回复 tid）、group（群介绍）。
 * 已上传的图片列在下方，点选后作为附件一起发布。
 */
public class PostForumActivity extends AppCompatActivity {

    private String mode;
    private String title;
    private EditText postSubject;
    private EditText postMessage;
    private List<ForumAttachData.ListBean> attachList = new ArrayList<>();
    private Set<String> attachSelected = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_forum);
        Function.setStatusBarColor(this, "FULLSCREEN");

        mode = getIntent().getStringExtra("mode");
        if (mode == null) mode = "post";
        title = getIntent().getStringExtra("title");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle(title);
        toolbar.setMenu("发 布");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (mode.equals("group")) {
                    updateIntro();
                } else {
                    postForum();
                }
            }
        });

        postSubject = (EditText) findViewById(R.id.postSubject);
        postMessage = (EditText) findViewById(R.id.postMessage);
        if (!mode.equals("post")) {
            postSubject.setVisibility(View.GONE);
        }
        if (mode.equals("group")) {
            postMessage.setText(getIntent().getStringExtra("intro"));
        } else {
            getAttachList();
        }
    }

    private void getAttachList() {
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:index&ac=attach&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                List<ForumAttachData.ListBean> list = JSON.parseArray(result, ForumAttachData.ListBean.class);
                if (list != null) attachList = list;
                for (ForumAttachData.ListBean attach : attachList) {
                    if ("1".equals(attach.getFlag())) attachSelected.add(attach.getAid());
                }
                RecyclerView attachRecycler = (RecyclerView) findViewById(R.id.attachRecycler);
                attachRecycler.setLayoutManager(new LinearLayoutManager(PostForumActivity.this, LinearLayoutManager.HORIZONTAL, false));
                attachRecycler.setAdapter(new ForumAttachAdapter(PostForumActivity.this, attachList, "forum"));
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostForumActivity.this, code);
            }
        });
    }

    /**
     * 点选或取消一个附件
     */
    public void addAttach(int position) {
        String aid = attachList.get(position).getAid();
        if (!attachSelected.remove(aid)) {
            attachSelected.add(aid);
        }
    }

    private void postForum() {
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }
        String subject = postSubject.getText().toString().trim();
        String message = postMessage.getText().toString().trim();
        if (mode.equals("post") && subject.isEmpty()) {
            postSubject.setError("标题不能为空");
            postSubject.requestFocus();
            return;
        }
        if (message.isEmpty()) {
            postMessage.setError("内容不能为空");
            postMessage.requestFocus();
            return;
        }

        String fid = getIntent().getStringExtra("fid");
        Map<String, String> params = new HashMap<>();
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("fid", fid);
        for (String aid : attachSelected) {
            params.put("attachnew[" + aid + "]", "");
        }
        String url;
        if (mode.equals("post")) {
            params.put("subject", subject);
            params.put("message", message);
            url = "https://api.taskapp.example/api/mobile/index.php?version=4&module=newthread&mobile=2&topicsubmit=yes&fid=" + fid;
        } else {
            String tid = getIntent().getStringExtra("tid");
            params.put("tid", tid);
            // 回复某一楼时标题是 “@作者”
            params.put("message", mode.equals("reply") ? title + " " + message : message);
            url = "https://api.taskapp.example/api/mobile/index.php?version=4&module=sendreply&mobile=2&replysubmit=yes&fid=" + fid + "&tid=" + tid;
        }
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                JSONObject message = JSON.parseObject(result).getJSONObject("Message");
                if (message == null) return;
                Function.toast(PostForumActivity.this, message.getString("messagestr"));
                String messageval = message.getString("messageval");
                if ("post_newthread_succeed".equals(messageval) || "post_reply_succeed".equals(messageval)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostForumActivity.this, code);
            }
        });
    }

    private void updateIntro() {
        Map<TeamFieldEnum, Serializable> fieldMap = new HashMap<>();
        fieldMap.put(TeamFieldEnum.Introduce, postMessage.getText().toString().trim());
        NIMClient.getService(TeamService.class).updateTeamFields(getIntent().getStringExtra("teamId"), fieldMap)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Function.toast(PostForumActivity.this, "群介绍已更新");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        Function.toast(PostForumActivity.this, "设置失败" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Function.toast(PostForumActivity.this, "设置失败");
                    }
                });
    }
}
