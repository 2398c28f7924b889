/*
 * Splash-ad callbacks with empty default bodies, so subclasses override only what they need;
 * HippoAdManager forwards only onSplshView and onSplshClosed.
 */
package com.sydedex.sdk.ad;

import android.view.View;

public abstract class HippoSplashListener {

	/**
	 * loaded
	 */
	public  void onSplshView(View view){
		
	}
	
	public  void onSplshClosed(int code){
		
	}
	
	/**
	 * show
	 */
	public  void onAdShowed(){
		
	}
	
	
	/**
	 * 外链
	 * @param clickUrl 外链
	 */
	public  void onAdClick(String clickUrl){
		
	}
	
	public  void onAdError(int errorCode, String s){
		
	}
	
	
	public  void onClose(Boolean click){
		
	}
}
