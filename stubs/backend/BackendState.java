// Stand-in for the SDK's backend (see BackendServer): the data it keeps in memory while it runs —
// users and coins, reward tickets, WeChat binds, risk records and everything the app reports.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * All state of one BackendServer. Every method is synchronized; nothing is written to disk, so a
 * new server starts empty.
 */
public class BackendState {

    /** One account of the app, made by binduser. */
    public static class User {
        public final String id;
        public final String token;
        public final String device;
        public final long registerTime;
        public int coin;
        public double bonusCash;
        /** Bound WeChat account; null while not bound. */
        public String openId;
        public String unionId;
        public String nickname;

        User(String id, String token, String device, long registerTime) {
            this.id = id;
            this.token = token;
            this.device = device;
            this.registerTime = registerTime;
        }
    }

    /** A reward offered by RewardPreview and paid by RewardDo / RewardDoubleDo. */
    public static class RewardTicket {
        public final String id;
        public final String userId;
        public final int coin;
        public boolean claimed;
        public boolean doubled;

        RewardTicket(String id, String userId, int coin) {
            this.id = id;
            this.userId = userId;
            this.coin = coin;
        }
    }

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, Long> deviceFirstSeen = new HashMap<>();
    private final Map<String, RewardTicket> rewardTickets = new HashMap<>();
    private final Set<String> usedWechatCodes = new HashSet<>();
    /** Reported risk devices by device_key, each with every report received. */
    private final Map<String, List<JsonObject>> riskReports = new HashMap<>();
    /** Device identifiers (device_key, androidid, oaid, _imei2, security token) of reported devices. */
    private final Set<String> riskIdentifiers = new HashSet<>();
    /** Distinct local days (yyyyMMdd) on which a device_key was counted by RiskDeviceDaysAdd. */
    private final Map<String, TreeSet<String>> riskDays = new HashMap<>();
    private final Map<String, Long> riskDaysUpdateTime = new HashMap<>();
    /** Last device info sent to DefenceBrushConfig, by device. */
    private final Map<String, JsonObject> deviceInfo = new HashMap<>();
    private final Map<String, String> distinctIds = new HashMap<>();
    /** Reports by kind (eventreport, track, log, online, optimize, ...), oldest first. */
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private int userSeq = 100000;
    private int ticketSeq = 0;

    // ---------- devices ----------

    /** First time this device was seen; the device is registered on the first call. */
    public synchronized long firstSeen(String device) {
        Long t = deviceFirstSeen.get(device);
        if (t == null) {
            t = System.currentTimeMillis();
            deviceFirstSeen.put(device, t);
        }
        return t;
    }

    // ---------- users ----------

    /**
     * Finds the account for the host app's user id, or (without one) for the device; creates it
     * when missing. result[0] is the user, result[1] Boolean.TRUE when it was just created.
     */
    public synchronized Object[] login(String appUserId, String device) {
        User user = appUserId != null && !appUserId.isEmpty() ? usersById.get(appUserId) : usersByDevice.get(device);
        boolean created = false;
        if (user == null) {
            String id = appUserId != null && !appUserId.isEmpty() ? appUserId : String.valueOf(++userSeq);
            String token = UUID.randomUUID().toString().replace("-", "");
            user = new User(id, token, device, System.currentTimeMillis());
            usersById.put(id, user);
            usersByToken.put(token, user);
            created = true;
        }
        if (device != null && !usersByDevice.containsKey(device)) {
            usersByDevice.put(device, user);
        }
        return new Object[]{user, created};
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    public synchronized User userById(String id) {
        return usersById.get(id);
    }

    /** Coin balance of a user, or -1 when there is no such user. */
    public synchronized int coinOf(String userId) {
        User user = usersById.get(userId);
        return user == null ? -1 : user.coin;
    }

    public synchronized int addCoin(User user, int coin) {
        user.coin += coin;
        return user.coin;
    }

    /** Takes coin from the balance; returns false (and changes nothing) when the balance is too low. */
    public synchronized boolean deductCoin(User user, int coin) {
        if (user.coin < coin) {
            return false;
        }
        user.coin -= coin;
        return true;
    }

    // ---------- rewards ----------

    public synchronized RewardTicket newRewardTicket(User user, int coin) {
        RewardTicket ticket = new RewardTicket("rw" + (++ticketSeq), user.id, coin);
        rewardTickets.put(ticket.id, ticket);
        return ticket;
    }

    /**
     * Pays a ticket of this user: the plain reward once, then the double reward once (which pays
     * the amount again; before the plain one it pays twice the amount). Returns the coins paid,
     * or 0 when the ticket is unknown, someone else's, or already paid.
     */
    public synchronized int payRewardTicket(User user, String ticketId, boolean doubleReward) {
        RewardTicket ticket = ticketId == null ? null : rewardTickets.get(ticketId);
        if (ticket == null || !ticket.userId.equals(user.id)) {
            return 0;
        }
        int paid;
        if (!doubleReward) {
            if (ticket.claimed) {
                return 0;
            }
            ticket.claimed = true;
            paid = ticket.coin;
        } else {
            if (ticket.doubled) {
                return 0;
            }
            paid = ticket.claimed ? ticket.coin : ticket.coin * 2;
            ticket.claimed = true;
            ticket.doubled = true;
        }
        user.coin += paid;
        return paid;
    }

    // ---------- WeChat ----------

    /** Marks an auth code used; false when it was used before (codes are single-use). */
    public synchronized boolean useWechatCode(String code) {
        return usedWechatCodes.add(code);
    }

    /**
     * Binds a WeChat account to the user. Returns false when this WeChat account is already bound
     * to another user.
     */
    public synchronized boolean bindWechat(User user, String openId, String unionId, String nickname) {
        User owner = usersByOpenId.get(openId);
        if (owner != null && owner != user) {
            return false;
        }
        if (user.openId != null && !user.openId.equals(openId)) {
            usersByOpenId.remove(user.openId);
        }
        user.openId = openId;
        user.unionId = unionId;
        user.nickname = nickname;
        usersByOpenId.put(openId, user);
        return true;
    }

    public synchronized boolean isWechatBound(String userId) {
        User user = usersById.get(userId);
        return user != null && user.openId != null;
    }

    // ---------- risk ----------

    /** Records a risk report; every non-empty identifier in ids marks the device as risky. */
    public synchronized int addRiskReport(String deviceKey, JsonObject report, String... ids) {
        List<JsonObject> list = riskReports.computeIfAbsent(deviceKey, k -> new ArrayList<>());
        list.add(report);
        riskIdentifiers.add(deviceKey);
        for (String id : ids) {
            if (id != null && !id.isEmpty()) {
                riskIdentifiers.add(id);
            }
        }
        return list.size();
    }

    /** True when any of the identifiers belongs to a reported device. */
    public synchronized boolean isRisky(String... ids) {
        for (String id : ids) {
            if (id != null && !id.isEmpty() && riskIdentifiers.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int riskReportCount(String deviceKey) {
        List<JsonObject> list = riskReports.get(deviceKey);
        return list == null ? 0 : list.size();
    }

    /** Counts today (local date) for the device; returns {days, updateTime}. */
    public synchronized long[] addRiskDay(String deviceKey) {
        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        riskDays.computeIfAbsent(deviceKey, k -> new TreeSet<>()).add(day);
        riskDaysUpdateTime.put(deviceKey, now);
        return new long[]{riskDays.get(deviceKey).size(), now};
    }

    /** {days, updateTime} of the device; {0, 0} when it was never counted. */
    public synchronized long[] riskDays(String deviceKey) {
        TreeSet<String> days = riskDays.get(deviceKey);
        Long time = riskDaysUpdateTime.get(deviceKey);
        return new long[]{days == null ? 0 : days.size(), time == null ? 0 : time};
    }

    public synchronized void putDeviceInfo(String device, JsonObject info) {
        deviceInfo.put(device, info);
    }

    public synchronized JsonObject deviceInfo(String device) {
        return deviceInfo.get(device);
    }

    // ---------- analytics ----------

    public synchronized void putDistinctId(String device, String distinctId) {
        distinctIds.put(device, distinctId);
    }

    public synchronized String distinctId(String device) {
        return distinctIds.get(device);
    }

    public synchronized void addEvent(String kind, JsonObject event) {
        events.computeIfAbsent(kind, k -> new ArrayList<>()).add(event);
    }

    /** Copy of the reports of one kind, oldest first. */
    public synchronized List<JsonObject> events(String kind) {
        List<JsonObject> list = events.get(kind);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
