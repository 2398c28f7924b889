package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证，mode=bind 绑定手机号码，成功后返回 phone
 */
public class SmsVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText phone;
    private EditText code;
    private TextView sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("绑定手机");
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        sendCode = findViewById(R.id.sendCode);
        sendCode.setOnClickListener(this);
        findViewById(R.id.btnVerify).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }
        String phoneStr = phone.getText().toString();
        if (!phoneStr.startsWith("1") || phoneStr.length() != 11) {
            phone.setError("请输入1开头的11位手机号");
            phone.requestFocus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneStr);
        params.put("formhash", userProfile.getVariables().getFormhash());
        switch (view.getId()) {
            case R.id.sendCode:
                sendCode.setEnabled(false);
                smsAction(ApiUrls.SMS_SEND, params, null);
                break;
            case R.id.btnVerify:
                if (TextUtils.isEmpty(code.getText().toString())) {
                    code.setError("验证码不能为空");
                    code.requestFocus();
                    return;
                }
                params.put("seccode", code.getText().toString());
                smsAction(ApiUrls.SMS_BIND, params, phoneStr);
                break;
        }
    }

    // bindPhone 为空时只发送验证码
    private void smsAction(String url, Map<String, String> params, final String bindPhone) {
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                sendCode.setEnabled(true);
                MsgBean msg = JSON.parseObject(data, MsgBean.class);
                if (msg.getCode().equals("success")) {
                    Toast.makeText(SmsVerifyActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
                    if (bindPhone == null) {
                        sendCode.setText("重新获取");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("phone", bindPhone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ApiError.showMsg(SmsVerifyActivity.this, msg.getCode(), msg.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                sendCode.setEnabled(true);
                ApiError.showError(SmsVerifyActivity.this, errorCode);
            }
        });
    }
}
