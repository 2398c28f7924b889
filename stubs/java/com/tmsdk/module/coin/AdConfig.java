// Stand-in for Tencent TMSDK's ad-position config (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

import android.os.Bundle;

public class AdConfig {
    public enum BUSINESS {
        COIN_CARD_GIVE, COIN_VIDEO_EXIT, COIN_TIPS_EXIT, COIN_SCROLL_EXIT, COIN_DOWNLOAD_APP_AD,
        COIN_FEED_EXIT, COIN_BANNER_EXIT, COIN_SPLASH_EXIT, COIN_VIDEO_FEEDS
    }

    public enum AD_KEY {
        AD_NUM, AD_CHANNEL_NO
    }

    final int positionId;

    public AdConfig(BUSINESS business, String positionId, Bundle extra) {
        this.positionId = 100 + business.ordinal();
    }

    public AdConfig(int taskType, Bundle extra) {
        this.positionId = taskType;
    }
}
