/*
 * Builds a text-only share request for the WeChat open SDK and sends it through the API object
 * that WechatManager hands out; the outcome does not come back from this method.
 */
package vip.qfq.component.wx;

import android.content.Context;

import com.adsdk.sdk.withdraw.wechat.WechatManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享组件：网页的 QFQ2019.share 按类名加载，把文字发到微信的聊天（100）或朋友圈（200）。
 * WeChat answers at the app's WXEntryActivity, which hands the result on to the page.
 */
public class QfqShareWx {

    private static final int SCENE_MOMENTS = 200;

    public void shareWeixin(Context context, int scene, String content) {
        IWXAPI api = WechatManager.getInstance().getWXApi(context);
        // Without an API object the share is dropped with no callback.
        if (api == null) {
            return;
        }
        WXTextObject text = new WXTextObject();
        text.text = content;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = text;
        message.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix keeps the transaction ids of successive shares apart.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        // Only 200 selects the timeline; every other scene code, not just 100, goes to a chat.
        req.scene = scene == SCENE_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
