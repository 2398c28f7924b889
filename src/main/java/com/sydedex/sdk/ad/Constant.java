/*
 * Holds the SDK's global settings as public static, non-final fields: server endpoints, app
 * credentials, channel ids, coin-reward text and amounts, and fixed numeric ad ids. Any code can
 * reassign them at runtime.
 */
package com.sydedex.sdk.ad;

/**
 * 常量类
 */
public class Constant {
    public static String BaseUrl = "https://api.adserver.example/Api";
    /**
     * 不为空时，SDK 的每个请求都发往这个地址（保留路径和参数），例如 http://127.0.0.1:8080
     */
    public static String serverOverride = null;
    public static String appKey = "";
    public static String appSecret = "";
    /**
     * 来源渠道号
     */
    public static String channel = "com.zf.zhuan";
    /**
     * 金币单位
     */
    public static String coinUnit = "金币";
    /**
     * 金币数量
     */
    public static int coinNumber = 1000;
    /**
     * 签到获取金币数量
     */
    public static int signCoinNumber = 100;
    /**
     * 任务描述
     */
    public static String taskDesc = "下载应用并安装打开，试玩一分钟，将获取到对应的积分奖励";
    /**
     * 单个任务信息数
     */
    public static int adNumber = 10;
    /**
     * 单次可显示信息条数
     */
    public static int useful_count = 10;
    public static int taskDuration = 60;
    /**
     * SubmitUrl, UploadUrl and FetchUrl are built from BaseUrl, and X5Url and InmobUrl from
     * BaseHomeUrl, once when the class initialises. A later assignment to either base leaves those
     * URLs on the old host unless they are reassigned as well.
     */
    public static String BaseHomeUrl = "https://log.adserver.example/Api";
    /**
     * Ends in '?' so a query string can be appended directly.
     */
    public static String X5Url = BaseHomeUrl + "/Index/getLink?";
    public static String SubmitUrl = BaseUrl + "/Callback/index";
    public static String InmobUrl = BaseHomeUrl + "/Media/getAdInfo";
    public static String UploadUrl = BaseUrl + "/report/infoupload";
    public static String FetchUrl = BaseUrl + "/advert/init";

    /**
     * sdk 版本
     */
    public static String sdkVersion = "20200408.1732";
    /**
     * 供应商使用的 渠道号
     */
    public static String subChannel = "com.zf.zhuan";
    public static int versionCode = 1;
    public static int productId = 7999;
    public static int mBanneradId = 99502716;
    public static int mADContentadId =  26511313;
    public static int mTaskType = 103;
    public static int mBackstage_mTaskType = 103;
    /**
     * 广告商名
     */
    public static String adSource = "";


}
