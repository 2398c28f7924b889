/*
 * Store landing screen with a ViewPager of five StoreFragment tabs driven by a title indicator,
 * plus buttons for back, search, an about page and a CreditActivity page. getIMEI reads the device
 * id when READ_PHONE_STATE is granted; otherwise it requests the permission with code 101.
 * onRequestPermissionsResult retries the read on a grant. On a denial from API 23 up, it either
 * closes the screen or opens the app's settings page. Returning from settings, onActivityResult
 * closes the screen if the permission is still missing.
 */
package com.telsalia.task.activity.store;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * app接单
 * */
public class StoreActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Cached device id, null until a read succeeds. While a permission request is pending, getIMEI
     * returns whatever is cached.
     */
    private String IMEI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        Function.setStatusBarColor(this, "#f1f1f1");

        TextView goApply = findViewById(R.id.goApply);
        ImageView goMore = findViewById(R.id.goMore);
        ImageView goBack = findViewById(R.id.goBack);
        LinearLayout searchApp = findViewById(R.id.searchApp);

        goApply.setOnClickListener(this);
        goMore.setOnClickListener(this);
        goBack.setOnClickListener(this);
        searchApp.setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<>();
        // Each title creates one fragment in the same order, and the same list feeds the
        // indicator, so tab index and page index match.
        List<String> titles = Arrays.asList("推荐", "游戏", "购物", "视频", "阅读");
        for (String title : titles){
            fragments.add(StoreFragment.newInstance(title));
        }

        ViewPager storePager = findViewById(R.id.storePager);

        AddFragmentAdapter addFragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), fragments);
        storePager.setAdapter(addFragmentAdapter);

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setViewPager(storePager, 0);
    }

    public String getIMEI(){
        Log.d("tips", "imei: 2");
        // If granted, the id is read, and any exception from the telephony call returns the cached
        // value unchanged. If not granted, the permission is requested and the cached value is
        // returned now; the answer arrives later in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                try{
                    IMEI = tm.getDeviceId();
                }catch (Exception e){
                    return IMEI;
                }
            }
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }
        return IMEI;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 101 matches the request made in getIMEI.
        if(requestCode == 101){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {	//用户允许改权限，0：允许，-1：不允许
                Log.d("tips", "imei: 3");
                // The permission is now granted, so this call takes the read branch.
                getIMEI();
            }else{	//用户不允许改权限，-1：不允许
                // Below API 23, a denial gets no further handling.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    //提示用户应该去应用设置界面手动开启权限
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                    // When the platform would still show a rationale, the screen just closes after
                    // a toast. Otherwise this package's settings page opens with request code 101,
                    // so onActivityResult can check the result.
                    if (showRequestPermission) {
                        Log.d("tips", "imei: 4");
                        Function.toast(StoreActivity.this, "需要获取设备信息的权限！");
                        finish();
                    }else{
                        Log.d("tips", "imei: 5");
                        Function.toast(StoreActivity.this, "请开启设备信息权限！");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 101);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page on API 23 and up: the screen closes if the permission is
        // still denied. A grant made there does not read the id here.
        if(requestCode == 101){
            if (android.os.Build.VERSION.SDK_INT>=23) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("tips", "imei: 6");
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.goBack:
                finish();
                break;
            case R.id.searchApp:
                Intent intent0 = new Intent(StoreActivity.this, SearchAppActivity.class);
                startActivity(intent0);
                break;
            case R.id.goApply:
                Function.toast(this, "联系商务投放应用！");
                Intent intent = new Intent(StoreActivity.this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
                break;
            case R.id.goMore:
                Intent intent1 = new Intent(StoreActivity.this, CreditActivity.class);
                intent1.putExtra("mode", "store");
                startActivity(intent1);
                break;
        }
    }
}
