/*
 * Rewarded-video screen that starts loading an ad as soon as it is created and handles the SDK's
 * listener callbacks, most of which only log. mode and pid come from the launching Intent, and pid
 * defaults to "1". Any SDK failure shows the error message and finishes. When the ad closes in
 * "packet" mode, a stored msg decides whether to finish; without one, openPackage checks login and
 * assembles signed packet parameters.
 */
package com.telsalia.task.activity.ad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.utils.ToastUtil;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoActivity extends AppCompatActivity implements RewardVideoADListener {
  private static final String TAG = "RewardVideoADAct";
  private Button btnLoad;
  private Button btnShow;
  private RewardVideoAD mRewardVideoAD;
  private boolean isADClosed = false;
  private String mode;
  private String pid;
  /**
   * Server reply consulted on close; its messageval decides whether the activity finishes.
   */
  private MessageEntity msg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reward_video);
    Function.setStatusBarColor(this, "#222222");

    mode = getIntent().getStringExtra("mode");
    pid = getIntent().getStringExtra("pid");
    if (pid == null) {
      pid = "1";
    }
    btnLoad = (Button) findViewById(R.id.reward_video_load);
    btnShow = (Button) findViewById(R.id.reward_video_show);
    // 创建激励视频广告并拉取
    mRewardVideoAD = new RewardVideoAD(this, this);
    mRewardVideoAD.loadAD();
  }

  @Override
  public void onPreload() {
    Log.e(TAG, "onPreload" + "广告预加载成功");
    ToastUtil.show(this, "RewardVideoADAct" + " 广告预加载完毕");
  }

  @Override
  public void onADLoad() {
    Log.e(TAG, "onADLoad" + "广告加载成功，可在此回调后进行广告展示，此时广告过期时间确定，可通过RewardVideoAD.getExpireTimestamp()获取");
  }

  @Override
  public void onVideoCached() {
    Log.e(TAG, "onVideoCached" + "视频素材缓存成功，可在此回调后进行广告展示");
  }

  @Override
  public void onADShow() {
    Log.e(TAG, "onADShow" + "激励视频广告页面展示，此后RewardVideoAD.hasShown()返回true");
  }

  @Override
  public void onADExpose() {
    Log.e(TAG, "onADExpose" + "激励视频广告曝光");
  }

  @Override
  public void onSuccess(int code) {
    Log.e(TAG, "onSuccess" + "广告加载成功");
  }

  @Override
  public void onFailed(int code, AdError error) {
    Log.i(TAG, "onFailed" + "广告流程出错, eCode=" + error.getErrorCode() + " msg:" + error.getErrorMsg());
    Function.toast(this, error.getErrorMsg());
    // Finishing on any failure keeps the user from being left on an empty ad screen.
    finish();
  }

  @Override
  public void onSkippedVideo() {
    Log.e(TAG, "onSkippedVideo" + "广告被跳过");
    // 视频素材跳过播放
  }

  @Override
  public void onADClicked() {
    Log.e(TAG, "onADClicked" + "激励视频广告被点击");
    // 广告被点击
  }

  @Override
  public void onReward() {
    Log.e(TAG, "onReward" + "激励视频广告激励发放");
  }

  @Override
  public void onVideoComplete() {
    Log.e(TAG, "onVideoComplete" + "广告视频素材播放完毕");

    if (mode != null) {
      switch (mode) {
        case "packet":

          break;
      }
    }
  }

  @Override
  public void onADClosed() {
    Log.e(TAG, "onADClosed" + "激励视频广告被关闭");
    isADClosed = true;

    if (mode != null) {
      switch (mode) {
        case "packet":
          // With a reply present, its text is shown, and only "success" or "robbed" close the
          // screen; other values keep it open.
          if (msg != null) {
            Log.d(TAG, "RewardVideoActivity: 1");
            Function.toast(this, msg.getMessagestr());
            if (msg.getMessageval().equals("success") || msg.getMessageval().equals("robbed")) {
              finish();
            }
          } else {
            Log.d(TAG, "RewardVideoActivity: 2");
            // With no reply yet, closing the ad leads to openPackage.
            openPackage();
          }
          break;
        default:
          Log.d(TAG, "RewardVideoActivity: 4");
          break;
      }
    } else {
      Log.d(TAG, "RewardVideoActivity: 3");
    }
  }

  private void openPackage() {
    UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
    if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
      // A missing profile or member uid "0" sends the user to login verification instead of
      // building parameters.
      Jump.loginVerify(this);
    } else {
      // sign is the MD5 of uid, pid and the packet salt in that order; with no pid extra, the pid
      // part is "1".
      String signToken = Function.getMd5(userProfileData.getVariables().getMember_uid() + pid + "YOUR_PACKET_SIGN_SALT");
      Map<String, String> nameValuePairs = new HashMap<>();
      nameValuePairs.put("pid", pid);
      nameValuePairs.put("formhash", userProfileData.getVariables().getFormhash());
      nameValuePairs.put("subOpen", "true");
      nameValuePairs.put("sign", signToken);
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the SDK ad object together with the activity.
    if (mRewardVideoAD != null) {
      mRewardVideoAD.destroy();
    }
  }
}
