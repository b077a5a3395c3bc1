/*
 * Holds the process-wide inner API and app update managers as static singletons, created when the
 * class loads.
 */
package com.tortaren.sdk.appcompat.inner;

public class AppCompatSdkInnerApi {
    private static AppCompatInnerApiManager apiManager = new AppCompatInnerApiManagerImp();
    private static AppCompatAppUpdateManager updateManager = new AppCompatAppUpdateManagerImp();

    public static AppCompatInnerApiManager getApiManager(){
        return apiManager;
    }

    public static AppCompatAppUpdateManager getUpdateManager(){
        return updateManager;
    }
}
