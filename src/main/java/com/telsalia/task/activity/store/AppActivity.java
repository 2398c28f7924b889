/*
 * Shows one app from the store, fetches its details and the user's install and sign-in record from
 * the server, and runs the download-and-install flow. A tap on the download button is routed by
 * shared state: alreadyDown sends it to the install step, downloading blocks repeat taps, and
 * otherwise it asks for storage permission, registers with the server and downloads the APK. The
 * APK file name is built the same way in isInstall and downloadApk, so an earlier download is
 * found again on the next visit. Request code 101 tracks storage permission and 102 tracks install
 * permission, in both the permission callback and onActivityResult. In "update" mode the server
 * fetch and registration are skipped and the button goes straight to download.
 */
package com.telsalia.task.activity.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.base.Tools;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for both the back arrow and the download button, so onClick tells
 * them apart by view id.
 */
public class AppActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar progress;
    private TextView btnDown;
    /**
     * Starts as an empty object holding only the header item, so the adapter has data before the
     * server responds; getAppData later replaces it with the parsed response.
     */
    private StoreData appData = new StoreData();
    private UserProfileData userProfile;
    private AppAdapter appAdapter;
    /**
     * Device identifier taken from the application; it is sent with requests and mixed into the
     * token for sign and join.
     */
    private String OAID;
    private StoreData.DataBean headerData;
    /**
     * Install time in seconds as a string; "0" means no installed package was seen, and it is sent
     * only when alreadyDown is true.
     */
    private String dateInstall = "0";

    /**
     * True once the package is installed, a matching APK is on disk, or a download has finished;
     * onClick then goes to the install step instead of downloading.
     */
    private boolean alreadyDown = false;
    /**
     * Set between the download's onBefore and its success or failure; blocks repeat taps and tells
     * finish to delete a partial file.
     */
    private boolean downloading = false;
    /**
     * Shared by isInstall, downloadApk, installApk and finish, so all four point at the same file.
     */
    private String savePath, apkName;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read from the intent; when it equals "update", the server fetch, refresh and registration
     * are skipped.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        Function.setStatusBarColor(this, "FULLSCREEN");
        //返回键
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        progress = findViewById(R.id.progress);
        btnDown = findViewById(R.id.btnDown);
        btnDown.setOnClickListener(this);
        // The app item arrives as JSON in the intent; without it the screen cannot show anything,
        // so it closes with a toast.
        String appJson = getIntent().getStringExtra("appJson");
        if (appJson != null) {
            mode = getIntent().getStringExtra("mode");
            MyApplication myApp = (MyApplication)getApplication();
            OAID = myApp.getOAID();
            Log.d("tips", "AppActivity: OAID="+OAID);
            headerData = JSON.parseObject(appJson, StoreData.DataBean.class);
            // If parsing yields null, setup stops here: no refresh listener, adapter or server
            // fetch is set up.
            if (headerData == null){
                return;
            }
            userProfile = myApp.getUserProfile();
            //把图片加上
            ImageView bgHeader = findViewById(R.id.bgHeader);
            Picasso.with(this).load(headerData.getIcon()).placeholder(R.drawable.empty_avatar).into(bgHeader);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // In update mode a pull to refresh only stops the spinner, because getAppData
                    // would return without a request anyway.
                    if (mode == null || !mode.equals("update")){
                        getAppData();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });

            // Resets the item's num field to "0" before it is shown as the only item until server
            // data arrives.
            headerData.setNum("0");
            appData.setApp(headerData);
            appAdapter = new AppAdapter(this, appData);
            RecyclerView appRecycle = findViewById(R.id.appRecycle);
            // A span count of 1 lays the grid out as a single column.
            appRecycle.setLayoutManager(new GridLayoutManager(this, 1));
            appRecycle.setAdapter(appAdapter);

            // The install check runs before the fetch so that alreadyDown and dateInstall are set
            // when getAppData builds its parameters.
            if (mode == null || !mode.equals("update")){
                //进行是否已经安装获取
                this.isInstall();
                this.getAppData();
            }
        } else {
            Function.toast(this, "数据丢失，请返回重试！");
            finish();
        }
    }

    private void isInstall(){
        // An installed package takes priority over a downloaded file; the file check below runs
        // only when the app is not installed.
        PackageInfo appInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (appInfo != null){
            btnDown.setText("已安装");
            alreadyDown = true;
            // firstInstallTime is in milliseconds, so dividing by 1000 gives seconds, e.g.
            // 1700000000123 becomes "1700000000".
            dateInstall = String.valueOf(appInfo.firstInstallTime/1000);
        }else{
            // The file can be checked only with storage permission; without it the button keeps
            // its default text and alreadyDown stays false.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                savePath = PictureUtil.getSavePath();
                // Same formula as downloadApk, e.g. package "a.b" and dateline "99" give
                // "a.b.99.apk", so a file saved by an earlier download is recognised.
                apkName = headerData.getPackageName()+"."+headerData.getDateline()+".apk";
                Log.d("tag", "isInstall: path="+savePath);
                Log.d("tag", "isInstall: name="+apkName);
                if (headerData.getPackageName() != null && !headerData.getPackageName().isEmpty() && new File(savePath, apkName).exists()){
                    btnDown.setText("安 装");
                    alreadyDown = true;
                }
            }
        }
    }

    public void getAppData(){
        // Guard repeated here because the refresh listener and onCreate are not the only callers
        // of this public method.
        if (mode != null && mode.equals("update")){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("aid", headerData.getAid());
        // Install time and device id are sent only when a local install or file was found.
        if (alreadyDown){
            params.put("dateInstall", dateInstall);
            params.put("oaid", OAID);
        }
        if (userProfile != null){
            // The token is the MD5 of the user id plus a fixed suffix; sign and join also append
            // OAID before hashing, so the server expects a different token there.
            String token = Function.getMd5(userProfile.getVariables().getMember_uid()+ "TOKEN_SALT_PLACEHOLDER");
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("token", token);
        }
        ApiUtils.get("https://union.appstore.example/plugin.php?id=yz_task:store&ac=view&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // The spinner is stopped first so it does not stay on screen if parsing or the
                // adapter update throws.
                swipeRefresh.setRefreshing(false);
                // Replaces the whole object, including the app item, so a later downloadApk uses
                // the server's download URL and dateline.
                appData = JSON.parseObject(response, StoreData.class);
                // Flags an install from another channel: with dateInstall "1600" and dateline
                // "1700" the install predates the log and the button says no sign-in reward; "0"
                // means no install was reported.
                if (appData != null && appData.getLog() != null && !appData.getLog().getDateInstall().equals("0") &&
                        Integer.valueOf(appData.getLog().getDateInstall()) < Integer.valueOf(appData.getLog().getDateline())){
                    btnDown.setText("已安装（其它渠道安装，无签到奖励）");
                }
                appAdapter.updateRecycler(appData);
            }

            @Override
            public void onFailure(int errorCode) {
                swipeRefresh.setRefreshing(false);
                ApiError.showError(AppActivity.this, errorCode);
            }
        });
    }

    /**
     * day is sent to the server as given; a day other than "1" also launches the app after a
     * successful sign.
     */
    public void signAction(final String day){
        // Installation is checked again at call time, since the user may have removed the app
        // since the screen opened.
        PackageInfo appInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (appInfo != null){
            userProfile = ((MyApplication)getApplication()).getUserProfile();
            // A user id of "0" is treated like no profile and sends the user to login.
            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")){
                Jump.loginVerify(this);
                return;
            }
            String token = Function.getMd5(userProfile.getVariables().getMember_uid()+ "TOKEN_SALT_PLACEHOLDER"+OAID);
            Map<String, String> params = new HashMap<>();
            params.put("day", day);
            params.put("aid", headerData.getAid());
            // Uses the current package's install time rather than the dateInstall field, which may
            // still be "0" if nothing was found at startup.
            params.put("dateInstall", String.valueOf(appInfo.firstInstallTime/1000));
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("oaid", OAID);
            params.put("token", token);
            ApiUtils.get("https://union.appstore.example/plugin.php?id=yz_task:store&ac=sign&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String response) {
                    MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                    // On success the sign count is increased locally, e.g. "3" becomes "4", and
                    // the list is redrawn without another fetch.
                    if (msgBean.getCode().equals("success")){
                        if (appData != null && appData.getLog() != null) {
                            int signTime = Integer.valueOf(appData.getLog().getSignTimes()) + 1;
                            appData.getLog().setSignTimes(String.valueOf(signTime));
                            appAdapter.updateRecycler(appData);
                        }
                        if (!day.equals("1")){
                            Tools.startApp(AppActivity.this, headerData.getPackageName());
                        }
                    }
                    // The server's message is shown for every code, success included.
                    ApiError.showMsg(AppActivity.this, msgBean.getCode(), msgBean.getMsg());
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(AppActivity.this, errorCode);
                }
            });
        }else{
            Function.toast(this, "请先安装APP！");
        }
    }

    private void joinAction(){
        // In update mode there is nothing to register, so the APK is downloaded directly.
        if (mode != null && mode.equals("update")){
            downloadApk();
            return;
        }
        MyApplication myApp = (MyApplication)getApplication();
        // OAID is read again because it may still have been null when onCreate ran.
        OAID = myApp.getOAID();
        if (OAID == null){
            Function.toast(this, "手机设备识别失败，请重试！");
            return;
        }
        userProfile = myApp.getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")){
            Jump.loginVerify(this);
            return;
        }
        String token = Function.getMd5(userProfile.getVariables().getMember_uid()+ "TOKEN_SALT_PLACEHOLDER"+OAID);
        Map<String, String> params = new HashMap<>();
        params.put("aid", headerData.getAid());
        params.put("uid", userProfile.getVariables().getMember_uid());
        params.put("oaid", OAID);
        params.put("token", token);
        ApiUtils.get("https://union.appstore.example/plugin.php?id=yz_task:store&ac=join&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Function.toast(AppActivity.this, "报名中");
            }

            @Override
            public void onSuccess(String response) {
                MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                // Any code other than "success" is shown to the user.
                if (!msgBean.getCode().equals("success")){
                    ApiError.showMsg(AppActivity.this, msgBean.getCode(), msgBean.getMsg());
                }
                // Only "failure" and "login" stop the flow; "success" and any other code go on to
                // download.
                if (!msgBean.getCode().equals("failure") && !msgBean.getCode().equals("login")) {
                    //报名成功,走下载流程
                    downloadApk();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(AppActivity.this, errorCode);
            }
        });
    }

    //处理APK下载
    private void downloadApk(){
        try {
            // If the save folder cannot be created, nothing happens and the button text does not
            // change.
            if (PictureUtil.createSavePath(this)) {
                savePath = PictureUtil.getSavePath();
                // Built from appData's item, which is the intent's item until getAppData replaces
                // it with the server's.
                apkName = appData.getApp().getPackageName()+"."+appData.getApp().getDateline()+".apk";
                //开始下载
                ApiUtils.down(appData.getApp().getDownUrl(), savePath, apkName, new ApiUtils.onDownListener() {
                    @Override
                    public void onBefore(String url) {
                        downloading = true;
                    }

                    @Override
                    public void onProgress(int prog) {
                        // The same value drives the bar and the label, e.g. 42 shows "42 %".
                        progress.setProgress(prog);
                        btnDown.setText(prog + " %");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Marked before installing so that a later tap installs instead of
                        // downloading again.
                        alreadyDown = true;
                        downloading = false;
                        //在这里进行安装
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean isCan = getPackageManager().canRequestPackageInstalls();
                            if (isCan) {
                                installApk();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 102);
                            }
                        }else{
                            installApk();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        downloading = false;
                        btnDown.setText("下载失败error=" + errorCode);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            btnDown.setText("下载失败，点击重试！");
        }
    }

    private void installApk(){
        // apkName stays null until isInstall finds a file or downloadApk starts one, so an early
        // tap only logs.
        if (apkName != null && !apkName.isEmpty()){
            File apkFile = new File(savePath, apkName);
            if (!apkFile.exists()){
                Log.d("tag", "installApk: apkFile isEmpty");
                return;
            }
            Log.d("tag", "installApk: path="+savePath);
            Log.d("tag", "installApk: name="+apkName);
            Intent intent;
            // API 26 and above use the dedicated install action; older versions open the file with
            // a view intent.
            if (Build.VERSION.SDK_INT >= 26){
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            }else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri apkUri;
            if (Build.VERSION.SDK_INT >= 24){//判读版本是否在7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                apkUri = FileProvider.getUriForFile(this, "com.telsalia.task.fileProvider", apkFile);
            }else {
                apkUri = Uri.parse("file://"+apkFile.toString());
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            startActivity(intent);
            if (mode != null){
                mode.equals("update");
            }
        }else{
            Log.d("tag", "installApk: apkName isEmpty");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the storage request from onClick; once granted, registration and download go on.
        if (requestCode == 101){
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.joinAction();
            } else {
                // If the system will no longer show the dialog, the rationale check returns false
                // and the user is sent to this app's settings page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showRequestPermission) {
                        Function.toast(this,"需要获取储存权限！");
                    }else{
                        Function.toast(this,"请开启存储权限！");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }
        if (requestCode == 102){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.installApk();
            } else{
                // With install permission refused, the unknown-sources screen for this package is
                // opened; its result comes back to onActivityResult with code 102.
                if (Build.VERSION.SDK_INT >= 26) {
                    Uri selfPackageUri = Uri.parse("package:" + getPackageName());
                    Intent mIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                    startActivityForResult(mIntent, 102);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    this.downloadApk();
                }
            }
        }
        // After the user returns from the unknown-sources screen, the permission is checked again
        // before installing.
        if (requestCode == 102) {
            if (Build.VERSION.SDK_INT >= 26) {
                boolean isCan = getPackageManager().canRequestPackageInstalls();
                if (isCan) {
                    this.installApk();
                } else {
                    Function.toast(this, "请允许安装未知来源应用！");
                }
            }else{
                this.installApk();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.goBack:
                finish();
                break;
            case R.id.btnDown:
                // Guards the case where the server response parsed to null.
                if (appData != null) {
                    if (alreadyDown) {
                        //在这里进行安装
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean isCan = getPackageManager().canRequestPackageInstalls();
                            if (isCan) {
                                installApk();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 102);
                            }
                        }else{
                            installApk();
                        }
                    } else if (downloading){
                        Function.toast(this,"正在下载...");
                    } else {
                        // Storage permission is requested at runtime only from Android 6; older
                        // versions go straight to registration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                this.joinAction();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                            }
                        } else {
                            this.joinAction();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Leaving mid-download stops the transfer and deletes the partial file, since isInstall
        // only checks that the file exists and would treat a truncated APK as ready.
        if (downloading){
            ApiUtils.setDownLoad(false);
            File apkFile = new File(savePath, apkName);
            if (apkFile.exists()){
                apkFile.delete();
            }
            Log.d("tips", "AppActivity: finish delete:"+apkName);
        }
    }
}
