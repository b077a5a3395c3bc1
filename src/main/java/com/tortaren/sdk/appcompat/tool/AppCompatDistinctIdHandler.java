/*
 * Holds analytics events back until the device identity has been posted to the server once, then
 * replays them. synchronizeDistinctId polls on a background thread until the analytics SDK exposes
 * a distinct id, then calls syncDistinctIdAndFillUpTrackInfo, which posts that id with device
 * identifiers to the "SaveSensorsProperties" path. Until that request succeeds, track queues each
 * event in trackInfoList, and the success callback sets hasSyncDisId and replays the queue in
 * insertion order. The shared flags isRunning and hasSyncDisId stop a second request from starting
 * while one is in flight or after one has succeeded.
 */
package com.tortaren.sdk.appcompat.tool;

import android.os.Build;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步 distinctId：同步成功前的埋点先缓存，同步成功后再统一上报
 */
public class AppCompatDistinctIdHandler {
    /**
     * Set while a sync request is outstanding; the success, error and JSON-failure paths each
     * clear it so a later call can try again.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);
    // 是否已成功同步 distinctId
    private static AtomicBoolean hasSyncDisId = new AtomicBoolean(false);

    /**
     * Returns the shared flag object itself, so callers read and can change the same sync state
     * used here.
     */
    public static AtomicBoolean getHasSyncDisId() {
        return hasSyncDisId;
    }

    // 每隔 4 秒检查一次，拿到 distinctId 后调用接口同步，最多检查 3 次
    public static void synchronizeDistinctId() {
        // Runs on its own thread so the sleeps never block the caller; if no distinct id appears,
        // the loop gives up after about 12 seconds (3 × 4000 ms) and events stay queued.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    try {
                        // An interrupt only prints a stack trace, and the loop goes straight on to
                        // its checks.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 如果已经请求成功并返回了 SaveSensorsProperties 接口，则不再后续再次请求了
                    if (hasSyncDisId.get()) {
                        break;
                    }
                    // 已初始化神策，有了 distinctId，准备同步用户身份
                    if (!AppCompatCommonUtil.isEmptyString(SensorsDataAPI.sharedInstance().getDistinctId())) {
                        // The call returns early if a request is running or has succeeded, so
                        // racing callers start at most one request at a time.
                        syncDistinctIdAndFillUpTrackInfo();
                        // Stops after the first attempt whatever its outcome; this loop never
                        // retries a failed request.
                        break;
                    }
                }
            }
        }).start();
    }

    // 任何调用 track 的地方，根据 hasSyncDisId 判断是否缓存或者实际调用 track
    public synchronized static void track(String key, JSONObject json) {
        // The class lock is shared with the queue methods, so adding to trackInfoList never
        // overlaps with a replay.
        if (hasSyncDisId.get()) {
            AppCompatSensorsUtil.track(key, json);
        } else {
            addToWaitingTrackList(key, json);
        }
    }

    // 所有延后的调 track 系列过程，需要全部缓存到这里
    private static List<TrackInfo> trackInfoList = new ArrayList<>();

    /**
     * Appends with no size limit; entries stay until fillUpTrackInfoList replays them.
     */
    public synchronized static void addToWaitingTrackList(String key, JSONObject json) {
        trackInfoList.add(new TrackInfo(key, json));
    }

    /**
     * Pairs an event name with its properties for later replay; the enclosing class reads the
     * private fields directly.
     */
    public static class TrackInfo {
        private String key;
        private JSONObject json;

        public TrackInfo(String key, JSONObject json) {
            this.key = key;
            this.json = json;
        }
    }

    // 同步 distinctId 后，对缓存在trackInfoList里面的埋点进行 track 动作
    private synchronized static void fillUpTrackInfoList() {
        if (trackInfoList == null || trackInfoList.size() == 0) {
            return;
        }
        // Events go out in queue order, and the list is cleared only after every track call
        // returns; an exception is swallowed and leaves the whole list in place.
        try {
            for (TrackInfo info : trackInfoList) {
                AppCompatSensorsUtil.track(info.key, info.json);
            }
            trackInfoList.clear();
        } catch (Exception e) {
        }
    }

    public synchronized static void syncDistinctIdAndFillUpTrackInfo() {
        // Checked and set under the class lock, so two concurrent callers cannot both pass; after
        // a success it turns every later call into a no-op.
        if (isRunning.get() || hasSyncDisId.get()) {
            return;
        }
        try {
            isRunning.set(true);
            JSONObject params = new JSONObject();
            // The payload joins the analytics distinct id with identifiers read from the
            // configured context and the API level as a string, e.g. "29".
            params.put("distinctId", SensorsDataAPI.sharedInstance().getDistinctId());
            params.put("mac", AppCompatCommonUtil.getMac(AppCompatConfigManager.getInstance().getContext()));
            params.put("androidId", AppCompatCommonUtil.getAndroidId(AppCompatConfigManager.getInstance().getContext()));
            params.put("osVersion", Build.VERSION.SDK_INT + "");
            params.put("oaid", AppCompatConfigManager.getInstance().getOaid());
            // The request is asynchronous: this method returns and releases the lock at once, and
            // the callbacks update the flags later; only the success callback marks the sync done
            // and flushes the queue.
            AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, "SaveSensorsProperties",
                    params, new AppCompatResponse.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject response) {
                            isRunning.set(false);
                            hasSyncDisId.set(true);
                            fillUpTrackInfoList();
                        }
                    }, new AppCompatResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(AppCompatVolleyError error) {
                            // Failure clears only isRunning, so the next call sends the request
                            // again.
                            isRunning.set(false);
                        }
                    });
        } catch (JSONException e) {
            // A JSON error before sending also clears the flag, so the handler does not stay
            // marked as running.
            isRunning.set(false);
        }
    }
}
