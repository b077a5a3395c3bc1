package com.tortaren.sdk.appcompat.model.deliver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频弹窗 2 的内容（标题、提示 + 之后播放的视频广告），由 H5 传来的 json 填充。
 * json 的 key 与字段名相同：adConfig {time, adType, adCode}、text1、text2、icon {iconUrl}。
 */
public class AppCompatPullVideoDialog2Model implements Serializable {
    /**
     * 之后播放的广告，不为 null
     */
    public AppCompatPullVideoDialogModel.AdConfig adConfig;
    /**
     * 标题
     */
    public String text1;
    /**
     * 提示
     */
    public String text2;
    /**
     * 图标，json 中没有时为 null
     */
    public AppCompatPullVideoDialogModel.Icon icon;

    public void jsonToObject(JSONObject object) {
        if (object == null) {
            object = new JSONObject();
        }
        adConfig = AppCompatPullVideoDialogModel.AdConfig.fromJson(object.optJSONObject("adConfig"));
        text1 = object.optString("text1");
        text2 = object.optString("text2");
        icon = AppCompatPullVideoDialogModel.Icon.fromJson(object.optJSONObject("icon"));
    }
}
