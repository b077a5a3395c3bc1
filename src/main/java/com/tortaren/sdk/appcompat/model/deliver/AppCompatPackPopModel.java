package com.tortaren.sdk.appcompat.model.deliver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 红包弹窗（弹窗类型 2-5）的内容，由 H5 传来的 json 填充，经 Intent 的 "ext_popwindow_model" 传给页面。
 * json 的 key 与字段名相同：title、adCode、text1、text2、text3、
 * topButtonInfo {text, data, isVideo}、closeButton {data, visible, time}。
 */
public class AppCompatPackPopModel implements Serializable {
    /**
     * 弹窗标识，md5(fromUrl) 为消息名（由调用方设置）
     */
    public String fromUrl;
    public String title;
    /**
     * 信息流广告位
     */
    public String adCode;
    public String text1;
    public String text2;
    public String text3;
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
     * null. A "fromUrl" in the json is kept, though callers normally set their own afterwards.
     */
    public void jsonToObject(JSONObject object) {
        if (object == null) {
            object = new JSONObject();
        }
        fromUrl = object.optString("fromUrl");
        title = object.optString("title");
        adCode = object.optString("adCode");
        text1 = object.optString("text1");
        text2 = object.optString("text2");
        text3 = object.optString("text3");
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
