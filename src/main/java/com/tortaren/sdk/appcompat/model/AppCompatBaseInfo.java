package com.tortaren.sdk.appcompat.model;

import org.json.JSONObject;

/**
 * 服务端返回的公共部分：status（0 为成功）和 msg。子类各自解析 model。
 */
public abstract class AppCompatBaseInfo {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 将返回的 json 解析为本对象
     *
     * @param obj 服务端返回
     * @return 解析后的对象
     */
    public abstract AppCompatBaseInfo jsonObjToJavaBean(JSONObject obj);

    /**
     * 解析公共字段。A missing "status" reads as -1, so an answer without it never counts as a
     * success; a missing "msg" reads as "".
     */
    public void commonJsonObjToJavaBean(JSONObject obj) {
        if (obj == null) {
            status = -1;
            msg = null;
            return;
        }
        status = obj.optInt("status", -1);
        msg = obj.optString("msg");
    }
}
