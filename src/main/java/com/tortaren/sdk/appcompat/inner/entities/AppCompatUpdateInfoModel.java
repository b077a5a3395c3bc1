/*
 * Holds one app-update notice: force flag, version, notes, package location and ignore flag, all
 * behind plain getters and setters. Because it is Serializable, it can be put into an Intent or a
 * Bundle.
 */
package com.tortaren.sdk.appcompat.inner.entities;

import java.io.Serializable;

/**
 * App 更新内容（appupdate 接口的 model）
 */
public class AppCompatUpdateInfoModel implements Serializable {
    /**
     * 1 为强制更新
     */
    private int must;
    /**
     * 新版本号
     */
    private String version;
    /**
     * 更新说明
     */
    private String content;
    /**
     * 安装包地址
     */
    private String apk;
    /**
     * 1 为允许忽略此版本
     */
    private int ignore;

    /**
     * must and ignore are plain ints, so an unset value reads 0, meaning neither forced nor
     * ignorable.
     */
    public int getMust() {
        return must;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }
}
