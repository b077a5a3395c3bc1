/*
 * Records each ad show or click as a row and, after each non-splash insert, checks the stored
 * records against risk thresholds taken from the ad config's template. trackAdShow and
 * trackAdClick both go through trackAd, which hands the insert and checkAdRisk to a single-thread
 * executor, so records and checks run one at a time in call order. init must run first to open the
 * shared database handle. A rule that fires is reported through the SDK risk manager, and most
 * rules end the check once they fire.
 */
package com.tortaren.sdk.appcompat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.risk.AppCompatRiskActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AppCompatSqliteManager {

    private static final AppCompatSqliteManager INSTANCE = new AppCompatSqliteManager();

    /**
     * Opened by init. Until then it is null, so inserts and queries throw inside their try blocks
     * and end in a warning upload or a count of 0.
     */
    private SQLiteDatabase adDatabase;

    /**
     * With one worker thread, inserts and risk checks never overlap, and each check sees every
     * earlier insert.
     */
    private final ExecutorService executorService;

    public static final String RISK_REASON_HIGH_ECPM = "高频出现高ecpm值";
    public static final String RISK_REASON_AD_DISPLAY = "广告展示次数过多";
    public static final String RISK_REASON_CLICK_COUNT = "广告点击次数过多";
    public static final String RISK_REASON_CTR = "点击率过高";

    /**
     * Counts distinct request ids, so a request shown several times counts once. Both created_at
     * bounds are exclusive.
     */
    private static final String SQL_SPLASH_COUNT = "SELECT count(1) FROM " +
            "(SELECT DISTINCT ad_request_id FROM record " +
            "WHERE action_type = 0 AND ad_type = " + AppCompatAdDatabaseHelper.AD_TYPE_SPLASH +
            " AND created_at > ? AND created_at < ?)";

    private static final String SQL_AD_SHOW_COUNT = "SELECT count(1) FROM " +
            "(SELECT DISTINCT ad_request_id FROM record " +
            "WHERE ad_type != " + AppCompatAdDatabaseHelper.AD_TYPE_SPLASH +
            " AND ad_type != " + AppCompatAdDatabaseHelper.AD_TYPE_FEED +
            " AND action_type = 0 AND created_at > ? AND created_at < ?)";

    /**
     * Counts rows rather than distinct ids over a sliding window. Click rows carry no ecpm, so
     * their NULL fails the >= test and only shows can match. The bound strings compare numerically
     * because ecpm and created_at have INTEGER affinity.
     */
    private static final String SQL_HIGH_ECPM = "SELECT COUNT(ad_request_id) FROM record " +
            "WHERE ad_type != " + AppCompatAdDatabaseHelper.AD_TYPE_SPLASH +
            " AND ad_type != " + AppCompatAdDatabaseHelper.AD_TYPE_FEED +
            " AND ecpm >= ? AND created_at > ?";

    /**
     * Groups every stored click by request id, not just today's clicks, and keeps only the ? ids
     * with the most clicks.
     */
    private static final String SQL_MULTI_CLICK = "SELECT COUNT(ad_request_id) as count FROM record record " +
            "WHERE action_type=1 GROUP BY ad_request_id " +
            "ORDER BY count DESC limit ?";

    /**
     * Counts all stored clicks on one request id, with no time window.
     */
    private static final String SQL_AD_CLICK_MANY_TIMES = "SELECT COUNT(1) FROM record WHERE action_type=1 AND ad_request_id=?";

    /**
     * Counts the same ad types as SQL_AD_SHOW_COUNT, its divisor in the click-rate check.
     */
    private static final String SQL_AD_CLICK_COUNT = "SELECT count(1) FROM " +
            "(SELECT DISTINCT ad_request_id FROM record " +
            "WHERE ad_type != " + AppCompatAdDatabaseHelper.AD_TYPE_SPLASH +
            " AND ad_type != ?" +
            " AND action_type = 1 AND created_at > ? AND created_at < ?)";

    /**
     * Counts distinct feed request ids shown today. The display-count rule excludes feeds from its
     * own count.
     */
    private static final String SQL_FEED_COUNT = "SELECT count(1) FROM " +
            "(SELECT DISTINCT ad_request_id FROM record " +
            "WHERE action_type = 0 AND ad_type = " + AppCompatAdDatabaseHelper.AD_TYPE_FEED +
            " AND created_at > ? AND created_at < ?)";

    public static AppCompatSqliteManager getInstance() {
        return INSTANCE;
    }

    public AppCompatSqliteManager() {
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Must run before any tracking. getWritableDatabase creates or upgrades the file through the
     * helper.
     */
    public void init(Context context) {
        adDatabase = new AppCompatAdDatabaseHelper(context).getWritableDatabase();
    }

    public void trackAdShow(String requestId, int adType, String ecpm, String adChannel) {
        trackAd(0, requestId, adType, ecpm, adChannel);
    }

    public void trackAdClick(String requestId, int adType, String adChannel) {
        trackAd(1, requestId, adType, null, adChannel);
    }

    private void trackAd(final int actionType, final String requestId, final int adType, final String ecpm, final String adChannel) {
        // An empty id is reported through the warning upload and is not stored.
        if (TextUtils.isEmpty(requestId)) {
            uploadWarningMessage(actionType, requestId, adType, ecpm, "requestId is null");
            return;
        }
        // Once MMKV holds the risk flag, no more records are kept, and the call goes to
        // AppCompatRiskActivity.checkFromCache instead.
        if (MMKV.defaultMMKV().decodeBool("is_risk_device", false)) {
            AppCompatRiskActivity.checkFromCache(AppCompatConfigManager.getInstance().getContext());
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("ad_request_id", requestId);
                    values.put("ad_type", adType);
                    // An empty ecpm leaves the column NULL, which keeps the row out of the
                    // high-ecpm query.
                    if (!TextUtils.isEmpty(ecpm)) {
                        values.put("ecpm", ecpm);
                    }
                    values.put("action_type", actionType);
                    // Millisecond timestamp, compared against the getTodayTime bounds and the
                    // high-ecpm window.
                    values.put("created_at", System.currentTimeMillis());
                    values.put("ad_channel", adChannel);
                    adDatabase.insert(AppCompatAdDatabaseHelper.TABLE_NAME, null, values);
                    // Splash records are stored for getSplashDisplayCount but never start a check.
                    // Feed records do start one.
                    if (adType != AppCompatAdDatabaseHelper.AD_TYPE_SPLASH) {
                        checkAdRisk(adDatabase, actionType, requestId);
                    }
                } catch (Exception e) {
                    // Any failure on the worker, including a null database before init, is
                    // uploaded rather than thrown.
                    uploadWarningMessage(actionType, requestId, adType, ecpm, "插入数据失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Called on the caller's thread for an empty id and on the worker thread for insert failures.
     * A JSON error leaves a partial payload, which is still uploaded under the InsertTrackDB tag.
     */
    public void uploadWarningMessage(int actionType, String requestId, int adType, String ecpm, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
            jsonObject.put("requestId", requestId);
            jsonObject.put("actionType", actionType);
            jsonObject.put("adType", adType);
            jsonObject.put("ecpm", ecpm);
        } catch (Exception ignored) {
        }
        AppCompatApiManager.getInstance().uploadLog("InsertTrackDB", jsonObject, null, null);
    }

    /***
     * 判断是否触发
     **/
    private void checkAdRisk(SQLiteDatabase db, int actionType, String requestId) {
        // Without a config, a template or an indicator, no rule is checked.
        AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
        if (riskIndicator == null) {
            return;
        }
        String[] times = getTodayTime();
        boolean isShowExit = riskIndicator.isShowExitNow();


        /** 广告展示次数 **/
        long showAdCount = getDisplayCount(db, times[0], times[1]);
        int adDisplayCount = riskIndicator.getDisplayCount();
        // A limit of 0 or less turns this rule off. It applies to shows and clicks alike, and a
        // hit returns before every other rule. Example: with a limit of 30, the 30th distinct show
        // today is reported.
        if (adDisplayCount > 0 && showAdCount >= adDisplayCount) {
            // riskTimes is the stored AD_RISK_TIMES plus one. This method only reads that value.
            String msg = String.format(Locale.getDefault(), "displayCount:%d target:%d riskTimes:%d limit:%d",
                    showAdCount, adDisplayCount, MMKV.defaultMMKV().decodeInt("AD_RISK_TIMES") + 1, riskIndicator.getLimit());
            reportRiskDevice(isShowExit, RISK_REASON_AD_DISPLAY, msg);
            return;
        }

        if (actionType == 0) {
            int ecpmDuration = riskIndicator.getEcpmDuration();
            int ecpm = riskIndicator.getEcpm();
            int ecpmCount = riskIndicator.getEcpmCount();
            // All three thresholds must be positive. Example: with ecpmDuration 10, ecpm 500 and
            // ecpmCount 3, three show rows at ecpm 500 or more in the last ten minutes trigger a
            // report.
            if (ecpmDuration > 0 && ecpm > 0 && ecpmCount > 0) {
                long highEcpmCount = getHighEcpmCount(db, ecpmDuration, ecpm);
                if (highEcpmCount >= ecpmCount) {
                    String msg = String.format(Locale.getDefault(), "highEcpmCount:%d target:%d", highEcpmCount, ecpmCount);
                    reportRiskDevice(isShowExit, RISK_REASON_HIGH_ECPM, msg);
                }
            }
        } else if (actionType == 1) {
            /** 多个广告被多次点击 **/
            int multiAdCount = riskIndicator.getMultiAdCount();
            int multiClickCount = riskIndicator.getMultiClickCount();
            if (multiAdCount > 0 && multiClickCount > 0) {
                long count = getMultiAdCount(db, multiAdCount, multiClickCount);
                // getMultiAdCount returns at most multiAdCount, so this holds only when every one
                // of the top multiAdCount ids reached multiClickCount. Example: with target 3 and
                // threshold 5, ids with 9, 6 and 5 clicks give 3 and a report. Ids with 9, 6 and 4
                // clicks give 2 and no report.
                if (count >= multiAdCount) {
                    String msg = String.format(Locale.getDefault(),
                            "multiAdCount:%d multiClickCount:%d target:%d", count, multiClickCount, multiAdCount);
                    reportRiskDevice(isShowExit, RISK_REASON_CLICK_COUNT, msg);
                    return;
                }
            }
            /** 点击率 **/
            int ctrDisplayCount = riskIndicator.getCtrDisplayCount();
            int ctr = riskIndicator.getCtr();
            // Requiring showAdCount >= ctrDisplayCount > 0 keeps the divisor above zero.
            if (ctrDisplayCount > 0 && ctr > 0 && showAdCount >= ctrDisplayCount) {
                int clickCount = getClickCount(db, times[0], times[1]);
                // The percentage is truncated toward zero. For example, 3 clicks over 20 shows
                // gives 15, and 1 over 7 gives 14.
                int rate = (int) ((float) clickCount / showAdCount * 100);
                if (rate >= ctr) {
                    String msg = String.format(Locale.getDefault(),
                            "clickCount:%d displayCount:%d ctr:%d target:%d",
                            clickCount, showAdCount, rate, ctr);
                    reportRiskDevice(isShowExit, RISK_REASON_CTR, msg);
                    return;
                }
            }
            // This rule does not report. It calls checkFromClickManyTimes each time this id's
            // all-time click total is a multiple of the interval. Example: with an interval of 3,
            // it fires on the 3rd, 6th and 9th click of the same request id, counting the click
            // just inserted.
            int adClickManyTimes = riskIndicator.getClickManyTimesInterval();
            if (adClickManyTimes > 0) {
                //广告被点多次
                if (getAdClickTimes(db, requestId) % adClickManyTimes == 0) {
                    AppCompatRiskActivity.checkFromClickManyTimes(AppCompatConfigManager.getInstance().getContext());
                }
            }
        }
    }

    /**
     * Returns 0 when the query fails or yields no row.
     */
    private int getAdClickTimes(SQLiteDatabase db, String requestId) {
        try (Cursor cursor = db.rawQuery(SQL_AD_CLICK_MANY_TIMES, new String[]{requestId})) {
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /***
     * 获取当天的起止时间
     ***/
    private String[] getTodayTime() {
        // Returns the first and last millisecond of the current local day as strings, the form
        // rawQuery binds. The count queries treat both bounds as exclusive, so a record stamped
        // exactly at midnight is not counted.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getDefault());
        ca.setTimeInMillis(System.currentTimeMillis());
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        String startTime = String.valueOf(ca.getTimeInMillis());
        ca.set(Calendar.HOUR_OF_DAY, 23);
        ca.set(Calendar.MINUTE, 59);
        ca.set(Calendar.SECOND, 59);
        ca.set(Calendar.MILLISECOND, 999);
        return new String[]{startTime, String.valueOf(ca.getTimeInMillis())};
    }

    private void reportRiskDevice(boolean isExit, String reason, String msg) {
        AppCompatAdSdk.getRiskManager().reportRiskDevice(isExit, reason, msg);
    }

    /*** 获取开屏广告展示次数 **/
    public long getSplashDisplayCount(String timeStart, String timeEnd) {
        // Runs on the caller's thread, not the executor. If init has not run, the query throws
        // inside the try and the result is 0.
        long count = 0;
        try (Cursor cursor = adDatabase.rawQuery(SQL_SPLASH_COUNT, new String[]{timeStart, timeEnd})) {
            while (cursor.moveToNext()) {
                // The query yields a single row, so the loop reads it and breaks.
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    public long getFeedDisplayCount(String timeStart, String timeEnd) {
        long count = 0;
        try (Cursor cursor = adDatabase.rawQuery(SQL_FEED_COUNT, new String[]{timeStart, timeEnd})) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    private long getDisplayCount(SQLiteDatabase db, String timeStart, String timeEnd) {
        long count = 0;
        try (Cursor cursor = db.rawQuery(SQL_AD_SHOW_COUNT, new String[]{timeStart, timeEnd})) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /** 获取一定时间内高频高ecpm **/
    private long getHighEcpmCount(SQLiteDatabase db, long minutes, int ecpm) {
        // minutes is a long, so the product stays in long arithmetic. Example: 10 minutes gives
        // now minus 600000 ms.
        long time = System.currentTimeMillis() - minutes * 60 * 1000;
        long count = 0;
        try (Cursor cursor = db.rawQuery(SQL_HIGH_ECPM, new String[]{String.valueOf(ecpm), String.valueOf(time)})) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /** 点击次数达到阈值的广告数 **/
    private long getMultiAdCount(SQLiteDatabase db, long adCount, long clickCount) {
        long count = 0;
        try (Cursor cursor = db.rawQuery(SQL_MULTI_CLICK, new String[]{String.valueOf(adCount)})) {
            while (cursor.moveToNext()) {
                // Counts only the ids in the limited top list that reached the click threshold.
                if (cursor.getInt(0) >= clickCount) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /*** 返回点击次数 **/
    private int getClickCount(SQLiteDatabase db, String timeStart, String timeEnd) {
        int count = 0;
        // Counts distinct clicked request ids today rather than click rows, so repeat clicks on
        // one ad raise the rate only once.
        try (Cursor cursor = db.rawQuery(SQL_AD_CLICK_COUNT, new String[]{String.valueOf(AppCompatAdDatabaseHelper.AD_TYPE_FEED), timeStart, timeEnd})) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Walks from config to template to indicator and returns null when any link is missing.
     */
    private AppCompatTemplate.RiskIndicator getRiskIndicator() {
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig != null) {
            AppCompatTemplate template = adConfig.getTemplate();
            if (template != null) {
                return template.getRiskIndicator();
            }
        }
        return null;
    }
}
