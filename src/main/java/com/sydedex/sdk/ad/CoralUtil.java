package com.sydedex.sdk.ad;

import com.sydedex.sdk.util.SdkUtils;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.TMSDKContext;

/**
 * 广告位配置检查：等待 SDK 初始化完成（最多 waitMillis 毫秒），再交出配置
 */
public class CoralUtil {

    public static AdConfig checkParam(AdConfig config, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        while (TMSDKContext.getApplicationContext() == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        SdkUtils.logError("checkParam " + (TMSDKContext.getApplicationContext() != null));
        return config;
    }
}
