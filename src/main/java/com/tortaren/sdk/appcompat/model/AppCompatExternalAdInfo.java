/*
 * Holds public fields describing one ad and, in app, the advertised app's details, with a toString
 * for logging.
 */
package com.tortaren.sdk.appcompat.model;

public class AppCompatExternalAdInfo {

    public String title;
    public String imageUrl;
    public String source;
    public String adTag;
    public String targetUrl;
    public AppInfo app;


    public static class AppInfo {
        public String appPackageName;
        public String appName;
        public String appVersion;
        public String appDownloadUrl;
        public String appDeveloperName;
    }

    @Override
    public String toString() {
        // With app unassigned its fields print as null.
        AppInfo app = this.app == null ? new AppInfo() : this.app;
        // Only title and adTag are printed from the outer object; imageUrl, source and targetUrl
        // are left out.
        return String.format("appName:%s appVersion:%s downUrl:%s packageName:%s title:%s adTag:%s", app.appName, app.appVersion, app.appDownloadUrl, app.appPackageName, title, adTag);
    }
}
