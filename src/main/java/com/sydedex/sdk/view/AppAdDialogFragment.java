package com.sydedex.sdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.AdEventListener;
import com.sydedex.sdk.util.BaseDialogFragment;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.util.SkipCountDownTimer;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.List;

/**
 * 单个下载应用广告弹窗（任务 103）
 */
public class AppAdDialogFragment extends BaseDialogFragment {
    private RelativeLayout rootLayout;

    public static AppAdDialogFragment newInstance(Activity activity) {
        return new AppAdDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hippo_single_app_layout;
    }

    @Override
    public void onContentViewCreated(View view) {
        rootLayout = (RelativeLayout) findView(R.id.root_view);
        final Activity activity = getActivity();
        AdEventDispatcher.getInstance().setListener(new AdEventListener() {
            @Override
            public void onClose(boolean isService) {
                if (isService) {
                    dismiss();
                }
            }

            @Override
            public void onObject(SkipCountDownTimer skiptime) {
            }

            @Override
            public void onSuccess(boolean isService) {
            }

            @Override
            public void onAdClick(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
            }

            @Override
            public void onDownload(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
            }

            @Override
            public void onStartApp(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
            }
        });
        final ADDownLoad downLoad = new ADDownLoad();
        new AdController.Request(activity, "COIN_DOWNLOAD_APP_AD") {
            @Override
            void onPosition(int positionId) {
                downLoad.load(activity, new AdInfoListener() {
                    private AdMetaInfo shown;

                    @Override
                    public void onAdLoaded(List<AdMetaInfo> list) {
                        if (list.isEmpty()) {
                            HippoAdManager.getInstance(activity).onLoadFail("getDownloadAd is null");
                            return;
                        }
                        shown = list.get(0);
                        HippoLuckyView luckyView = (HippoLuckyView) activity.getLayoutInflater().inflate(R.layout.hippo_lucky_view, null);
                        luckyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        luckyView.bindAd(activity, shown, "COIN_DOWNLOAD_APP_AD");
                        downLoad.registerViewForInteraction(shown, luckyView, luckyView.getmContentView());
                        rootLayout.addView(luckyView);
                        HippoAdManager.getInstance(activity).onAdLoaded(luckyView);
                    }

                    @Override
                    public void onAdError(ADError error) {
                        HippoAdManager.getInstance(activity).onAdError(error.code, error.msg);
                    }

                    @Override
                    public void onAdClick(NativeUnifiedADData data, AdMetaInfo info) {
                        HippoAdManager.getInstance(activity).onAdClick("APP");
                    }

                    @Override
                    public void onAdShow(AdMetaInfo info) {
                        HippoAdManager.getInstance(activity).onAdShowed("APP");
                    }

                    @Override
                    public void onGDTEventStatusChanged(int status) {
                        SdkUtils.logError("AppAdDialog status " + status);
                        if (status == 8) {
                            HippoAdManager.getInstance(activity).onDownloadFinished(shown.getPackageName(), "app");
                        } else if (status == 1) {
                            HippoAdManager.getInstance(activity).onInstalled(shown.getPackageName(), "app");
                        }
                    }
                }, ids(positionId, 1920, 1280));
            }
        }.start();
    }
}
