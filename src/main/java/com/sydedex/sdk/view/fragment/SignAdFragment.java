/*
 * Lists apps recorded by AppRetainUtil over the last days value and lets the user act on them. The
 * list is loaded once, on the first loadData call made when the view exists and the page is
 * visible. A tap either installs the saved APK or launches the installed app, depending on the
 * item's status.
 */
package com.sydedex.sdk.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydedex.sdk.R;
import com.sydedex.sdk.adapter.RetainAdListAdapter;
import com.sydedex.sdk.util.ApkInstaller;
import com.sydedex.sdk.util.SdkUtils;
import com.tmsdk.module.coin.AppRetainModel;
import com.tmsdk.module.coin.AppRetainUtil;

import java.util.ArrayList;
import java.util.List;

public class SignAdFragment extends BaseFragment {
    private boolean viewCreated;

    private boolean dataLoaded;

    private RetainAdListAdapter adapter;
    /**
     * The adapter and loadData share this one list instance; it is refilled in place and never
     * replaced.
     */
    private List<AppRetainModel> retainModels = new ArrayList<>();
    /**
     * Passed unchanged to getLastNDAYList; nothing here changes it from 0.
     */
    private int days = 0;

    private RecyclerView retainRecyclerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only once; later calls reuse rootView after detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sign, container, false);

            initViews();
            viewCreated = true;
            loadData();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Any exception becomes null, which loadData treats as an empty result.
     */
    private List<AppRetainModel> loadRetainModels(int days){
        try{
            return AppRetainUtil.getLastNDAYList(days);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    private void initViews() {
        retainRecyclerView = rootView.findViewById(R.id.retain_ad_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation (LinearLayoutManager.VERTICAL);
        retainRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RetainAdListAdapter(getActivity(),retainModels);
        retainRecyclerView.setAdapter(adapter);
        // position indexes retainModels directly. Statuses other than 1 and 2 do nothing, and any
        // exception, including from the launch, is caught and printed.
        adapter.setOnItemClickListener(new RetainAdListAdapter.RetainAdListener() {
            @Override
            public void onAdClick(int position) {
                try {
                    AppRetainModel info = retainModels.get(position);
                    if (info.status == 1) {//安装apk
                        if (!TextUtils.isEmpty(info.apkInstallPath)) {
                            ApkInstaller.install(Uri.parse(info.apkInstallPath), getContext());
                        }
                    } else if(info.status == 2){//直接启动应用
                        // appName is used as the package name in the launch-intent lookup.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(info.appName);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Runs once, after the view exists and while the page is visible. A null result leaves
        // retainModels empty and skips the log.
        if (viewCreated && userVisible && !dataLoaded) {
            List<AppRetainModel> loaded = loadRetainModels(days);
            retainModels.clear();
            if (loaded != null) {
                retainModels.addAll(loaded);
            }
            // The adapter is refreshed even when nothing loaded, so it then shows an empty list.
            adapter.refreshItems(retainModels);
            if(retainModels != null && retainModels.size() > 0){
                SdkUtils.logError("listRetainModel: " + retainModels.toString());
            }
            dataLoaded = true;
        }
    }


}
