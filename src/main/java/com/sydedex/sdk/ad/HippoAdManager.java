/*
 * Process-wide hub that keeps one listener of each kind (general ad, reward video, draw video,
 * splash) and relays SDK events to whichever one is set. Each relay method checks its listener for
 * null and silently drops the event if none is registered. Setters overwrite, so only the most
 * recent listener of each kind hears anything. onLogout drops the singleton, so the next
 * getInstance builds a fresh manager with no listeners.
 */
package com.sydedex.sdk.ad;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADFeed;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.List;

public class HippoAdManager {
	/**
	 * Holds the context given to the first getInstance call; the contexts passed on later calls
	 * are ignored.
	 */
	protected Context mContext;
	private static volatile HippoAdManager manager;
	 /**
	  * These fields are public, so they can be assigned directly as well as through the setters.
	  */
	 public HippoAdListener mListener;
	 public HippoVideoListener videoListener;
	 public HippoDrawVedioListener drawVedioListener;
	 public HippoSplashListener splashListener;

	/**
	 * Double-checked lazy creation guarded by the volatile field; the context argument only
	 * matters on the call that creates the instance.
	 */
	public static HippoAdManager getInstance(Context context) {
		if (manager == null) {
			synchronized (HippoAdManager.class) {
				if (manager == null) {
					manager = new HippoAdManager(context);

				}
			}
		}
		return manager;
	}

	/**
	 * The constructor is public, so a manager built with new has its own listeners, and
	 * getInstance callers never see it.
	 */
	public HippoAdManager(Context context) {
		this.mContext = context;
	}
    public void setAdListener(HippoAdListener listener) {
        this.mListener = listener;
    }

    public void setVideoAdListener(HippoVideoListener videoAdListener) {
    	videoListener = videoAdListener;
    }
    public void setSplashListener(HippoSplashListener splAdListener) {
    	splashListener = splAdListener;
    }
    public void setDrawVedioListener(HippoDrawVedioListener listener) {
    	drawVedioListener = listener;
    }


	public void onAdLoaded(View view) {
		if (mListener != null) {
			mListener.onAdLoaded(view);
		}
	}
	public void onAdLoadDataed(List<AdMetaInfo> list) {
		if (mListener != null) {
			// When a listener is set, list must be non-null, because size() is called on it before
			// forwarding.
			SdkUtils.logError("数据源 list2222" + list.size());
			mListener.onAdLoadDataed(list);
		}
	}
	public void onAdError(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onAdError(errorCode, errorMsg);
		}
	}


	/**
	 * Draw-video errors go only to drawVedioListener and are not reported through
	 * mListener.onAdError.
	 */
	public void onAdDarwVedioError(int errorCode,String errorMsg) {
		if (drawVedioListener != null) {
			drawVedioListener.onAdDarwVedioError(errorCode,errorMsg);
		}
	}
	public void onLoaded(Fragment fragment) {
		if (drawVedioListener != null) {
			drawVedioListener.onLoaded(fragment);
		}
	}
    public void onVideoPlayStart(String content, int position, int videoType) {
        if (drawVedioListener != null) {
            drawVedioListener.onVideoPlayStart(content,position,videoType);
        }
    }
    public void onVideoPlayPaused() {
        if (drawVedioListener != null) {
            drawVedioListener.onVideoPlayPaused();
        }
    }
    public void onVideoPlayResume() {
        if (drawVedioListener != null) {
            drawVedioListener.onVideoPlayResume();
        }
    }
    public void onVideoPlayCompleted(String content, int position, int videoType) {
        if (drawVedioListener != null) {
            drawVedioListener.onVideoPlayCompleted(content,position,videoType);
        }
    }


	/**
	 * Reward-video events (loaded, play, close, complete, error, click) go only to videoListener.
	 */
	public void onVideoLoaded(String videoId) {
        if (videoListener != null) {
        	videoListener.onVideoLoaded(videoId);
        }
		
	}
	public void onVideoPlay() {
        if (videoListener != null) {
        	videoListener.onVideoPlay();
        }
		
	}
	public void onAdClick(String packagename) {
        if (mListener != null) {
            mListener.onAdClick(packagename);
        }
	}
    public void onAdShowed(String packagename) {
        if (mListener != null) {
            mListener.onAdShowed(packagename);
        }
    }
    public void onInstalled(String packagename,String appname) {
        if (mListener != null) {
            mListener.onInstalled(packagename, appname);
        }
    }
    public void onDownloadFinished(String packagename,String appname) {
        if (mListener != null) {
            mListener.onDownloadFinished(packagename, appname);
        }
    }
	public void onVideoClose() {
		if (videoListener!= null) {
			videoListener.onVideoClose();
		}
		
	}
	public void onVideoComplete() {
		if (videoListener!= null) {
			videoListener.onVideoComplete();
		}
		
	}
	public void onVideoAdError(int errorCode,String errorMsg) {
		if (videoListener != null) {
			videoListener.onVideoAdError(errorCode,errorMsg);
		}
		
	}
	public void onVideoAdClick() {
		if (videoListener != null) {
			videoListener.onVideoAdClick();
		}
		
	}
	/**
	 * Only these two splash events are forwarded; HippoSplashListener's other callbacks are never
	 * called from here.
	 */
	public void onSplshView(View view) {
		if (splashListener != null) {
			splashListener.onSplshView(view);
		}
		
	}
	public void onSplshClosed(int code) {
		if (splashListener != null) {
			splashListener.onSplshClosed(code);
		}
		
	}
	public void onFeedAdLoaded(List<ADFeed.FeedViewCreator> feedList) {
		if (mListener != null) {
			mListener.onFeedAdLoaded(feedList);
		}
	}

	public void onLoadFail(String info) {
		if (mListener != null) {
			mListener.onLoadFail(info);
		}
	}
	/**
	 * Clears the static reference so getInstance creates a new manager. Code that still holds the
	 * old instance keeps its listeners, but its mContext is now null.
	 */
	public void onLogout() {
        mContext = null;
        manager = null;
	}

	
	

}
