/*
 * Holds one eagerly built implementation of each SDK manager interface and returns that same
 * instance on every call. The five static finals are created in declaration order when the class
 * is first initialised, so the getters are plain field reads that need no locking.
 */
package com.tortaren.sdk.appcompat.tool;

import com.tortaren.sdk.appcompat.AppCompatAdManager;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.AppCompatWidgetManager;
import com.tortaren.sdk.appcompat.imp.AppCompatAdManagerImp;
import com.tortaren.sdk.appcompat.imp.AppCompatUserManagerImp;
import com.tortaren.sdk.appcompat.imp.AppCompatWidgetManagerImp;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManager;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManagerImp;
import com.tortaren.sdk.appcompat.risk.AppCompatRiskManager;
import com.tortaren.sdk.appcompat.risk.AppCompatRiskManagerImpl;

public class AppCompatManagerFactory {

    /**
     * JVM static initialisation runs in this textual order, so a constructor that calls back into
     * this factory during class setup would find the later fields still null.
     */
    private static final AppCompatAdManager adManager = new AppCompatAdManagerImp();
    private static final AppCompatUserManager userManager = new AppCompatUserManagerImp();
    private static final AppCompatWidgetManager widgetManager = new AppCompatWidgetManagerImp();
    private static final AppCompatRiskManager riskManager = new AppCompatRiskManagerImpl();
    private static final AppCompatInnerApiManager innerApiManager = new AppCompatInnerApiManagerImp();

    public static AppCompatAdManager getAdManager() {
        return adManager;
    }

    public static AppCompatUserManager getUserManager() {
        return userManager;
    }

    public static AppCompatWidgetManager getWidgetManager() {
        return widgetManager;
    }

    public static AppCompatInnerApiManager getInnerApiManager() {
        return innerApiManager;
    }

    public static AppCompatRiskManager getRiskManager() {
        return riskManager;
    }
}
