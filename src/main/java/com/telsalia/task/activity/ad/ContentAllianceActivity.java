/*
 * Full-screen host for a vertical video feed supplied by the ad SDK's controller. When the SDK
 * delivers a Fragment, it is placed into the container on the UI thread; a load error shows a
 * toast and closes the activity. When the item at position 2 starts playing, getVideoReward signs
 * the member uid, a fixed salt and the video title with MD5 and posts them to the video check
 * endpoint. It then reports the returned code.
 */
package com.telsalia.task.activity.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sydedex.sdk.ad.HippoAdController;
import com.sydedex.sdk.ad.HippoDrawVedioListener;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.util.HashMap;
import java.util.Map;

public class ContentAllianceActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_alliance);
    Function.setStatusBarColor(this, "FULLSCREEN");

    HippoAdController.get().loadDrawVideoAd(this, new HippoDrawVedioListener() {
          @Override
          public void onLoaded(Fragment fragment) {
            Log.e("内容联盟", "Video onLoaded: ");
            // The fragment swap is posted to the UI thread because the SDK callback is not assumed
            // to run there; commitAllowingStateLoss lets it commit even after state has been
            // saved.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
              }
            });
          }

          @Override
          public void onAdDarwVedioError(int errorCode, String errorMsg) {
            Log.e("内容联盟", "Video onVideoAdError: " + errorCode + "   errorMsg: " + errorMsg);
            Function.toast(ContentAllianceActivity.this,"暂无视频，请重试！");
            finish();
          }

          /**
           * 当前子视频开始播放
           */
          @Override
          public void onVideoPlayStart(String videoTitle, int videoId, int videoPosition) {
            Log.e("内容联盟", "onVideoPlayStart: ");
            // Only position 2 triggers the reward request; every start of that position sends it
            // again, and an "already" reply is only logged.
            if (videoPosition == 2) {
              // The title, not videoId, is what the server receives as "aid" and what goes into
              // the signature.
              getVideoReward(videoTitle);
            }
          }

          /**
           * 当子视频暂停的时候回调的接口
           */
          @Override
          public void onVideoPlayPaused() {
            Log.e("内容联盟", "onVideoPlayPaused: ");
          }

          @Override
          public void onVideoPlayResume() {
            Log.e("内容加广告", "onVideoPlayResume: ");
          }

          @Override
          public void onVideoPlayCompleted(String videoTitle, int videoId, int videoPosition) {
            Log.e("内容联盟", "onVideoPlayCompleted: ");
          }

        }
    );
  }

  private void getVideoReward(String video_id) {
    UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
    // Without a stored profile, or with member uid "0", nothing is sent.
    if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
      Log.d("tag", "AdsCheckTask: not login!");
    } else {
      // The token is the MD5 of uid, then salt, then title; for uid "42" and title "t" it hashes
      // "42", the salt and "t" joined in that order.
      String signToken = Function.getMd5(userProfileData.getVariables().getMember_uid() + "YOUR_VIDEO_SIGN_SALT" + video_id);
      Map<String, String> nameValuePairs = new HashMap<>();
      nameValuePairs.put("aid", video_id);
      nameValuePairs.put("token", signToken);
      ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_api:video&ac=check&mobile=2", nameValuePairs, new ApiUtils.onDisposeListener() {
        @Override
        public void onBefore(String url) {
        }

        @Override
        public void onSuccess(String response) {
          MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
          // "success" shows the server message; "already" and "end" are only logged; any other
          // code goes to ApiError.showMsg.
          switch (msgBean.getCode()) {
            case "success":
              Toast.makeText(ContentAllianceActivity.this, msgBean.getMsg(), Toast.LENGTH_LONG).show();
              break;
            case "already":
              Log.d("tips", "ContentAllianceActivity: reward already!");
              break;
            case "end":
              Log.d("tips", "ContentAllianceActivity: reward end!");
              break;
            default:
              ApiError.showMsg(ContentAllianceActivity.this, msgBean.getCode(), msgBean.getMsg());
              break;
          }
        }

        @Override
        public void onFailure(int statusCode) {
          ApiError.showError(ContentAllianceActivity.this, statusCode);
        }
      });
    }
  }

  /**
   * Maps feed item types 0 to 3 to display labels and any other value to "?".
   */
  private String getTypeStr(int type) {
    switch (type) {
      case 0:
        return "未知类型";
      case 1:
        return "内容";
      case 2:
        return "广告";
      case 3:
        return "第三方广告";
    }
    return "?";
  }

}
