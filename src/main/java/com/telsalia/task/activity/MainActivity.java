/*
 * Runs the app's main screen, a bottom bar of radio-button tabs. Two tabs swap a fragment in one
 * container and the other three open separate activities. On creation it reads a home-data JSON
 * extra, which decides whether the center tab leads to a shop list or a ranking page. It shows the
 * user's reputation rank, fetching the profile over HTTP when the cached one is missing or has
 * member uid "0", then fetches common data to store in the application, preload an image and log
 * in to IM. A task id in the intent opens that task directly; otherwise it checks the notification
 * permission and may prompt for settings.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.ShopListActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.IMApi;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.HomeData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.fragment.HomeFragment;
import com.telsalia.task.fragment.MineFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioButton menuMine, menuHome;
    private FragmentManager fragmentManager;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at zero,
     * so the first press always shows the toast.
     */
    private long exitTime;
    /**
     * Parsed from homeDataJson and null until setHomeDataJson receives parsable JSON; while null,
     * the center tab does nothing.
     */
    private HomeData homeData;
    private String homeDataJson;
    private UserProfileData userInfo;
    private CommonData commonData;
    /**
     * Looked up only once common data has arrived, as the target for the preloaded image.
     */
    private ImageView imageCache;
    /**
     * Built lazily on first use and reused afterwards.
     */
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Function.setStatusBarColor(this, "FULLSCREEN");

        fragmentManager = getSupportFragmentManager();
        // Home is shown first with no back-stack entry, so a back press reaches onBackPressed
        // instead of popping a fragment.
        changeFragment(new HomeFragment(), true);

        menuMine = findViewById(R.id.menuMine);
        menuHome = findViewById(R.id.menuHome);
        menuHome.setChecked(true);
        RadioButton menuPlugin = findViewById(R.id.menuPlugin);
        RadioButton menuCenter = findViewById(R.id.menuCenter);
        RadioButton menuFind = findViewById(R.id.menuFind);

        menuMine.setOnClickListener(this);
        menuHome.setOnClickListener(this);
        menuPlugin.setOnClickListener(this);
        menuCenter.setOnClickListener(this);
        menuFind.setOnClickListener(this);

        // Must run after setContentView, because setHomeDataJson looks up the center tab view to
        // relabel it.
        setHomeDataJson(getIntent().getStringExtra("homeData"));

        //判断用户个人信息是否为空，如果为空则重新请求
        userInfo = ((MyApplication) getApplication()).getUserProfileData();
        // A cached profile counts only when its member uid is not "0"; otherwise the profile is
        // fetched again. The rank text is the group title of the first space entry.
        if (userInfo != null && !(userInfo.getVariables().getMember_uid()).equals("0")) {
            //Toast等级
            String toast = "信誉级别 [ " +
                    userInfo.getVariables().getSpace().get(0).getGroup().getGrouptitle() +
                    " ]";
            Toast rankToast = Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT);
            rankToast.setGravity(Gravity.CENTER, 0, 0);
            rankToast.show();
        } else {
            Log.d("tag", "MainActivity getUserInfo again!");
            getUserInfo();
        }

        //获取通用信息
        getCommonData();

        //处理推送消息
        String taskId = getIntent().getStringExtra("taskId");
        // A non-empty task id opens its detail page, and in that case the notification check is
        // skipped.
        if (taskId != null && !taskId.isEmpty()) {
            //跳转详情
            Log.d("tag", "onCreate: taskId" + taskId);
            Intent taskIntent = new Intent(MainActivity.this, TaskViewActivity.class);
            taskIntent.putExtra("tid", taskId);
            startActivity(taskIntent);
        } else {
            checkNotification();
        }

    }

    /**
     * Replaces whatever is in fragmentMainBox. Only when skipBackStack is false is the change
     * added to the back stack, so back would return to the previous fragment. Every caller here
     * passes true.
     */
    private void changeFragment(Fragment fragment, boolean skipBackStack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentMainBox, fragment);
        //回退栈
        if (!skipBackStack) {
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved, for
        // example when this runs from the profile callback. The transaction may then be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Repeats onCreate's uid check on the fetched profile. A valid profile is stored in the
     * application and its rank is toasted.
     */
    private void getUserInfo() {
        //请求地址
        String userInfoApi = "https://api.appsite.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2";
        final Request request = new Request.Builder().url(userInfoApi).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(MainActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                try {
                    // Any exception here, including a parse failure or an empty space list at
                    // get(0), lands in the catch and shows the failure toast.
                    userInfo = JSON.parseObject(json, UserProfileData.class);
                    if (userInfo != null && !(userInfo.getVariables().getMember_uid()).equals("0")) {
                        ((MyApplication) getApplication()).setUserProfileData(userInfo);
                        //Toast等级
                        String toast = "信誉级别 [ " +
                                userInfo.getVariables().getSpace().get(0).getGroup().getGrouptitle() +
                                " ]";
                        Toast rankToast = Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT);
                        rankToast.setGravity(Gravity.CENTER, 0, 0);
                        rankToast.show();
                        //可能刷新了userInfo，此时如果停留在MineFragment，需要手动刷新Fragment
                        if (menuMine.isChecked()) {
                            changeFragment(new MineFragment(), true);
                        }
                    }
                } catch (Exception e) {
                    //parse json error
                    Log.e("tag", "MainActivity getUserInfo parse error", e);
                    Toast.makeText(MainActivity.this, "用户信息获取失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches shared data, keeps it in the application for other screens, preloads an image and
     * logs in to IM with the returned uid and token.
     */
    public void getCommonData() {
        //请求地址
        String commonApi = "https://api.appsite.example/plugin.php?id=yz_base:index&ac=common&mobile=2";
        final Request request = new Request.Builder().url(commonApi).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(MainActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                commonData = JSON.parseObject(json, CommonData.class);
                // A null parse result skips storing, image loading and IM login, leaving earlier
                // application data in place.
                if (commonData != null) {
                    // 存入Application
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    // 加载缓存
                    imageCache = findViewById(R.id.imageCache);
                    // Image URL is the fixed image host followed by the yzPic path from the
                    // response.
                    Picasso.with(MainActivity.this)
                            .load("https://img.appsite.example/" + commonData.getYzPic())
                            .into(imageCache);
                    // IM登录
                    IMApi.login(commonData.getUid(), commonData.getImToken(), null);
                }
            }
        });
    }

    public String getHomeDataJson() {
        return homeDataJson;
    }

    /**
     * Keeps the raw JSON, which the getter returns, and parses it. A null argument still
     * overwrites homeDataJson, but homeData and the tab label keep their previous values.
     */
    public void setHomeDataJson(String homeDataJson) {
        this.homeDataJson = homeDataJson;
        RadioButton menuCenter = findViewById(R.id.menuCenter);
        if (homeDataJson != null) {
            homeData = JSON.parseObject(homeDataJson, HomeData.class);
            if (homeData != null) {
                //根据home数据是否有shop参数，显示不同的tab菜单
                if (homeData.getShop() != null && homeData.getShop().equals("1")) {
                    menuCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_icon_main_shop, 0, 0);
                    menuCenter.setText("商家店铺");
                } else {
                    menuCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_icon_main_follow, 0, 0);
                    menuCenter.setText("排行榜");
                }
            }
        }
    }

    /**
     * Public entry so other code can put the home fragment back in the container without a
     * back-stack entry.
     */
    public void outToHome() {
        changeFragment(new HomeFragment(), true);
    }


    private void checkNotification() {
        //判断是否开启通知权限
        if (!NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled()) {
            //如果没有打开，弹窗dialog
            showConfirmDialog();
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons act on it. The positive button opens
     * settings without dismissing it, so it is still showing on return.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            View contentView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = contentView.findViewById(R.id.negativeButton);
            TextView positiveButton = contentView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setText("设  置");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toPermissionSetting();
                }
            });
            LinearLayout payTips = contentView.findViewById(R.id.payTips);
            // The shared confirm layout's pay-tips section is hidden because this prompt has no
            // use for it.
            payTips.setVisibility(View.GONE);
            TextView dialogTitle = contentView.findViewById(R.id.dialogTitle);
            TextView dialogContent = contentView.findViewById(R.id.dialogContent);
            dialogTitle.setText("权限设置提示");
            // Html.fromHtml turns the br tags into line breaks between the two sentences.
            dialogContent.setText(Html.fromHtml("为了能正常获取消息提示。<br><br>请开启应用消息通知权限！"));
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(contentView)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    /**
     * Picks a settings screen by API level. 26 and above uses the app notification settings action
     * with package extras. 21 through 25 use the literal action string with app_package and
     * app_uid extras. Anything lower opens the app's details page.
     */
    private void toPermissionSetting() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d("tag", "toPermissionSetting: >=8.0");
                // android 8.0引导
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= 21) {
                Log.d("tag", "toPermissionSetting: >=5.0");
                // android 5.0-7.0
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                Log.d("tag", "toPermissionSetting: >=0");
                // android 5.0以下
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tag", "toPermissionSetting: error");
            // 出现异常则跳转到系统设置界面
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Mine and Home swap the fragment in place, while the other three tabs start activities on top
     * of this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuMine:
                changeFragment(new MineFragment(), true);
                break;
            case R.id.menuHome:
                changeFragment(new HomeFragment(), true);
                break;
            case R.id.menuPlugin:
                startActivity(new Intent(MainActivity.this, TaskListActivity.class));
                break;
            case R.id.menuCenter:
                // The center tab does nothing until homeData is parsed, and its choice of activity
                // mirrors the label set in setHomeDataJson.
                if (homeData != null) {
                    if (homeData.getShop() == null || !homeData.getShop().equals("1")) {
                        startActivity(new Intent(MainActivity.this, RankingActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, ShopListActivity.class));
                    }
                }
                break;
            case R.id.menuFind:
                startActivity(new Intent(MainActivity.this, ShareActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //双击返回退出
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出" + getResources().getString(R.string.app_name) + "APP", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

}
