// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelbase): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    /** The request's transaction. */
    public String transaction;

    /** One of ConstantsAPI.COMMAND_*, the kind of the request answered. */
    public abstract int getType();
}
