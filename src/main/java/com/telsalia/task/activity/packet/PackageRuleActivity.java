/*
 * Shows the rules of a red-packet round fetched from the server and routes the user onward.
 * onResume calls getData each time the screen comes to the front. The success callback stores the
 * parsed PackageData in a field and fills in the pool amount, the remaining count and three rule
 * texts from it. onClick reads that same field. Until the first response arrives the field is
 * null, and both action buttons only show a waiting toast. A uid of "0" sends them to
 * Jump.loginVerify; otherwise they open PackageLogActivity or PackageActivity.
 */
package com.telsalia.task.activity.packet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Jump;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class PackageRuleActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView goBack;
    private TextView lastBtn, joinBtn, allMoney, surplusNum, ruleOne, ruleTwo, ruleThree;
    /**
     * Null until the first successful response, and replaced by each later one; onClick relies on
     * the null to tell whether data has loaded yet.
     */
    private PackageData packageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_rule);

        goBack = (ImageView) findViewById(R.id.goBack);
        lastBtn = (TextView) findViewById(R.id.lastBtn);
        joinBtn = (TextView) findViewById(R.id.joinBtn);
        allMoney = (TextView) findViewById(R.id.allMoney);
        surplusNum = (TextView) findViewById(R.id.surplusNum);
        ruleOne = (TextView) findViewById(R.id.ruleOne);
        ruleTwo = (TextView) findViewById(R.id.ruleTwo);
        ruleThree = (TextView) findViewById(R.id.ruleThree);

        goBack.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched here rather than in onCreate, so the pool total and remaining count reload every
        // time the screen returns to the front, for example after coming back from
        // PackageActivity.
        getData();
    }

    private void getData() {
        Request request = new Request.Builder()
                .url("https://api.rewardapp.example/plugin.php?id=yz_clock:package&ac=init&mobile=2")
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(PackageRuleActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String content) throws IOException {
                // The package money value is inserted into both the second and the third rule
                // sentence below.
                packageData = JSON.parseObject(content, PackageData.class);
                allMoney.setText("¥" + packageData.getAllMoney());
                surplusNum.setText(packageData.getSurplusNum() + "个");
                ruleOne.setText("本轮发放" + packageData.getBonusMoney() + "元，可抢" + packageData.getBonusNum() + "个红包。");
                ruleTwo.setText("每人支付" + packageData.getPackageMoney() + "元进入奖金池，即可参与红包接龙游戏进行抢红包。");
                ruleThree.setText("抢到的红包直接打入现金账户，其中抢到金额最大的玩家则退出游戏，其它玩家可继续参与下一轮抢红包！若被退出的玩家还想继续参加，则需要再次支付" + packageData.getPackageMoney() + "元加入。");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.lastBtn:
                // Checked before getUid, which would otherwise be called on null while the request
                // is still in flight.
                if (packageData == null) {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                } else if (packageData.getUid().equals("0")) {
                    Jump.loginVerify(this);
                } else {
                    Intent intent = new Intent(this, PackageLogActivity.class);
                    // Passes the literal "last" as the "pid" extra instead of a value from
                    // packageData.
                    intent.putExtra("pid", "last");
                    startActivity(intent);
                }
                break;
            case R.id.joinBtn:
                if (packageData == null) {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                } else if (packageData.getUid().equals("0")) {
                    Jump.loginVerify(this);
                } else {
                    // Reached only once data has loaded and the uid is not "0"; the same two
                    // checks guard lastBtn above.
                    startActivity(new Intent(this, PackageActivity.class));
                }
                break;
        }
    }
}
