// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.modelmsg.WXTextObject): a text message.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
