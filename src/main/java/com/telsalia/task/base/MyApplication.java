package com.telsalia.task.base;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.sydedex.sdk.ad.HippoSdk;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;

import java.io.InputStream;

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
        // Pictures go through HTTP's client, so they come from the same server as the rest.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(HTTP.client))
                    .memoryCache(HTTP.pictureCache(this)).build());
        } catch (IllegalStateException alreadySet) {
            // A test's new Application finds the one set by an earlier one, on the same client.
        }
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HTTP.client));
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
