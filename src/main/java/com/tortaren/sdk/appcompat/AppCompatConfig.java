/*
 * Carries app identity, channel, signing salt, debug flag, the channel list, component version and
 * vivo ad settings. The constructor is private, so code outside this class gets instances only
 * from Builder.build, which copies each builder field into a fresh object. Fields have getters
 * only, so a built config has no setter that changes it.
 */
package com.tortaren.sdk.appcompat;

import com.tortaren.sdk.appcompat.model.AppCompatVivoAdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主App交给 preInit/init 的初始化配置，通过 Builder 创建。
 */
public class AppCompatConfig {
    private String appId;
    private String appName;
    private String appChannel;
    /**
     * 接口签名所用的盐（AppCompatMD5Util）
     */
    private String appSecret;
    /**
     * False unless the builder's setDebug was called with true.
     */
    private boolean debug;
    /**
     * 需要做授权检测的渠道，为空时不检测
     */
    private List<String> channelList;
    /**
     * Null unless setComponentVersion was called; no default is filled in.
     */
    private String componentVersion;
    /**
     * The same object the builder held, because build copies the reference, not the contents.
     */
    private AppCompatVivoAdConfig vivoAdConfig;

    private AppCompatConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns the config's own list, which build created apart from the builder's list.
     */
    public List<String> getChannelList() {
        return channelList;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public AppCompatVivoAdConfig getVivoAdConfig() {
        return vivoAdConfig;
    }

    /**
     * Each setter returns this same builder, so calls chain. A later call to the same setter
     * replaces the earlier value, and string fields that are never set stay null.
     */
    public static class Builder {
        private String appId;
        private String appName;
        private String appChannel;
        private String appSecret;
        private boolean debug;
        private List<String> channelList;
        private String componentVersion;
        private AppCompatVivoAdConfig vivoAdConfig;

        public Builder() {
        }

        public AppCompatConfig.Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AppCompatConfig.Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AppCompatConfig.Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public AppCompatConfig.Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public AppCompatConfig.Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Kept by reference until build runs, so edits made to the list before build are still
         * seen by the config built from it.
         */
        public AppCompatConfig.Builder setChannelList(List<String> channelList) {
            this.channelList = channelList;
            return this;
        }

        public AppCompatConfig.Builder setComponentVersion(String componentVersion) {
            this.componentVersion = componentVersion;
            return this;
        }

        public AppCompatConfig.Builder setVivoAdConfig(AppCompatVivoAdConfig vivoAdConfig) {
            this.vivoAdConfig = vivoAdConfig;
            return this;
        }

        /**
         * Each call returns a new config copied from the builder's current values. The channel
         * list is copied too, so later changes to the caller's list do not reach a built config.
         */
        public AppCompatConfig build() {
            AppCompatConfig config = new AppCompatConfig();
            config.appId = appId;
            config.appName = appName;
            config.appChannel = appChannel;
            config.appSecret = appSecret;
            config.debug = debug;
            // A null list stays null rather than becoming an empty list, so readers must handle
            // both cases.
            config.channelList = channelList == null ? null : new ArrayList<>(channelList);
            config.componentVersion = componentVersion;
            config.vivoAdConfig = vivoAdConfig;
            return config;
        }
    }
}
