package com.telsalia.task.base;

import android.app.Application;

import com.sydedex.sdk.ad.HippoSdk;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;

/**
 * Holds the session: the member's profile, the site settings and the device's OAID. Callbacks of
 * finished screens may still write here.
 */
public class MyApplication extends Application {

    private UserProfileData userProfile;
    private CommonData commonData;
    private String OAID = "";

    @Override
    public void onCreate() {
        super.onCreate();
        CookieStore.getInstance(this);
        HippoSdk.init(this, true);
        new MiitHelper().getDeviceIds(this, new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvailed(boolean isSupport, String oaid) {
                OAID = oaid;
            }
        });
    }

    public UserProfileData getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    public UserProfileData getUserProfileData() {
        return userProfile;
    }

    public void setUserProfileData(UserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    public void clearUserProfile() {
        userProfile = null;
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }

    public String getOAID() {
        return OAID;
    }
}
