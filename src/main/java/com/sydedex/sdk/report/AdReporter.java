/*
 * Sends ad event reports, ad requests and reward-task submissions. reportAd builds a form of ad
 * fields, device id, millisecond timestamp and random value, adds a sign from buildSign over the
 * same values, and posts it through ThreadedHttpClient. fetchInMobAd posts a device description to
 * an ad endpoint and logs what ResponseParser extracts from the reply. submitCoinTasks hands
 * pending coin tasks to a CoinManager on a new thread. None of them returns a result, so outcomes
 * reach only the log; all use the Context held by the instance.
 */
package com.sydedex.sdk.report;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.config.ParsedResult;
import com.sydedex.sdk.config.ResponseParser;
import com.sydedex.sdk.http.StringCallback;
import com.sydedex.sdk.http.ThreadedHttpClient;
import com.sydedex.sdk.util.JsonBuilder;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.SubmitResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdReporter
{
	private AdMetaInfo currentInfo;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile AdReporter instance;
	private Context context;

	public AdReporter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Only the first call's context is kept and later arguments are ignored; the public
	 * constructor can still make separate instances.
	 */
	public static AdReporter getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (AdReporter.class)
			{
				if (instance == null)
					instance = new AdReporter(context);
			}			
		}
		return instance;
	}
	
	/**
	 * Maps 102, 103 and 104 to coupon, app and video; any other value, including 0 or a negative
	 * one, gives h5.
	 */
	private String typeName(int type)
	{
		if (type == 102)
		{
			return "coupon";
		}
		else if (type == 103)
		{
			return "app";
		}
		else if (type == 104)
		{
			return "video";
		}
		return "h5";
	}
	
	/**
	 * Builds JSON from the report fields, appends the salt text and returns its MD5, so a receiver
	 * must rebuild exactly the same text to check it. Numbers go in as text, so rt 42 becomes
	 * "42", and a null title or package becomes the string "null", just as in reportAd.
	 */
	public String buildSign(AdMetaInfo info,String actionType,int rt,long timeStamp,String packName,String eventType)
	{
		JsonBuilder json = new JsonBuilder();
		try
		{
			json.put("ad_name", "" + info.title);
			json.put("ad_type", actionType);
			json.put("channel", "" + Constant.subChannel);
			json.put("imei", "" + SdkUtils.getDeviceGuid(context));
			json.put("pack_name", "" + packName);
			json.put("rt", "" + rt);
			json.put("time_stamp", timeStamp + "");
            json.put("type", "" + eventType);
			return SdkUtils.md5(json.toString() + "YOUR_SIGN_SALT");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception yields an empty string, and reportAd still sends it as the sign.
		return "";
	}
	
	/**
	 * Each call starts a new thread. Nothing is submitted when taskTypes is null or empty or
	 * coinManager is null, and errors are only logged.
	 */
	public void submitCoinTasks(final AdMetaInfo info, final CoinManager coinManager, final ArrayList<CoinTaskType> taskTypes)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				currentInfo = info;
				try
				{
					CoinRequestInfo reqInfo = new CoinRequestInfo();
					// The value from SdkUtils.getImei serves as the account id, and the app secret
					// serves as the login key.
					reqInfo.accountId = SdkUtils.getImei(context);
					reqInfo.loginKey = Constant.appSecret;

					ArrayList<CoinTask> newList = new ArrayList<>();
					if (taskTypes != null && taskTypes.size() > 0)
					{
						if (coinManager != null)
						{
							for (CoinTaskType taskType : taskTypes)
							{
								if (taskType != null && taskType.coinTasks != null && taskType.coinTasks.size() > 0)
								{
									for (CoinTask currentTask : taskType.coinTasks)
									{
										// Only the first task with status 1 in each type is taken.
										// For example, statuses [0, 1, 1] add the second task, and
										// a type with no such task adds nothing.
										if (currentTask != null && currentTask.task_status == 1)
										{
											newList.add(currentTask);
											break;
										}
									}
								}
							}
							String errorInfo = "";
							if (newList.size() > 0)
							{
								ArrayList<SubmitResultItem> submitScene = new ArrayList<>();
								Coin coin = new Coin();
								int code = coinManager.SubmitBatchTask(reqInfo, newList, coin, submitScene);
								// A return code of 0 is logged as success and any other code as an
								// error.
								if (code == 0)
								{
									errorInfo = "SubmitTasks success...";
								}
								else
								{
									errorInfo = "SubmitTasks error...";
								}
							}
							else
							{
								errorInfo = "no need submit tasks..";
							}
							SdkUtils.logError(errorInfo);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Posts asynchronously, and results are only logged. pack_name holds the ad's package name, the
	 * same value given to buildSign, so the sign covers what is sent.
	 */
	public void reportAd(AdMetaInfo info, final String event,final String adType)
	{
        final Map<String, String> postData = new HashMap<>();
        int rt = SdkUtils.randomInt();
        long time_stamp =  System.currentTimeMillis();
        postData.put("ad_name", "" + info.title);
        // adType and event are put in as given, so if either is null encodeParams drops it from
        // the form, since it skips null values.
        postData.put("ad_type", adType);
        postData.put("pack_name", "" + info.getPackageName());
        postData.put("channel", "" + Constant.subChannel);
        postData.put("imei", "" + SdkUtils.getDeviceGuid(context));
        postData.put("time_stamp", "" + time_stamp );
        postData.put("rt", "" + rt );
        postData.put("type", event);
        // Uses the rt and timestamp drawn above, so the signed values match the ones sent.
        postData.put("sign", ""+buildSign(info,adType,rt,time_stamp , info.getPackageName(),event));
        SdkUtils.logError("jfs  postData.toString() ="+postData.toString());
        // A new client, and with it a new thread pool, is made for each report.
        ThreadedHttpClient client = new ThreadedHttpClient(Constant.SubmitUrl);
        client.post(postData, new StringCallback()
        {
            @Override
            public void onFailure(String s)
            {
                SdkUtils.logError("onAdType failInfo="+s);
            }

            @Override
            public void onResponse(String s)
            {
                // Runs on the main thread through CallbackHandler.
                SdkUtils.logError("onAdType success" + adType +"  event: " + event+" responseText ="+s);
            }
        });
    }

    public void fetchInMobAd(String inmob_ad_id,int type)
    {
        // The WebView exists only to read the default user agent string and is destroyed right
        // after.
        final WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        final String userAgent = settings.getUserAgentString();
        webView.destroy();
        String url = Constant.InmobUrl;
        final Map<String, String> postData = new HashMap<>();
        postData.put("id", "" + inmob_ad_id);
        postData.put("bundle", "com.mojang.minecraftpetool");
        postData.put("num", "" + type);
        // The MD5 of the device guid is sent under both md5_imei and um5.
        postData.put("md5_imei",SdkUtils.md5(SdkUtils.getDeviceGuid(context)));
        postData.put("sha1_imei","SHA1_IMEI_PLACEHOLDER");
        postData.put("o1","O1_PLACEHOLDER");
        postData.put("um5",SdkUtils.md5(SdkUtils.getDeviceGuid(context)));
        postData.put("ua",userAgent);
        postData.put("ip",SdkUtils.getWifiIp(context));//需要获取当前ip
        postData.put("os",SdkUtils.getOsVersion());
        postData.put("osv", SdkUtils.getOsVersion());
        postData.put("model",SdkUtils.getDeviceModel());
        postData.put("connectiontype", "" + 2);//链接网络方式
        postData.put("externalSupported", "" + 0);//是否支持存储sd卡权限
        SdkUtils.logError("jfs  postData.toString() ="+postData.toString());
        ThreadedHttpClient client = new ThreadedHttpClient(url);
        client.post(postData, new StringCallback()
        {
            @Override
            public void onFailure(String s)
            {
                SdkUtils.logError("getInMobMsg onAdType failInfo="+s);
            }

            @Override
            public void onResponse(String s)
            {
                // The reply is parsed only to log the extracted url; nothing is stored or
                // returned.
                ParsedResult result = ResponseParser.parse(s);
                SdkUtils.logLongInfo(" responseText ="+s,1550);
                SdkUtils.logError("获取--------1"+ ResponseParser.extractUrl(result.getResult()).url);
                SdkUtils.logError("getInMobMsg onAdType success" + " responseText ="+s);
            }
        });
    }
}
