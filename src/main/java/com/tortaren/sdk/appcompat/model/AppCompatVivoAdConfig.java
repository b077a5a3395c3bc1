/*
 * Carries four string ad settings, filled either through its setters or through the nested
 * Builder, whose build() copies the four values into a fresh instance. The config stays mutable
 * after building, since its setters remain public.
 */
package com.tortaren.sdk.appcompat.model;

public class AppCompatVivoAdConfig {
    private String channel;
    private String mediaId;
    private String reward;
    private String splash;


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getSplash() {
        return splash;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }



    /**
     * Every field starts null, so a value never set before build() arrives as null in the config;
     * each setter returns this for chaining.
     */
    public static class Builder {
        private String reward;
        private String channel;
        private String splash;
        private String mediaId;

        public Builder() {
        }

        public AppCompatVivoAdConfig.Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
        public AppCompatVivoAdConfig.Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }
        public AppCompatVivoAdConfig.Builder setReward(String reward) {
            this.reward = reward;
            return this;
        }
        public AppCompatVivoAdConfig.Builder setSplash(String splash) {
            this.splash = splash;
            return this;
        }






        /**
         * Makes a new config on each call, so later builder changes do not reach configs already
         * built and one builder can produce several.
         */
        public AppCompatVivoAdConfig build() {
            AppCompatVivoAdConfig config = new AppCompatVivoAdConfig();
            config.channel = channel;
            config.mediaId = mediaId;
            config.reward = reward;
            config.splash = splash;

            return config;
        }
    }
}
