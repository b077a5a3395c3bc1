/*
 * Holds an app update response parsed from JSON. The parent's common parser fills the shared base
 * fields, and the nested "model" object becomes an AppCompatUpdateInfoModel that callers read
 * through getModel. getModel returns null whenever no usable update was parsed.
 */
package com.tortaren.sdk.appcompat.inner.entities;

import android.text.TextUtils;

import com.tortaren.sdk.appcompat.model.AppCompatBaseInfo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * APP 更新信息
 *
 */

public class AppCompatAppUpdateInfo extends AppCompatBaseInfo implements Serializable {
	private AppCompatUpdateInfoModel model;

	public AppCompatUpdateInfoModel getModel() {
		return model;
	}

	public void setModel(AppCompatUpdateInfoModel model) {
		this.model = model;
	}

	@Override
	public AppCompatBaseInfo jsonObjToJavaBean(JSONObject json) {
		commonJsonObjToJavaBean(json);
		
		AppCompatUpdateInfoModel model = new AppCompatUpdateInfoModel();
		// optInt and optString fall back to 0 and an empty string for absent keys, so a "model"
		// object lacking "apk" is discarded below.
		JSONObject jsonModel = json.optJSONObject("model");
		if (jsonModel != null) {
			model.setMust(jsonModel.optInt("must"));
			model.setVersion(jsonModel.optString("version"));
			model.setContent(jsonModel.optString("content"));
			model.setApk(jsonModel.optString("apk"));
			model.setIgnore(jsonModel.optInt("ignore"));
			// 没有安装包地址时视为无更新
			if (TextUtils.isEmpty(model.getApk())) {
				this.model = null;
			} else {
				this.model = model;
			}
		} else {
			this.model = null;
		}
		// Returns this same instance, now filled in, so the result can be used directly as the
		// parsed bean.
		return this;
	}

}
