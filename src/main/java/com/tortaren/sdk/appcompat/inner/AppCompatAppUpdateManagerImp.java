/*
 * Fetches update information from the "appupdate" path through the shared inner API manager, turns
 * the returned JSON into an update-info bean, and hands that bean's model to the caller's
 * listener.
 */
package com.tortaren.sdk.appcompat.inner;

import com.tortaren.sdk.appcompat.inner.entities.AppCompatAppUpdateInfo;

import org.json.JSONObject;

class AppCompatAppUpdateManagerImp implements AppCompatAppUpdateManager {

    @Override
    public void checkAppUpdateInfo(IAppCompatAppUpdateListener updateListener) {
        // The url and param are passed as null, so handling them is left to the API manager.
        AppCompatSdkInnerApi.getApiManager().getAppCompatDataWithPath(null, "appupdate", null, new AppCompatInnerApiManager.AppCompatRespListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                AppCompatAppUpdateInfo response = new AppCompatAppUpdateInfo();
                response.jsonObjToJavaBean(jsonObject);
                // A null listener is allowed: the response is still parsed, but nothing is
                // reported.
                if (updateListener != null) {
                    updateListener.checkUpdateInfo(response.getModel());
                }
            }

            @Override
            public void onErrorResponse(String errorString) {
            }
        });

    }
}
