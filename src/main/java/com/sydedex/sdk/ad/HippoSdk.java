/*
 * Runs one-time SDK start-up, only in the app's main process. It initialises TMSDKContext against
 * the live or test server. On success it applies the log flag, initialises ShanHuAD with an
 * H5Browser and the coin product id, and sets up ConfigPreferences. init returns true only on that
 * path; a non-main process, a failed init, an exception, or any call after a success returns
 * false.
 */
package com.sydedex.sdk.ad;

import android.content.Context;
import android.util.Log;

import com.sydedex.sdk.ad.impl.H5Browser;
import com.sydedex.sdk.util.ConfigPreferences;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tmsdk.module.coin.AbsTMSConfig;
import com.tmsdk.module.coin.TMSDKContext;

public class HippoSdk {

	private static final String TCP_SERVER = "mazu.3g.qq.com";
	private static final String TCP_SERVER_TEST = "mazutest.3g.qq.com";
	private static boolean sInit = false;
	/**
	 * Read only inside init, so setLogEnable must be called before init to take effect.
	 */
	private static boolean log_tag = false;
	static volatile boolean mBresult = false;
	public static boolean init(Context context, final boolean online) {
		try {
			if (!sInit) {
				String mPackageName = SdkUtils.getPackageName(context);
				String mProcessName = SdkUtils.getProcessName(context);
				// 仅在主进程中初始化
				if (mPackageName.equals(mProcessName)) {
					mBresult = TMSDKContext.init(context, new AbsTMSConfig() {
						@Override
						public String getServerAddress() {
							Log.e("环境通道", "b--- " + online);
							// online selects the production server; false selects the test server.
							return online ? TCP_SERVER : TCP_SERVER_TEST;
						}
					});
					Log.e("环境通道", "--- " + mBresult);
					if (mBresult){
						sInit = true;
						TMSDKContext.setTMSDKLogEnable(log_tag);//按 setLogEnable 设置是否开启log
						ShanHuAD.init(TMSDKContext.getApplicationContext(), new H5Browser(context), TMSDKContext.getCoinProductId());
						ConfigPreferences.init(context);
						return mBresult;
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	public static void setLogEnable (boolean enable) {
		log_tag = enable;
	}
	/**
	 * ConfigPreferences.init runs only in a successful init, so call this after one.
	 */
	public static void setTitleBarColor (String TitleBarColor){
		ConfigPreferences.putString("TitleBarColor",TitleBarColor);
	}
	

}
