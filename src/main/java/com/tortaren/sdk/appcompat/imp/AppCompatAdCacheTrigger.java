/*
 * Keeps at most one loaded ad per channel, ad type and ad id in a static map shared by all
 * instances, and serves a queue of requests against it. A request is either a preload listener or
 * a show listener. A preload listener is only told that an ad is ready and leaves the ad cached. A
 * show listener takes the ad through the Delegate's showAd, after which a reload refills the slot
 * unless notCacheNext is set. The private trigger() serves one queued entry at a time, loads
 * through that entry's Delegate when the slot is empty, and calls itself after every completion so
 * the queue drains.
 */
package com.tortaren.sdk.appcompat.imp;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatCacheResult;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 广告缓存及触发器
 *
 */
public class AppCompatAdCacheTrigger<TAd, TListener> {
    public static final String TAG = "QfqAdCacheTrigger";

    /**
     * Shared by every instance and ad kind. The constructor creates entries and nothing here
     * removes them, so each key keeps one CacheModel for the life of the process.
     */
    private static Map<String, CacheModel> caches = new ConcurrentHashMap<>();
    /**
     * This flag is per instance, not per key. When set, this instance's show path skips the refill
     * load after it displays an ad.
     */
    private boolean notCacheNext;
    /**
     * Built as channel_type_id: channel c, type 4 and id 99 give c_4_99. isCache and isAdCache
     * rebuild the key the same way.
     */
    private final String cacheKey;

    static class CacheModel<TAd> {
        private TAd ad;
        private long time;
        /**
         * Set while a load is in flight, so that a second request for an empty slot waits in the
         * queue instead of starting a parallel load.
         */
        private boolean isLoading;
        /**
         * Pending requests in FIFO order. An entry that must wait is put back at the front so it
         * keeps its turn.
         */
        private final ConcurrentLinkedDeque<AppCompatAdCacheTrigger.CacheListener> listeners;

        public CacheModel(TAd ad, long time) {
            this.ad = ad;
            this.time = time;
            this.isLoading = false;
            this.listeners = new ConcurrentLinkedDeque<>();
        }

        public void setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }
    }

    /**
     * Pairs a queued listener with the Delegate that enqueued it, so loading and showing for that
     * entry use its own delegate even when several instances share the key.
     */
    static class CacheListener {
        private final Object listener;
        private final Delegate delegate;

        public CacheListener(Delegate delegate, Object listener) {
            this.listener = listener;
            this.delegate = delegate;
        }
    }

    public AppCompatAdCacheTrigger(String adChannel, int adType, String adId) {
        cacheKey = String.format("%s_%d_%s", adChannel, adType, adId);
        notCacheNext = false;
        // Checking and inserting under the lock means two instances created at once for the same
        // key share one model. Its time starts at construction while the ad is still null.
        synchronized (caches) {
            if (!caches.containsKey(cacheKey)) {
                caches.put(cacheKey, new CacheModel<>(null, System.currentTimeMillis()));
            }
        }
    }

    public static boolean isCache(String adChannel, int adType, String adId) {
        String cacheKey = String.format("%s_%d_%s", adChannel, adType, adId);
        if (caches.containsKey(cacheKey)) {
            CacheModel model = caches.get(cacheKey);
            // Reserves 3000 ms of the lifetime. An ad aged 2,998,000 ms therefore already counts
            // as not cached here, although getModelOfValidAd would still keep it.
            if (!(model == null || model.ad == null || isExpired(model.time, 3000)))
                return true;
        }
        return false;
    }

    /**
     * Works like isCache, but for a fresh ad it also reads getBestEcpm when the ad is a TTLoadBase
     * or GMNativeAd. Other ad types give true with null eCPM info, and the method never returns
     * null.
     */
    public static AppCompatCacheResult isAdCache(String adChannel, int adType, String adId) {
        String cacheKey = String.format("%s_%d_%s", adChannel, adType, adId);
        AppCompatCacheResult cacheResult = null;
        if ( caches.containsKey(cacheKey)) {
            AppCompatAdCacheTrigger.CacheModel model = caches.get(cacheKey);
            if (!(model == null || model.ad == null || isExpired(model.time, 3000))){
                GMAdEcpmInfo ecpmInfo = null;
                if (model.ad instanceof TTLoadBase){
                    ecpmInfo = ((TTLoadBase) model.ad).getBestEcpm();
                }else if (model.ad instanceof GMNativeAd){
                    ecpmInfo = ((GMNativeAd) model.ad).getBestEcpm();
                }
                cacheResult = new AppCompatCacheResult(true,ecpmInfo);
            }
        }

        if(cacheResult == null ){
            cacheResult = new AppCompatCacheResult(false,null);
        }
        return cacheResult;
    }


    /**
     * Supplied with each request: loadAdAsync fetches a new ad, showAd hands one to a show
     * listener, and onLoadError reports a failed load to a show listener.
     */
    public interface Delegate<TAd, TListener> {
        void loadAdAsync(LoadCompletedCallback<TAd> callback);

        void showAd(TAd ad, TListener listener);

        void onLoadError(int errorCode, String errorMsg, TListener listener);
    }

    public interface LoadCompletedCallback<TAd> {
        void success(String reqID, TAd ad);

        void error(int errorCode, String errorMsg);
    }

    /**
     * Both overloads append the request to this key's queue and run the dispatcher. The listener's
     * runtime type, not the overload, decides whether it is served as a preload or a show request.
     */
    public void trigger(Delegate<TAd, TListener> delegate, IAppCompatAdCacheListener listener) {
        CacheListener cacheListener = new CacheListener(delegate, listener);
        getModelOfValidAd(cacheKey).listeners.addLast(cacheListener);
        trigger();
    }

    public void trigger(Delegate<TAd, TListener> delegate, TListener listener) {
        CacheListener cacheListener = new CacheListener(delegate, listener);
        getModelOfValidAd(cacheKey).listeners.addLast(cacheListener);
        trigger();
    }

    private void trigger() {
        // getModelOfValidAd first drops an ad older than the full lifetime, so a stale ad is
        // neither reported nor shown.
        CacheModel<TAd> model = getModelOfValidAd(cacheKey);

        AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "callListener start"));

        // An empty queue ends the chain of recursive calls.
        if (model.listeners.size() == 0) {
            AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "listeners.size() == 0"));
            return;
        }

        CacheListener cacheListener = model.listeners.removeFirst();

        if (model.ad != null) {
            // A preload listener only needs to know an ad is ready. The ad stays cached and the
            // next entry is served at once.
            if (cacheListener.listener instanceof IAppCompatAdCacheListener) {
                AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "model.ad != null and listener is IQfqAdCacheListener"));
                ((IAppCompatAdCacheListener) cacheListener.listener).onSuccess();
                trigger();
            } else {
                AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "model.ad != null and listener is TListener"));

                TAd ad;
                // Taking and clearing the ad under the model lock keeps two show requests from
                // receiving the same ad.
                synchronized (model) {
                    ad = model.ad;
                    model.ad = null;
                }

                if (ad != null) {
                    cacheListener.delegate.showAd(ad, cacheListener.listener);
                    AppCompatLogUtil.i(TAG, String.format("%s %s",cacheKey, "delegate.showAd success"));
                    // With notCacheNext the slot stays empty, so the next entry starts its own
                    // load through the empty-slot path.
                    if (notCacheNext) {
                        trigger();
                        return;
                    }

                    // The slot is marked loading before the refill starts, so queued entries wait
                    // for it. Both callbacks clear the flag and continue the queue, and a refill
                    // error is only logged.
                    model.setIsLoading(true);

                    // 展示后预加载下一条广告放入缓存
                    cacheListener.delegate.loadAdAsync(new LoadCompletedCallback<TAd>() {
                        @Override
                        public void success(String reqID, TAd loadedAd) {
                            model.setIsLoading(false);
                            model.ad = loadedAd;
                            model.time = System.currentTimeMillis();
                            AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey,"cache->delegate.loadAdAsync success"));
                            trigger();
                        }

                        @Override
                        public void error(int errorCode, String errorMsg) {
                            model.setIsLoading(false);
                            AppCompatLogUtil.i(TAG, String.format("%s %s %s",cacheKey, "cache->delegate.loadAdAsync error ", errorMsg));
                            trigger();
                        }
                    });
                } else {
                    // Another thread took the ad first, so this entry goes back to the front until
                    // the next trigger() call.
                    model.listeners.addFirst(cacheListener);
                }
            }
        } else {
            // For an empty slot, isLoading is checked and set atomically. If a load is already
            // running, this entry goes back to the front and is served when that load's callback
            // calls trigger().
            synchronized (model) {
                if (model.isLoading) {
                    model.listeners.addFirst(cacheListener);
                    AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "isLoad == true"));
                    return;
                }
                model.setIsLoading(true);
            }

            AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "current load ad"));
            cacheListener.delegate.loadAdAsync(new LoadCompletedCallback<TAd>() {
                @Override
                public void success(String reqID, TAd loadedAd) {
                    model.setIsLoading(false);
                    model.ad = loadedAd;
                    model.time = System.currentTimeMillis();

                    // A show request is put back at the front, so the recursive trigger() finds
                    // the fresh ad and shows it to that same request first.
                    if (cacheListener.listener instanceof IAppCompatAdCacheListener)
                        ((IAppCompatAdCacheListener) cacheListener.listener).onSuccess();
                    else
                        model.listeners.addFirst(cacheListener);
                    AppCompatLogUtil.i(TAG, String.format("%s %s", cacheKey, "current->delegate.loadAdAsync success"));
                    trigger();
                }

                @Override
                public void error(int errorCode, String errorMsg) {
                    model.setIsLoading(false);
                    // A failed load is reported only to the entry that started it. trigger() then
                    // lets the next entry try its own load.
                    if (cacheListener.listener instanceof IAppCompatAdCacheListener) {
                        ((IAppCompatAdCacheListener) cacheListener.listener).onError(errorCode, errorMsg);
                    } else {
                        cacheListener.delegate.onLoadError(errorCode, errorMsg, cacheListener.listener);
                    }
                    AppCompatLogUtil.i(TAG, String.format("%s %s %s", cacheKey, "current->delegate.loadAdAsync error ", errorMsg));
                    trigger();
                }
            });
        }
    }

    /**
     * Nothing in this class clears the flag again for this instance.
     */
    public void notCacheNext() {
        this.notCacheNext = true;
    }

    /**
     * Clears the model's ad once it is older than 3,000,000 ms. The constructor must already have
     * created the model; for a missing key, synchronizing on null throws NullPointerException.
     */
    private CacheModel getModelOfValidAd(String cacheKey) {
        CacheModel<TAd> retModel = caches.get(cacheKey);
        synchronized (retModel) {
            if (isExpired(retModel.time))
                retModel.ad = null;
            return retModel;
        }
    }

    private static boolean isExpired(long adTime) {
        return isExpired(adTime, 0);
    }

    /**
     * @param adTime         广告时间
     * @param adTimeUseMills 从有效期中预留的毫秒数
     */
    private static boolean isExpired(long adTime, int adTimeUseMills) {
        long nowTime = System.currentTimeMillis();
        // The lifetime is 3000 * 1000 = 3,000,000 ms minus the reserve. With a reserve of 3000, an
        // ad is expired once it is more than 2,997,000 ms old.
        long leftTime = 3000 * 1000 - adTimeUseMills;
        return nowTime - adTime > leftTime;
    }
}
