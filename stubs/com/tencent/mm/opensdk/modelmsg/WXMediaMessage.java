// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage): the message
// that a share sends.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What the message carries (text, for example). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String description;
}
