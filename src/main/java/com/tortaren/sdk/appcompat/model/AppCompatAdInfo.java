/*
 * Describes one chosen ad. The constructor fixes adId, channel and renderType as final, while
 * source and the module and desc labels can be set afterwards.
 */
package com.tortaren.sdk.appcompat.model;

/**
 * 按广告位和类型选出的广告：广告id、平台（csj、csj_un、top_un、vivo ...）和渲染类型。
 */
public class AppCompatAdInfo {
    private final String adId;
    private final String channel;
    /**
     * 0 模板渲染，1 自渲染（vivo 为广告类型）
     */
    private final int renderType;
    /**
     * 来源，例如 backup、switchTo、csj_backup
     */
    private String source;
    /**
     * 版块标识
     */
    private String adModule;
    /**
     * 版块名
     */
    private String adModuleName;
    private String desc;

    /**
     * No validation takes place: null or empty values are stored as given. This is why initAd
     * checks getAdId for emptiness before loading.
     */
    public AppCompatAdInfo(String adId, String channel, int renderType) {
        this.adId = adId;
        this.channel = channel;
        this.renderType = renderType;
    }

    public String getAdId() {
        return adId;
    }

    public String getChannel() {
        return channel;
    }

    public int getRenderType() {
        return renderType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * adModule, adModuleName and desc have setters but no getters in this class.
     */
    public void setAdModule(String adModule) {
        this.adModule = adModule;
    }

    public void setAdModuleName(String adModuleName) {
        this.adModuleName = adModuleName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
