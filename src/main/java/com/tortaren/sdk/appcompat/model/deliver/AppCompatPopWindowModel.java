package com.tortaren.sdk.appcompat.model.deliver;

import org.json.JSONObject;

/**
 * 广告弹窗、红包弹窗和 H5 弹出页（弹窗类型 0、1，showPopWindow、openExpPopDialog）的内容，
 * 由 json 填充，经 Intent 的 "ext_popwindow_model" 传给页面。
 * json 的 key 与红包弹窗相同（fromUrl、title、text1、text2、adCode、topButtonInfo、closeButton），另有 delay。
 */
public class AppCompatPopWindowModel extends AppCompatPackPopModel {
    /**
     * 广告渲染后延迟展示的秒数
     */
    public int delay;

    @Override
    public void jsonToObject(JSONObject object) {
        super.jsonToObject(object);
        delay = object == null ? 0 : object.optInt("delay");
    }
}
