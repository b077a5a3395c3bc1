/*
 * Builds the init request by adding MAC, SDK level, package name, screen size, brand, model and a
 * stored counter to the base locale keys, then passes jsObj through AppCompatMD5Util.netParamMD5
 * in a finally block and returns it. Values come directly from Build, the config manager's context
 * and shared preferences.
 */
package com.tortaren.sdk.appcompat.model.req;

import android.os.Build;

import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatReqInit extends AppCompatReqBaseConvertJs {
    private String mac;//mac 地址
    private String osversion;//os系统版本
    private String packagename;//包名
    private String screenheight;//屏幕高度
    private String screenwidth;//屏幕宽度
    private String brand;//品牌
    private String model;//型号

    /**
     * Every exception, not only JSONException, is caught and printed, so a null context or a
     * failing lookup yields a partly filled object that is still hashed and returned.
     */
    @Override
    public JSONObject toJsonObj() {
        try {
            jsObj.put("mac", AppCompatCommonUtil.getMac(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("osversion", "" + Build.VERSION.SDK_INT);
            jsObj.put("packagename", AppCompatConfigManager.getInstance().getContext().getPackageName());
            jsObj.put("screenheight", "" + AppCompatDisplayUtil.getScreenHeightPixels(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("screenwidth", "" + AppCompatDisplayUtil.getScreenWidthPixels(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("brand", Build.MANUFACTURER);
            jsObj.put("model", Build.MODEL);
            jsObj.put("turn", AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_turn", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppCompatMD5Util.netParamMD5(jsObj);
        }
        return jsObj;
    }
}
