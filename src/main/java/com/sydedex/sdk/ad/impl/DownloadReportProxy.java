package com.sydedex.sdk.ad.impl;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

/**
 * 下载类广告的结算上报（开始下载、下载完成、安装、激活），交给珊瑚广告
 */
public class DownloadReportProxy {

    public static void reportStartDownload(AdMetaInfo info, AdDisplayModel model) {
        ShanHuAD.report("startDownload", model);
    }

    public static void reportDownloadFinish(AdMetaInfo info, String apkPath, AdDisplayModel model) {
        ShanHuAD.report("downloadFinish " + apkPath, model);
    }

    public static void reporttinstalled(AdMetaInfo info, AdDisplayModel model) {
        ShanHuAD.report("installed", model);
    }

    public static void reportrtActive(AdMetaInfo info, AdDisplayModel model) {
        ShanHuAD.report("active", model);
    }
}
