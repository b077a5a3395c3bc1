/*
 * Carries one apk download task between components as a Parcelable: url, file name, icon, extra
 * info, progress and a no-install flag. writeToParcel and the Parcel constructor must keep the
 * same field order, and CREATOR rebuilds instances from a Parcel through that constructor.
 */
package com.tortaren.sdk.appcompat.model.deliver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交给 AppCompatDownloadApkService 的下载任务，也随下载进度广播发出。
 */
public class AppCompatDownloadModel implements Parcelable {
    /**
     * apk 下载地址
     */
    public String pkUrl;
    /**
     * 保存的文件名（不含 .apk），为空时取自下载地址
     */
    public String pkName;
    public String iconUrl;
    public String extInfo;
    /**
     * 下载进度 0-100
     */
    public int progress;
    /**
     * 大于 0 时只下载不安装（静默下载）
     */
    public int disAutoInstall;

    public AppCompatDownloadModel(String pkUrl, String pkName, String iconUrl, String extInfo, int progress) {
        // Leaves disAutoInstall at 0, which by that field's rule means the apk is installed after
        // download.
        this(pkUrl, pkName, iconUrl, extInfo, progress, 0);
    }

    public AppCompatDownloadModel(String pkUrl, String pkName, String iconUrl, String extInfo, int progress, int disAutoInstall) {
        this.pkUrl = pkUrl;
        this.pkName = pkName;
        this.iconUrl = iconUrl;
        this.extInfo = extInfo;
        this.progress = progress;
        this.disAutoInstall = disAutoInstall;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, then progress, then
     * disAutoInstall. A new field must go at the same position in both methods, or every later
     * value shifts.
     */
    protected AppCompatDownloadModel(Parcel in) {
        pkUrl = in.readString();
        pkName = in.readString();
        iconUrl = in.readString();
        extInfo = in.readString();
        progress = in.readInt();
        disAutoInstall = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkUrl);
        dest.writeString(pkName);
        dest.writeString(iconUrl);
        dest.writeString(extInfo);
        dest.writeInt(progress);
        dest.writeInt(disAutoInstall);
    }

    @Override
    public int describeContents() {
        // 0 because only strings and ints are written, never file descriptors.
        return 0;
    }

    public static final Creator<AppCompatDownloadModel> CREATOR = new Creator<AppCompatDownloadModel>() {
        @Override
        public AppCompatDownloadModel createFromParcel(Parcel in) {
            return new AppCompatDownloadModel(in);
        }

        @Override
        public AppCompatDownloadModel[] newArray(int size) {
            return new AppCompatDownloadModel[size];
        }
    };
}
