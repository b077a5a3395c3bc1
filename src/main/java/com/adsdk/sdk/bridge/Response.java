/*
 * Result holder that Dispatcher returns. actionType echoes the requested type, and returnObject
 * holds a String action's result; it stays null for void actions and failures.
 */
package com.adsdk.sdk.bridge;

public class Response {
    private int actionType;
    private String returnObject;

    public Response(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getReturnObject() {
        return returnObject;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setReturnObject(String returnObject) {
        this.returnObject = returnObject;
    }

}
