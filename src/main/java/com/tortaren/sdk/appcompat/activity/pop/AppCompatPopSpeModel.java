package com.tortaren.sdk.appcompat.activity.pop;

/**
 * 作为信息流容器的 tag：广告渲染完成后再等 delay 秒才放进容器并上报展示。
 */
public class AppCompatPopSpeModel {
    /**
     * 延迟秒数
     */
    public int delay;
}
