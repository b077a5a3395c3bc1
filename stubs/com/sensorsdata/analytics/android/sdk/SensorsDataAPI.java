// Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI):
// keeps the distinct id (persisted), super and profile properties and the tracked events in
// memory, gives preset properties read from the device, tells the event listeners; sends nothing.
// Before startWithConfigOptions it behaves as an empty instance: no id, nothing recorded.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPI {

    private static final String TAG = "SA.SensorsDataAPI";
    private static final String LIB_VERSION = "stand-in";
    private static final int MAX_EVENTS = 1000;

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private Context context;
    private SAConfigOptions options;
    private SharedPreferences prefs;
    private String distinctId;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profile = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<SAEventListener> listeners = new ArrayList<>();

    // auto-track choices: recorded only, this stand-in tracks no page or click by itself
    private boolean fragmentViewScreen;
    private final Set<Class<?>> autoTrackFragments = new HashSet<>();
    private final Set<Class<?>> ignoredFragments = new HashSet<>();
    private final Set<Class<?>> ignoredActivities = new HashSet<>();
    private final Set<Class<?>> ignoredViewTypes = new HashSet<>();
    private final Set<View> ignoredViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.start(context, options);
    }

    private synchronized void start(Context ctx, SAConfigOptions opts) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = opts;
        prefs = context.getSharedPreferences("com.sensorsdata.analytics.android.sdk.stand-in", Context.MODE_PRIVATE);
        distinctId = prefs.getString("distinct_id", null);
        if (TextUtils.isEmpty(distinctId)) {
            // the anonymous id: ANDROID_ID where the device has one, else a random id
            String androidId = androidId();
            distinctId = TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID().toString() : androidId;
            prefs.edit().putString("distinct_id", distinctId).apply();
        }
    }

    private String androidId() {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized void addEventListener(SAEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Replaces the anonymous id; the listeners' identify() is called. */
    public void identify(String id) {
        List<SAEventListener> toTell;
        synchronized (this) {
            if (context == null || TextUtils.isEmpty(id)) {
                return;
            }
            distinctId = id;
            prefs.edit().putString("distinct_id", id).apply();
            toTell = new ArrayList<>(listeners);
        }
        for (SAEventListener l : toTell) {
            l.identify();
        }
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copyInto(superProperties, properties, true);
    }

    /** A new object on each call, so callers may add to it. */
    public synchronized JSONObject getPresetProperties() {
        JSONObject p = new JSONObject();
        try {
            p.put("$lib", "Android");
            p.put("$lib_version", LIB_VERSION);
            p.put("$os", "Android");
            p.put("$os_version", Build.VERSION.RELEASE);
            p.put("$manufacturer", Build.MANUFACTURER);
            p.put("$brand", Build.BRAND);
            p.put("$model", Build.MODEL);
            p.put("$timezone_offset", -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                p.put("$screen_width", dm.widthPixels);
                p.put("$screen_height", dm.heightPixels);
                p.put("$app_id", context.getPackageName());
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    p.put("$app_version", info.versionName);
                } catch (Exception ignored) {
                    // no package info: the version is left out
                }
                String androidId = androidId();
                if (!TextUtils.isEmpty(androidId)) {
                    p.put("$device_id", androidId);
                }
            }
        } catch (JSONException ignored) {
            // only string keys and plain values are put
        }
        return p;
    }

    /** Tracked once per install. */
    public void trackAppInstall(JSONObject properties) {
        synchronized (this) {
            if (context == null || prefs.getBoolean("app_install_tracked", false)) {
                return;
            }
            prefs.edit().putBoolean("app_install_tracked", true).apply();
        }
        record("track", "$AppInstall", properties);
    }

    public void profileSetOnce(JSONObject properties) {
        synchronized (this) {
            if (context == null) {
                return;
            }
            copyInto(profile, properties, false);
        }
        record("profile_set_once", null, properties);
    }

    /** Builds the event, keeps it (the newest MAX_EVENTS) and hands it to the listeners. */
    private void record(String type, String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        List<SAEventListener> toTell;
        synchronized (this) {
            if (context == null) {
                return;
            }
            JSONObject props = "track".equals(type) ? getPresetProperties() : new JSONObject();
            if ("track".equals(type)) {
                copyInto(props, superProperties, true);
            }
            copyInto(props, properties, true);
            try {
                event.put("type", type);
                if (eventName != null) {
                    event.put("event", eventName);
                }
                event.put("time", System.currentTimeMillis());
                event.put("distinct_id", distinctId);
                event.put("properties", props);
            } catch (JSONException ignored) {
                // only string keys and plain values are put
            }
            // The real SDK stores events and uploads them to the server url. Here only the newest
            // MAX_EVENTS stay in memory, so the 1001st event drops the oldest.
            events.add(event);
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
            if (options != null && options.logEnabled) {
                Log.i(TAG, event.toString());
            }
            toTell = new ArrayList<>(listeners);
        }
        for (SAEventListener l : toTell) {
            l.trackEvent(event);
        }
    }

    private static void copyInto(JSONObject to, JSONObject from, boolean overwrite) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (overwrite || !to.has(key)) {
                try {
                    to.put(key, from.opt(key));
                } catch (JSONException ignored) {
                    // a non-finite number is skipped
                }
            }
        }
    }

    // ---- auto-track choices ----

    public synchronized void trackFragmentAppViewScreen() {
        fragmentViewScreen = true;
    }

    public synchronized void enableAutoTrackFragment(Class<?> fragment) {
        if (fragment != null) {
            autoTrackFragments.add(fragment);
        }
    }

    public synchronized void ignoreAutoTrackFragment(Class<?> fragment) {
        if (fragment != null) {
            ignoredFragments.add(fragment);
        }
    }

    public synchronized void ignoreAutoTrackFragments(List<Class<?>> fragments) {
        if (fragments != null) {
            ignoredFragments.addAll(fragments);
        }
    }

    public synchronized void resumeIgnoredAutoTrackFragment(Class<?> fragment) {
        ignoredFragments.remove(fragment);
    }

    public synchronized void resumeIgnoredAutoTrackFragments(List<Class<?>> fragments) {
        if (fragments != null) {
            ignoredFragments.removeAll(fragments);
        }
    }

    public synchronized void ignoreAutoTrackActivity(Class<?> activity) {
        if (activity != null) {
            ignoredActivities.add(activity);
        }
    }

    public synchronized void ignoreAutoTrackActivities(List<Class<?>> activities) {
        if (activities != null) {
            ignoredActivities.addAll(activities);
        }
    }

    public synchronized void ignoreView(View view) {
        if (view != null) {
            ignoredViews.add(view);
        }
    }

    public synchronized void ignoreViewType(Class viewType) {
        if (viewType != null) {
            ignoredViewTypes.add(viewType);
        }
    }
}
