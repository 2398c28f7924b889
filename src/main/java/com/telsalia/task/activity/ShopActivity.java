/*
 * Shows shops on two swipeable pages: recommended shops first and followed shops second, under a
 * transparent custom toolbar. It also lets the user pay to pin a shop through a confirmation
 * dialog. onCreate wires the back, shopping and pin buttons to onClick. The pin button opens the
 * dialog, whose confirm button calls toTopAction. On success, toTopAction tells the kept
 * shopFragment to fetch its data again and dismisses the dialog. The dialog is built once and
 * reused for every later tap.
 */
package com.telsalia.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.fragment.TaskFollowFragment;
import com.telsalia.task.fragment.TaskShopFragment;
import com.telsalia.task.view.ViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ShopActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built on the first showTopDialog call and reused afterwards. toTopAction dismisses it on
     * success, which works because only this dialog's confirm button starts that request.
     */
    private AlertDialog topDialog;

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept as a field, apart from mFragments, so toTopAction can make this page reload after a
     * successful pin.
     */
    private TaskShopFragment shopFragment;
    private ViewPager shopPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Function.setStatusBarColor(this, "FULLSCREEN");

        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        // An alpha of 00 makes the toolbar background fully transparent, so the full-screen
        // content shows behind it.
        mToolBar.setBackgroundColor(Color.parseColor("#00ffffff"));

        ImageView goBackView = (ImageView) findViewById(R.id.goBack);
        ImageView taoBaoView = (ImageView) findViewById(R.id.taoBao);
        goBackView.setOnClickListener(this);
        taoBaoView.setOnClickListener(this);

        TextView titleNameView = (TextView) findViewById(R.id.titleName);
        titleNameView.setGravity(Gravity.LEFT);
        titleNameView.setText("店铺大厅");

        TextView titleMoreView = (TextView) findViewById(R.id.titleMore);
        titleMoreView.setText("置顶店铺");
        titleMoreView.setOnClickListener(this);

        shopPager = (ViewPager) findViewById(R.id.shopPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        // Titles must follow the order of mFragments: index 0 is the shop fragment and index 1 is
        // the follow fragment.
        List<String> titles = Arrays.asList("推荐店铺", "我的关注");
        TaskFollowFragment taskFollowFragment = new TaskFollowFragment();
        shopFragment = new TaskShopFragment();
        mFragments.add(shopFragment);
        mFragments.add(taskFollowFragment);

        shopPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        indicator.setTabItemTitles(titles);
        // Opens on page 0, the shop fragment.
        indicator.setViewPager(shopPager, 0);
    }

    private void showTopDialog() {
        // Only the first call inflates and wires the layout; every later call just shows the same
        // dialog again.
        if (topDialog == null) {
            @SuppressLint("InflateParams")
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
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
            TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
            dialogTitle.setText("店铺置顶");
            TextView auditTips = (TextView) view.findViewById(R.id.auditTips);
            auditTips.setText(
                    "置顶价格：10元 / 1次。\n\n"
                            + "置顶之后，显示在商家店铺大厅。\n\n"
                            + "引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");

            EditText auditReason = (EditText) view.findViewById(R.id.auditReason);
            // The shared dialog layout has a text input this dialog does not need, so it is
            // hidden.
            auditReason.setVisibility(View.GONE);

            // Not cancelable, so the back key and outside taps leave it open. Only the cancel
            // button or a "success" reply closes it.
            topDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        topDialog.show();
    }

    private void toTopAction() {
        // A plain GET with no body and no shop id in the query.
        final Request request = new Request.Builder()
                .url("https://api.service.example/plugin.php?id=yz_user:user&ac=top&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ShopActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                // messageval picks the outcome. "login" starts the login flow and shows no toast.
                // "success" reloads the shop page and closes the dialog. Any other value leaves
                // the dialog open. Every non-login reply shows messagestr as a centered toast.
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(ShopActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        shopFragment.getShopData(false);
                        topDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(ShopActivity.this, messageEntity.getMessagestr(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the three toolbar ids are handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.taoBao:
                startActivity(new Intent(this, TaoBaoActivity.class));
                break;
            case R.id.titleMore:
                showTopDialog();
                break;
        }
    }


}
