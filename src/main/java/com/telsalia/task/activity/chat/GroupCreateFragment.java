/*
 * Lets the user create a chat group, gated by a creation rule fetched from the server. The rule is
 * requested when the fragment starts and again whenever the button is tapped before it has loaded.
 * Once a rule is held, a tap validates the name and intro, then opens a confirm dialog whose text
 * depends on the rule. Confirming posts the create request. On success it refreshes the rule,
 * flags the new team's extension field, and sends the host activity to page 1 with a refresh. The
 * creating flag lets only one create request run at a time.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GroupCreateFragment extends Fragment {
    private TextView createTips;
    private EditText title;
    private EditText text;
    private TextView btnCreate;

    private Context mContext;
    private MsgBean rule;
    private AlertDialog confirmDialog;
    private View confirmView;
    private boolean creating;

    @Nullable
    @Override public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The host activity is also cast to GroupListActivity after a successful create, so this
        // fragment needs that activity as its host.
        mContext = getActivity();

        View view = View.inflate(mContext, R.layout.fragment_group_create, null);
        title = view.findViewById(R.id.title);
        text = view.findViewById(R.id.text);
        createTips = view.findViewById(R.id.createTips);
        btnCreate = view.findViewById(R.id.btnCreate);

        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The confirm dialog reads rule without a null check, so until a rule has loaded a tap
        // only starts another fetch.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (rule != null) {
                    attemptCreateGroup();
                } else {
                    Function.toast(mContext, "正在获取创群资格，请稍后...");
                    getRuleData();
                }
            }
        });

        // The first rule fetch starts here, so rule is usually ready before the user finishes
        // typing.
        getRuleData();
    }

    /* 获取数据 */
    private void getRuleData() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "rule");
        ApiUtils.post("https://api.sample-app.example/plugin.php?id=yz_base:apigroup&mobile=2", params,
                new ApiUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }
            @Override public void onFailure(int errorType) {
                ApiError.showError(mContext, errorType);
            }
            @Override public void onSuccess(String response) {
                // Each response replaces rule. A response that parses to null leaves rule null, so
                // the next tap fetches again.
                rule = JSON.parseObject(response, MsgBean.class);
                if (rule != null) {
                    // Code "0" marks a free creation quota. showConfirmDialog uses the same test
                    // to pick its wording.
                    if (rule.getCode().equals("0")) {
                        Function.toast(mContext, "您可以免费创建一个群！");
                    }
                    // A server-supplied flag is shown as HTML tips. Without one, a built-in
                    // default tip text is used.
                    if (rule.getData().getFlag() != null) {
                        createTips.setText(Html.fromHtml(rule.getData().getFlag()));
                    } else {
                        createTips.setText(Html.fromHtml("1，建群价格，100元每群<br><br>2，每人可以免费创建一个群"));
                    }
                }
            }
        });
    }

    /* 参数检查 */
    private void attemptCreateGroup() {
        // Reset errors.
        title.setError(null);
        // Clearing old errors first means only fields that are still empty show an error after
        // this run.
        text.setError(null);

        View focusView = null;
        boolean cancel = false;

        // The intro is checked before the name, so the later check wins the focus. If both fields
        // are empty, both show errors and focus lands on the name.
        if(TextUtils.isEmpty(text.getText().toString())) {
            text.setError("群介绍不能为空");
            focusView = text;
            cancel = true;
        }

        if(TextUtils.isEmpty(title.getText().toString())) {
            title.setError("群名称不能为空");
            focusView = title;
            cancel = true;
        }

        // focusView is set whenever cancel is true, because each branch that sets cancel also sets
        // it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showConfirmDialog();
        }

    }

    /* 提示框 */
    private void showConfirmDialog() {
        // The dialog and its view are built once and reused on later calls. The negative button
        // closes the same stored dialog.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            // The payment tips block of the shared confirm layout is hidden for this dialog.
            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);
            // The dialog is not cancelable, so it closes only through the negative button or after
            // a successful create.
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        // The positive listener is set again on every show, replacing the previous one with the
        // same behaviour.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra taps are ignored while a request is in flight. Both result callbacks clear
                // the flag again.
                if (creating) return;
                creating = true;
                createGroupAction();
            }
        });
        if (rule.getCode().equals("0")) {
            dialogContent.setText(Html.fromHtml("您有一个免费建群名额<br><br>本次建群免费"));
        } else {
            // In the paid case, the rule's msg value is shown as the amount to pay.
            dialogContent.setText(Html.fromHtml("您的免费建群名额已用完<br><br>本次建群需支付" + rule.getMsg() + "元"));
        }
        confirmDialog.show();
    }

    /* 建群 */
    private void createGroupAction() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "create");
        // The name and intro are read again at confirm time, exactly as the fields hold them then.
        params.put("tname", title.getText().toString());
        params.put("intro", text.getText().toString());
        ApiUtils.post("https://api.sample-app.example/plugin.php?id=yz_base:apigroup&mobile=2", params,
                new ApiUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }
            @Override public void onFailure(int errorType) {
                creating = false;
                ApiError.showError(mContext, errorType);
            }
            @Override public void onSuccess(String response) {
                // The flag is cleared before parsing, so any reply, even a failed one, lets the
                // user try again.
                creating = false;
                MessageEntity msgBean = JSON.parseObject(response, MessageEntity.class);
                if (msgBean != null) {
                    // messageval "login" sends the user to log in, and "success" completes the
                    // create. Any other value is shown as a server message.
                    if (msgBean.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else if (msgBean.getMessageval().equals("success")) {
                        Function.toast(mContext, "创建成功！");
                        // The rule is fetched again because this create may have used up the free
                        // quota.
                        getRuleData();
                        if (msgBean.getMessagestr() != null && !msgBean.getMessagestr().isEmpty()) {
                            // On success, messagestr is used as the new team's id for the
                            // extension update.
                            setAdLimit(msgBean.getMessagestr());
                        }
                        //跳转到"我的群"
                        ((GroupListActivity) mContext).toPage(1, true);
                        // The null check matters because the dialog field is only set once
                        // showConfirmDialog has run.
                        if (confirmDialog != null) confirmDialog.dismiss();
                    } else {
                        ApiError.showMsg(mContext, msgBean.getMessageval(), msgBean.getMessagestr());
                    }
                }
            }
        });
    }

    /* 设置群广告信息 */
    private void setAdLimit(String tid) {
        // Sets the team's Extension field to "1" through the NIM TeamService. All three callbacks
        // are empty, so the outcome is neither reported nor retried.
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Extension, "1");
        NIMClient.getService(TeamService.class).updateTeamFields(tid, fields).setCallback(new RequestCallback<Void>() {
            @Override public void onSuccess(Void param) { }
            @Override public void onFailed(int code) { }
            @Override public void onException(Throwable exception) { }
        });
    }
}
