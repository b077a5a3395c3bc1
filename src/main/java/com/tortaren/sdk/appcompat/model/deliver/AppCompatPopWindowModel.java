package com.tortaren.sdk.appcompat.model.deliver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告弹窗、红包弹窗和 H5 弹出页（弹窗类型 0、1，showPopWindow、openExpPopDialog）的内容，
 * 由 json 填充，经 Intent 的 "ext_popwindow_model" 传给页面。
 * json 的 key 与字段名相同：fromUrl、title、text1、text2、adCode、delay、
 * topButtonInfo {text, data, isVideo}、closeButton {data, visible, time}。
 */
public class AppCompatPopWindowModel implements Serializable {
    /**
     * 弹窗标识，md5(fromUrl) 为消息名
     */
    public String fromUrl;
    public String title;
    public String text1;
    public String text2;
    /**
     * 信息流广告位
     */
    public String adCode;
    /**
     * 广告渲染后延迟展示的秒数
     */
    public int delay;
    /**
     * 主按钮，json 中没有时为空按钮（不为 null）
     */
    public ButtonInfo topButtonInfo;
    /**
     * 关闭按钮，json 中没有时为 null
     */
    public CloseButton closeButton;

    /**
     * Missing texts become "", a missing top button an empty one, and a missing close button
     * null.
     */
    public void jsonToObject(JSONObject object) {
        if (object == null) {
            object = new JSONObject();
        }
        fromUrl = object.optString("fromUrl");
        title = object.optString("title");
        text1 = object.optString("text1");
        text2 = object.optString("text2");
        adCode = object.optString("adCode");
        delay = object.optInt("delay");
        topButtonInfo = ButtonInfo.fromJson(object.optJSONObject("topButtonInfo"));
        JSONObject close = object.optJSONObject("closeButton");
        closeButton = close == null ? null : CloseButton.fromJson(close);
    }

    public static class ButtonInfo implements Serializable {
        public String text;
        /**
         * 点击后发给监听方的消息
         */
        public String data;
        /**
         * 1 时按钮带视频图标
         */
        public int isVideo;

        static ButtonInfo fromJson(JSONObject object) {
            ButtonInfo info = new ButtonInfo();
            if (object != null) {
                info.text = object.optString("text");
                info.data = object.optString("data");
                info.isVideo = object.optInt("isVideo");
            }
            return info;
        }
    }

    public static class CloseButton implements Serializable {
        /**
         * 点击关闭时发出的消息，"inherit" 表示沿用默认关闭
         */
        public String data;
        /**
         * 1 时倒计时期间也显示
         */
        public int visible;
        /**
         * 倒计时秒数
         */
        public int time;

        static CloseButton fromJson(JSONObject object) {
            CloseButton button = new CloseButton();
            button.data = object.optString("data");
            button.visible = object.optInt("visible");
            button.time = object.optInt("time");
            return button;
        }
    }
}
