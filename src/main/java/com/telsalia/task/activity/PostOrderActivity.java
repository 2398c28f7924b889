package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布悬赏提现：提现订单不自动到账，由代付任务完成
 */
public class PostOrderActivity extends AppCompatActivity {

    private EditText orderMoney;
    private RadioGroup orderPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_order);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("悬赏提现");
        toolbar.setMenu("发 布");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                postOrder();
            }
        });

        orderMoney = (EditText) findViewById(R.id.orderMoney);
        orderPlatform = (RadioGroup) findViewById(R.id.orderPlatform);
    }

    private void postOrder() {
        UserProfileData userInfo = Function.getUserProfile(this);
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }
        String money = orderMoney.getText().toString().trim();
        if (money.isEmpty()) {
            orderMoney.setError("提现金额不能为空");
            orderMoney.requestFocus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // 提现方式：1 为支付宝，2 为微信
        params.put("platform", orderPlatform.getCheckedRadioButtonId() == R.id.platformWeChat ? "2" : "1");
        params.put("money", money);
        params.put("mode", "task");
        params.put("subtx", "true");
        params.put("formhash", userInfo.getVariables().getFormhash());
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txing&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                MessageEntity msgEntity = JSON.parseObject(json, MessageEntity.class);
                if (msgEntity == null) return;
                if (msgEntity.getMessageval().equals("success")) {
                    Function.toast(PostOrderActivity.this, msgEntity.getMessagestr());
                    startActivity(new Intent(PostOrderActivity.this, BankExtractLogActivity.class));
                    finish();
                } else {
                    ApiError.showMsg(PostOrderActivity.this, msgEntity.getMessageval(), msgEntity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostOrderActivity.this, code);
            }
        });
    }
}
