/*
 * Gson target for an incoming command. actionName selects the Action method, and arguments holds
 * JSON object text that Dispatcher parses into that method's JSONObject argument.
 */
package com.adsdk.sdk.bridge;

public class Command {
    public static String GAME_START = "GAME_START";
    private String actionName;
    private String arguments;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }
}
