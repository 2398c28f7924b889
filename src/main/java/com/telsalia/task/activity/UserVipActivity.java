/*
 * Shows the VIP levels as a swipeable pager, with a benefit list below it that follows the
 * selected page. One request fetches the user's info. On success the pager adapter is built, the
 * pager may jump to a page derived from the user's VIP level, and the benefit texts are filled for
 * currentPosition. currentPosition is shared by page-change events and the arrow buttons, and both
 * keep it equal to the pager's selected page.
 */
package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.UserVipAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.RotationPageTransformer;
import com.telsalia.task.data.UserVipData;
import com.telsalia.task.view.CommonToolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class UserVipActivity extends AppCompatActivity implements View.OnClickListener{
    private UserVipData userVipData;

    private LinearLayout listBox;
    private RelativeLayout leftAndRight;

    private TextView item1;
    private TextView item2;
    private TextView item3;
    private TextView item4;
    private TextView item5;
    private TextView item6;

    private ViewPager vipPager;
    private UserVipAdapter userVipAdapter;

    /**
     * Index of the page whose benefits are shown; onPageSelected and the arrows update it, and
     * setVipStatus reads it.
     */
    private int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setStyle("white", "#00ffffff");
        commonToolbar.setTitle("VIP会员特权");

        ImageView toLeft = findViewById(R.id.toLeft);
        ImageView toRight = findViewById(R.id.toRight);
        toLeft.setOnClickListener(this);
        toRight.setOnClickListener(this);

        leftAndRight = findViewById(R.id.leftAndRight);
        listBox = findViewById(R.id.listBox);
        listBox.setVisibility(View.GONE);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 =  findViewById(R.id.item3);
        item4 =  findViewById(R.id.item4);
        item5 =  findViewById(R.id.item5);
        item6 =  findViewById(R.id.item6);

        vipPager = findViewById(R.id.vipPager);
        vipPager.setPageTransformer(true, new RotationPageTransformer(10, 0.95f));
        vipPager.setOffscreenPageLimit(2);
        vipPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Selecting a page, whether by swipe or by setCurrentItem, refreshes the benefit
                // texts for that page.
                setVipStatus(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getVipData(0);
    }

    /**
     * A value of 0 lets the user's VIP level choose the start page; any other value is used
     * directly as the page index. A failure only shows a toast and leaves the list hidden.
     */
    public void getVipData(final int viewPagerAndDefaultPosition) {

        Request request = new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_user:user&ac=info&mobile=2").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserVipActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userVipData = JSON.parseObject(response, UserVipData.class);
                if (userVipData != null) {
                    leftAndRight.setVisibility(View.VISIBLE);
                    listBox.setVisibility(View.VISIBLE);
                    setAdapter(viewPagerAndDefaultPosition);
                    // Needed when the pager stays on page 0, because no page change fires then;
                    // when setAdapter moved the pager, onPageSelected has already filled the new
                    // page.
                    setVipStatus(currentPosition);
                }
            }
        });
    }

    private void setAdapter(int viewPagerAndDefaultPosition) {
        userVipAdapter = new UserVipAdapter(this, userVipData);
        vipPager.setAdapter(userVipAdapter);
        if(viewPagerAndDefaultPosition==0){
            if(userVipData.getIsVip().equals("1")) {
                if (userVipData.getFlag()!=null&&userVipData.getFlag().getVipLevel() != null) {
                    // Maps the level to a page counted from the end. With 4 levels and level "1",
                    // |4 - 1 - 1| = 2 selects page 2; level "3" gives 0 and the pager stays on the
                    // first page. A non-numeric level makes Integer.valueOf throw
                    // NumberFormatException.
                    int index = Math.abs(userVipData.getVipLevel().size() - 1 - Integer.valueOf(userVipData.getFlag().getVipLevel()));
                    if (index != 0) {
                        vipPager.setCurrentItem(index);
                    }
                }
            }
        } else {
            vipPager.setCurrentItem(viewPagerAndDefaultPosition);
        }
    }

    /**
     * Fills the benefit lines from the level at position, colouring each value with an HTML font
     * tag; position must be inside the vipLevel list.
     */
    private void setVipStatus(int position) {
        if(userVipData.getVipLevel() != null) {
            item1.setText(Html.fromHtml("发布任务：服务费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxPost() + "%</font>"));
            // A top fee of "0" or "10" is shown as no discount; any other value, such as "8", is
            // shown with the discount unit.
            if(!userVipData.getVipLevel().get(position).getTaxTop().equals("0") && !userVipData.getVipLevel().get(position).getTaxTop().equals("10")) {
                item2.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxTop() + "折</font>"));
            } else {
                item2.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>无折扣</font>"));
            }
            item3.setText(Html.fromHtml("充值可提：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxRecharge() + "%</font>"));
            item4.setText(Html.fromHtml("赚钱秒到：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxExtract() + "%</font>"));
            // The publish-before-review line appears only for a level whose day value is exactly
            // "365".
            if(userVipData.getVipLevel().get(position).getDay().equals("365")){
                item5.setVisibility(View.VISIBLE);
                item5.setText(Html.fromHtml("先发后审：发布任务，<font color='#ff5941'>先上线后审核</font>"));
            } else {
                item5.setVisibility(View.GONE);
            }

        }
        // This closing line is set even when vipLevel is null.
        item6.setText("更多特权：敬请期待！");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toLeft:
                if(currentPosition > 0) {
                    currentPosition--;
                    vipPager.setCurrentItem(currentPosition);
                } else {
                    Toast toast = Toast.makeText(this, "已到首页", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.toRight:
                // The adapter check blocks moving right before the data has loaded; the upper
                // bound is the last page, count minus one.
                if(vipPager.getAdapter() != null && currentPosition < vipPager.getAdapter().getCount() - 1) {
                    currentPosition++;
                    vipPager.setCurrentItem(currentPosition);
                } else {
                    Toast toast = Toast.makeText(this, "已到尾页", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.goBack:
                this.finish();
                break;
        }
    }

}
