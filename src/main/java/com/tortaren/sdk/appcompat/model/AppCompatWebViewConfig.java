/*
 * Carries display options for a WebView page and moves them between Android components as a
 * Parcelable. Instances come only from the nested Builder or from CREATOR reading a Parcel,
 * because the no-arg constructor is private and there are no setters, so values are fixed once
 * built. writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with the same types; any mismatch puts values into the wrong fields when read back.
 */
package com.tortaren.sdk.appcompat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WebView 页面配置参数
 */
public class AppCompatWebViewConfig implements Parcelable {

    private String url;
    private String title;
    private int orientation;
    /**
     * The flags default to false and toolbarStatus to 0, the same defaults the Builder uses, so an
     * unset Builder option leaves them unchanged.
     */
    private boolean hasRefresh = false;
    private boolean hasBack = false;
    private boolean hasClose = false;
    private boolean hasInterceptBackBtn = false;//拦截back键，覆写原生返回效果
    private int toolbarStatus = 0;
    private String statusBarColor;


    /**
     * Private so outside code must go through Builder; build() can still call it because Builder
     * is nested in this class.
     */
    private AppCompatWebViewConfig() {
    }

    /**
     * Reads in exactly the write order: url, title, orientation, four flag bytes, toolbarStatus,
     * then statusBarColor. Any non-zero byte counts as true, matching the 1 or 0 written for each
     * flag.
     */
    protected AppCompatWebViewConfig(Parcel in) {
        url = in.readString();
        title = in.readString();
        orientation = in.readInt();
        hasRefresh = in.readByte() != 0;
        hasBack = in.readByte() != 0;
        hasClose = in.readByte() != 0;
        hasInterceptBackBtn = in.readByte() != 0;
        toolbarStatus = in.readInt();
        statusBarColor = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasRefresh() {
        return hasRefresh;
    }

    public boolean isHasBack() {
        return hasBack;
    }

    public boolean isHasClose() {
        return hasClose;
    }

    public boolean isHasInterceptBackBtn() {
        return hasInterceptBackBtn;
    }

    public int getToolbarStatus() {
        return toolbarStatus;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(orientation);
        // Each boolean goes out as one byte, 1 for true and 0 for false, which the constructor's
        // != 0 test turns back into the same value.
        dest.writeByte((byte) (hasRefresh ? 1 : 0));
        dest.writeByte((byte) (hasBack ? 1 : 0));
        dest.writeByte((byte) (hasClose ? 1 : 0));
        dest.writeByte((byte) (hasInterceptBackBtn ? 1 : 0));
        dest.writeInt(toolbarStatus);
        // always written so the parcel constructor reads the same layout
        dest.writeString(statusBarColor);
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
     * simply delegates to the protected constructor.
     */
    public static final Creator<AppCompatWebViewConfig> CREATOR = new Creator<AppCompatWebViewConfig>() {
        @Override
        public AppCompatWebViewConfig createFromParcel(Parcel in) {
            return new AppCompatWebViewConfig(in);
        }

        @Override
        public AppCompatWebViewConfig[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new AppCompatWebViewConfig[size];
        }
    };

    /**
     * Defaults match the config's own: flags false, toolbarStatus and orientation 0, strings null.
     */
    public static class Builder {
        private String url;
        private String title;
        private boolean hasRefresh = false;
        private boolean hasBack = false;
        private boolean hasClose = false;
        private boolean hasInterceptBackBtn = false;
        private int toolbarStatus = 0;
        private String statusBarColor;
        private int orientation;



        public Builder() {
        }

        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder hasRefresh(boolean hasRefresh) {
            this.hasRefresh = hasRefresh;
            return this;
        }

        public Builder hasBack(boolean hasBack) {
            this.hasBack = hasBack;
            return this;
        }

        public Builder hasClose(boolean hasClose) {
            this.hasClose = hasClose;
            return this;
        }

        public Builder hasInterceptBackBtn(boolean hasInterceptBackBtn) {
            this.hasInterceptBackBtn = hasInterceptBackBtn;
            return this;
        }

        public Builder toolbarStatus(int toolbarStatus) {
            this.toolbarStatus = toolbarStatus;
            return this;
        }

        public Builder statusBarColor(String statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        /**
         * Copies all nine fields into a new config; a field added to the class must also be copied
         * here and be written and read in matching order by the two parcel methods.
         */
        public AppCompatWebViewConfig build() {
            AppCompatWebViewConfig config = new AppCompatWebViewConfig();
            config.url = url;
            config.hasBack = hasBack;
            config.hasClose = hasClose;
            config.hasInterceptBackBtn = hasInterceptBackBtn;
            config.hasRefresh = hasRefresh;
            config.toolbarStatus = toolbarStatus;
            config.statusBarColor = statusBarColor;
            config.title = title;
            config.orientation = orientation;

            return config;
        }
    }
}
