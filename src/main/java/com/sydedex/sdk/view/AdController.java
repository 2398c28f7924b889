package com.sydedex.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.CoralUtil;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADCard;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADFeed;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADFullScreenVideo;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 按业务类型请求广告位并加载珊瑚广告，结果经 HippoAdManager 交给监听者（主线程）
 */
public class AdController {
    private final Activity activity;
    private final HippoAdManager manager;

    private AdController(Activity activity) {
        this.activity = activity;
        this.manager = HippoAdManager.getInstance(activity);
    }

    public static AdController getInstance(Activity activity) {
        return new AdController(activity);
    }

    /**
     * 工作线程里取广告位配置，拿到后在主线程回调 onPosition；出错回调 onError
     */
    abstract static class Request extends Thread {
        final Activity activity;
        final String business;

        Request(Activity activity, String business) {
            this.activity = activity;
            this.business = business;
        }

        abstract void onPosition(int positionId);

        void onError(int code, String msg) {
            HippoAdManager.getInstance(activity).onAdError(code, msg);
        }

        static List<AdID> ids(int positionId, int width, int height) {
            List<AdID> ids = new ArrayList<>();
            ids.add(new AdID(positionId, null, width, height));
            return ids;
        }

        @Override
        public void run() {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                Bundle bundle = new Bundle();
                bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), Constant.adNumber);
                bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), activity.getApplicationInfo().packageName);
                AdConfig config = new AdConfig(AdConfig.BUSINESS.valueOf(business), "0001", bundle);
                final AdRequestData data = AdConfigManager.getSimplePositionAdConfig(CoralUtil.checkParam(config, 5000L));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPosition(data.positionId);
                    }
                });
            } catch (final Exception e) {
                SdkUtils.logError("requestCoinAd " + business + " " + e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(-1, String.valueOf(e.getMessage()));
                    }
                });
            }
        }
    }

    public void requestCoinAd(final String business, final int taskType) {
        new Request(activity, business) {
            @Override
            void onPosition(int positionId) {
                switch (taskType) {
                    case 103:
                        new ADDownLoad().load(activity, new Listener() {
                            @Override
                            public void onAdLoaded(List<AdMetaInfo> list) {
                                manager.onAdLoadDataed(list);
                            }
                        }, ids(positionId, 1920, 1280));
                        break;
                    case 104:
                        loadVideo(positionId);
                        break;
                    case 128:
                        new ADFeed().load(activity, new ADFeed.FeedListener() {
                            @Override
                            public void onFeedLoaded(List<ADFeed.FeedViewCreator> list) {
                                manager.onFeedAdLoaded(list);
                            }
                        }, ids(positionId, 968, 300));
                        break;
                    case 138:
                        manager.onLoaded(DrawVideoFragment.newInstance(positionId));
                        break;
                    default:
                        loadCard(positionId, business);
                        break;
                }
            }

            @Override
            void onError(int code, String msg) {
                if (taskType == 138) {
                    manager.onAdDarwVedioError(code, msg);
                } else if (taskType == 104) {
                    manager.onVideoAdError(code, msg);
                } else {
                    super.onError(code, msg);
                }
            }
        }.start();
    }

    /**
     * 卡片广告（102 卡片、130 任务横幅）：绑定到 HippoLuckyView 后交给 onAdLoaded
     */
    private void loadCard(int positionId, final String business) {
        final ADCard card = new ADCard();
        card.load(activity, new Listener() {
            @Override
            public void onAdLoaded(List<AdMetaInfo> list) {
                if (list.isEmpty()) {
                    manager.onLoadFail("getCardAd is null");
                    return;
                }
                HippoLuckyView luckyView = (HippoLuckyView) LayoutInflater.from(activity).inflate(R.layout.hippo_lucky_view, null);
                luckyView.bindAd(activity, list.get(0), business);
                card.registerViewForInteraction(list.get(0), luckyView, luckyView.getmContentView());
                manager.onAdLoaded(luckyView);
            }
        }, Request.ids(positionId, 480, 300));
    }

    private void loadVideo(int positionId) {
        final RewardVideo video = new RewardVideo();
        video.load(new RewardVideo.RVListener() {
            @Override
            public void loaded() {
                manager.onVideoLoaded("Video");
                video.showAD(activity);
            }

            @Override
            public void onClose() {
                manager.onVideoClose();
            }

            @Override
            public void onClick() {
                manager.onVideoAdClick();
            }

            @Override
            public void onAdError(ADError error) {
                manager.onVideoAdError(error.code, error.msg);
            }

            @Override
            public void onVideoPlay() {
                manager.onVideoPlay();
            }

            @Override
            public void onVideoComplete() {
                manager.onVideoComplete();
            }
        }, activity, new AdID(positionId, null, 968, 300));
    }

    /**
     * 广告展示、点击、错误的默认转发
     */
    private abstract class Listener implements AdInfoListener {
        @Override
        public void onAdError(ADError error) {
            manager.onAdError(error.code, error.msg);
        }

        @Override
        public void onAdClick(NativeUnifiedADData data, AdMetaInfo info) {
            manager.onAdClick(info == null ? "" : info.getPackageName());
        }

        @Override
        public void onAdShow(AdMetaInfo info) {
            manager.onAdShowed(info == null ? "" : info.getPackageName());
        }

        @Override
        public void onGDTEventStatusChanged(int status) {
            SdkUtils.logError("onGDTEventStatusChanged " + status);
        }
    }

    /**
     * 内容联盟（Draw 视频流）：页面可见时播放全屏视频广告，视频类型 2 = 广告
     */
    public static class DrawVideoFragment extends Fragment {
        private int played;
        private boolean paused;

        static DrawVideoFragment newInstance(int positionId) {
            DrawVideoFragment fragment = new DrawVideoFragment();
            Bundle args = new Bundle();
            args.putInt("positionId", positionId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onResume() {
            super.onResume();
            final HippoAdManager manager = HippoAdManager.getInstance(getActivity());
            if (paused) {
                paused = false;
                manager.onVideoPlayResume();
                return;
            }
            final int positionId = getArguments().getInt("positionId");
            final ADFullScreenVideo video = new ADFullScreenVideo();
            video.load(new ADFullScreenVideo.FSListener() {
                private final String videoId = positionId + "_" + System.currentTimeMillis();

                @Override
                public void loaded() {
                    if (getActivity() != null) {
                        video.showAD(getActivity());
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    played++;
                    manager.onVideoPlayStart(videoId, played, 2);
                }

                @Override
                public void onVideoPlayEnd() {
                    manager.onVideoPlayCompleted(videoId, played, 2);
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onPageDismiss() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdError(ADError err) {
                    manager.onAdDarwVedioError(err.code, err.msg);
                }
            }, new AdID(positionId, 1080, 1920));
        }

        @Override
        public void onPause() {
            super.onPause();
            paused = true;
            HippoAdManager.getInstance(getActivity()).onVideoPlayPaused();
        }
    }
}
