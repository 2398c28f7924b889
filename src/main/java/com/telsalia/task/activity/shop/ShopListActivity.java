/*
 * Hosts four tabbed pages in a ViewPager: recommended shops, followed shops, followed tasks and
 * the user's fans. onCreate builds the fragments with the member uid from the application's
 * profile and attaches titles through ViewPagerIndicator. The toolbar menu opens a
 * shop-recommendation dialog built once and reused by showTopDialog. Its positive button calls
 * toTopAction, which on success reloads the recommended list through shopListFragment and closes
 * the dialog.
 */
package com.telsalia.task.activity.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopListActivity extends AppCompatActivity {

    /**
     * Fragment order must match the titles list below, index for index, since the indicator and
     * pager pair them by position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept so toTopAction can reload the recommended list after a successful request.
     */
    private ShopListFragment shopListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的关注");
        toolbar.setMenu("推 荐");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                showTopDialog();
            }
        });

        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // With no profile loaded, "0" is passed as the uid, so both follow fragments request lists
        // for uid "0".
        String uid = "0";
        if (userProfile != null) {
            uid = userProfile.getVariables().getMember_uid();
        }

        shopListFragment = new ShopListFragment();
        // "follow" and "fans" are the mode values ShopFollowFragment checks.
        ShopFollowFragment followFragment = ShopFollowFragment.newInstance("follow", uid);
        ShopTaskFragment taskFragment = ShopTaskFragment.newInstance("all");
        ShopFollowFragment fansFragment = ShopFollowFragment.newInstance("fans", uid);
        mFragments.add(shopListFragment);
        mFragments.add(followFragment);
        mFragments.add(taskFragment);
        mFragments.add(fansFragment);

        ViewPager viewPager = findViewById(R.id.shopListPager);
        viewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        List<String> titles = Arrays.asList("推荐商家", "关注商家", "关注任务", "我的粉丝");
        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.indicator);
        viewPagerIndicator.setTitles(titles);
        // Starts on index 0, the recommended shop list.
        viewPagerIndicator.setViewPager(viewPager, 0);
    }

    private void showTopDialog() {
        // Built lazily on the first menu tap; later taps only show the same dialog again.
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });
            EditText auditReason = view.findViewById(R.id.auditReason);
            // The layout's reason field is hidden because this dialog only asks for confirmation.
            auditReason.setVisibility(View.GONE);
            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("店铺推荐");
            TextView auditTips = view.findViewById(R.id.auditTips);
            auditTips.setText("推荐价格：10元 / 1次。\n\n推荐之后，显示在推荐商家大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");
            LinearLayout actionBox = view.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false);
            topDialog = builder.create();
        }

        topDialog.show();
    }

    /**
     * Read by the dialog's button listeners and by toTopAction to dismiss it.
     */
    private AlertDialog topDialog;
    private void toTopAction() {
        // Sent with no extra parameters; the response is parsed as a MessageEntity.
        ApiUtils.get("https://api.shopapp.example/plugin.php?id=yz_user:user&ac=top&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                // "login" opens the login screen; "success" reloads the list and closes the
                // dialog; any other value leaves the dialog open and only shows messagestr.
                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(ShopListActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        // getShopData requests whatever page the list fragment currently holds.
                        shopListFragment.getShopData();
                        topDialog.dismiss();
                    }
                    Function.toast(ShopListActivity.this, messageEntity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int errNum) {
                ApiError.showError(ShopListActivity.this, errNum);
            }
        });
    }
}
