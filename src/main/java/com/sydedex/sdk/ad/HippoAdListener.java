package com.sydedex.sdk.ad;

import android.view.View;

import com.tencent.ep.shanhuad.adpublic.adbuilder.ADFeed;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.List;

/**
 * AD 监听
 */
public class HippoAdListener {


    /**
     * 数据加载
     *
     * @param view 广告视图
     */
    public void onAdLoaded(View view) {
    }

    /**
     * 数据列表
     *
     * @param list 列表数据
     */
    public void onAdLoadDataed(List<AdMetaInfo> list) {
    }

    /**
     * 加载失败回调
     *
     * @param errorCode 错误码
     * @param s         错误信息
     */
    public void onAdError(int errorCode, String s) {
    }

    /**
     * 应用点击
     *
     * @param packagename 包名
     */
    public void onAdClick(String packagename) {
    }

    /**
     * 展示回调
     *
     * @param packagename 包名
     */
    public void onAdShowed(String packagename) {
    }

    /**
     * 安装完成回调
     *
     * @param packagename 包名
     * @param appname     应用名称
     */
    public void onInstalled(String packagename, String appname) {
    }

    /**
     * 下载完成
     *
     * @param packagename 包名
     * @param appname     应用名称
     */
    public void onDownloadFinished(String packagename, String appname) {
    }

    /**
     * 流广告监听
     *
     * @param list 返回结果集
     */
    public void onFeedAdLoaded(List<ADFeed.FeedViewCreator> list) {
    }

    /**
     * 加载失败
     *
     * @param info 错误返回值
     */
    public void onLoadFail(String info) {
    }
}
