/*
 * Fetches the device OAID, caches it in MMKV under qfq_oaid, and delivers it to a callback on the
 * main thread. createOaid answers at once from the cache when it can, otherwise it starts an
 * asynchronous lookup raced against a 2-second timeout. getOaid returns the cached value without
 * any lookup.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppCompatMiitHelper2 {
    private String oaid;
    /**
     * Main-thread handler owned by this instance; removeCallbacksAndMessages(null) below clears
     * every message it holds, including the pending timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(String result);
    }

    public void createOaid(Context context, Callback callback) {
        oaid = MMKV.defaultMMKV().getString("qfq_oaid",null);
        // A lookup runs only when a context is given, no OAID is cached and the library supports
        // the device; otherwise the callback gets the cached value at once, which may be null.
        if (context != null && TextUtils.isEmpty(oaid) && DeviceID.supportedOAID(context)) {
            // The timeout or the lookup, whichever comes first, answers; the other one is dropped.
            final AtomicBoolean answered = new AtomicBoolean(false);
            // 超时后返回已缓存的oaid
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (callback != null && !answered.getAndSet(true))
                        callback.onResult(oaid);
                }
            }, 2000l);
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    mHandler.removeCallbacksAndMessages(null);
                    if (!TextUtils.isEmpty(result)){
                        // Only non-empty results are stored. The oaid field is not updated here,
                        // so getOaid reloads it from MMKV because the field is still empty.
                        MMKV.defaultMMKV().putString("qfq_oaid",result);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && !answered.getAndSet(true))
                                callback.onResult(result);
                        }
                    });
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    mHandler.removeCallbacksAndMessages(null);
                    // On error the caller gets the cached field, which is empty here because
                    // lookups only start without a cached value.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && !answered.getAndSet(true))
                                callback.onResult(oaid);
                        }
                    });
                }
            });
        }else {
            if (callback != null)
                callback.onResult(oaid);
        }
    }

    public String getOaid(){
        if (TextUtils.isEmpty(oaid)){
            oaid = MMKV.defaultMMKV().getString("qfq_oaid",null);
        }
        return oaid;
    }
}
