// Stand-in for coral's display model of a clicked ad (ad service, not rebuilt): the fields the SDK reads, parcelable.
package com.tencent.qqpim.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class AdDisplayModel implements Parcelable {
    public String packageName;
    public String videoUrl;
    public String jumpUrl;
    public String appDownloadUrl;

    public AdDisplayModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(videoUrl);
        dest.writeString(jumpUrl);
        dest.writeString(appDownloadUrl);
    }

    public static final Creator<AdDisplayModel> CREATOR = new Creator<AdDisplayModel>() {
        @Override
        public AdDisplayModel createFromParcel(Parcel in) {
            AdDisplayModel m = new AdDisplayModel();
            m.packageName = in.readString();
            m.videoUrl = in.readString();
            m.jumpUrl = in.readString();
            m.appDownloadUrl = in.readString();
            return m;
        }

        @Override
        public AdDisplayModel[] newArray(int size) {
            return new AdDisplayModel[size];
        }
    };

    @Override
    public String toString() {
        return "AdDisplayModel{" + packageName + ", " + appDownloadUrl + "}";
    }
}
