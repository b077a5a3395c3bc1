// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.constants): the request/response kinds.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    /** Sign in with WeChat (SendAuth). */
    public static final int COMMAND_SENDAUTH = 1;
    /** Share a message (SendMessageToWX). */
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
