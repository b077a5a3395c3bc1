/*
 * A plain data holder for one device snapshot: an OS version number, a set of boolean device-state
 * flags, two free strings, a list of accessibility service entries and a list of Xposed-related
 * strings. It does no detection or parsing itself. Values come in only through the setters, and
 * each getter returns exactly what was last set. Until a setter is called, every boolean is false,
 * osVersion is 0, and the strings and lists are null.
 */
package com.tortaren.sdk.appcompat.model;

import java.util.List;

public class AppCompatDeviceInfo {
    /**
     * md5 and opt are stored and returned unchanged. No format or length is checked, so callers
     * must not assume either is non-null or non-empty.
     */
    private String md5;
    private String opt;
    private int osVersion;
    /**
     * Each boolean flag has an is-prefixed getter and a setter without the prefix
     * (isHook/setHook). Keep that pairing if a flag is renamed, so bean-style tools still match
     * the getter to its setter.
     */
    private boolean isHook;
    private boolean isCharging;
    private boolean isUsbDebug;
    private boolean isWifi;
    private boolean isRoot;
    private boolean isVpn;
    private boolean isSimulator;
    private boolean isAccessibility;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through this getter. The list is null until it is set, and nothing here ties its
     * contents to the isAccessibility flag.
     */
    private List<AppCompatDeviceInfo.AccessibilityInfo> accessibilityServices;
    private boolean runInXposed;
    /**
     * Like accessibilityServices, this is the reference the caller passed in and it starts out
     * null.
     */
    private List<String> xposedInfo;

    public AppCompatDeviceInfo() {
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOpt() {
        return this.opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public int getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public boolean isHook() {
        return this.isHook;
    }

    public void setHook(boolean hook) {
        this.isHook = hook;
    }

    public boolean isCharging() {
        return this.isCharging;
    }

    public void setCharging(boolean charging) {
        this.isCharging = charging;
    }

    public boolean isUsbDebug() {
        return this.isUsbDebug;
    }

    public void setUsbDebug(boolean usbDebug) {
        this.isUsbDebug = usbDebug;
    }

    public boolean isWifi() {
        return this.isWifi;
    }

    public void setWifi(boolean wifi) {
        this.isWifi = wifi;
    }

    public boolean isRoot() {
        return this.isRoot;
    }

    public void setRoot(boolean root) {
        this.isRoot = root;
    }

    public boolean isVpn() {
        return this.isVpn;
    }

    public void setVpn(boolean vpn) {
        this.isVpn = vpn;
    }

    public boolean isSimulator() {
        return this.isSimulator;
    }

    public void setSimulator(boolean simulator) {
        this.isSimulator = simulator;
    }

    public boolean isAccessibility() {
        return this.isAccessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.isAccessibility = accessibility;
    }

    public List<AppCompatDeviceInfo.AccessibilityInfo> getAccessibilityServices() {
        return this.accessibilityServices;
    }

    public void setAccessibilityServices(List<AppCompatDeviceInfo.AccessibilityInfo> accessibilityServices) {
        this.accessibilityServices = accessibilityServices;
    }

    public boolean isRunInXposed() {
        return this.runInXposed;
    }

    public void setRunInXposed(boolean runInXposed) {
        this.runInXposed = runInXposed;
    }

    public List<String> getXposedInfo() {
        return this.xposedInfo;
    }

    public void setXposedInfo(List<String> xposedInfo) {
        this.xposedInfo = xposedInfo;
    }

    /**
     * A static nested class, so it can be created without an enclosing AppCompatDeviceInfo. It
     * describes one accessibility service entry, and isEnabled defaults to false until set.
     */
    public static class AccessibilityInfo {
        private String packageName;
        private String serviceName;
        private String appName;
        private String desc;
        private boolean isEnabled;

        public AccessibilityInfo() {
        }

        public String getPackageName() {
            return this.packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getServiceName() {
            return this.serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getAppName() {
            return this.appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getDesc() {
            return this.desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean isEnabled() {
            return this.isEnabled;
        }

        public void setEnabled(boolean enabled) {
            this.isEnabled = enabled;
        }
    }
}
