package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.listener.IAppCompatReinstallListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 通用工具：字符串、广告信息、设备与应用信息、安装、状态栏，以及JS桥暴露的键值存储。
 */
public class AppCompatCommonUtil {

    /**
     * Key under which getQfqUnique keeps the device id once it has been chosen.
     */
    private static final String KEY_QFQ_UNIQUE = "qfq_unique_id";

    /**
     * The android id that many old devices share; it does not identify a device.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    /**
     * Authority of the FileProvider that hands a downloaded APK to the package installer:
     * the app's package name plus this suffix.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".appcompat.fileprovider";

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 广告信息是否可用：需要广告id和渠道
     */
    public static boolean isAdInfoValid(AppCompatAdInfo info) {
        return info != null && !isEmptyString(info.getAdId()) && !isEmptyString(info.getChannel());
    }

    /**
     * 广告是否可用：配置已加载且adTurn不为0（负数也算开启）
     */
    public static boolean isAdReady() {
        return AppCompatConfigManager.getInstance().getAdConfig() != null
                && AppCompatConfigManager.getInstance().getAdConfig().getAdTurn() != 0;
    }

    /**
     * Name of an ad type code, the same names the config uses for its id fields. An unknown code
     * is returned as its number.
     */
    public static String getAdTypeStr(int type) {
        switch (type) {
            case 0:
                return "feed";
            case 1:
                return "splash";
            case 2:
                return "banner";
            case 3:
                return "interaction";
            case 4:
                return "reward";
            case 5:
                return "fullscreen";
            case 7:
                return "interactionfull";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * GroMore的network名称转换为渠道key（csj/gdt/ks/baidu）。
     * A custom network (name "custom" or empty) is named by the custom network name. Names that
     * map to no known channel are returned lower-cased; null when both names are empty.
     */
    public static String getUnitedPlatform(String adNetworkPlatformName, String customAdNetworkPlatformName) {
        String name = adNetworkPlatformName;
        if (isEmptyString(name) || "custom".equalsIgnoreCase(name)) {
            name = customAdNetworkPlatformName;
        }
        if (isEmptyString(name)) {
            return null;
        }
        name = name.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            case "pangle":
            case "csj":
                return "csj";
            case "gdt":
                return "gdt";
            case "ks":
            case "kuaishou":
                return "ks";
            case "baidu":
                return "baidu";
            default:
                return name;
        }
    }

    /**
     * TopOn的network firm id转换为渠道key. The ids are the ones the GroMore reward slot's custom
     * data also uses: 15 csj, 8 gdt, 28 ks, 22 baidu. Any other id gives an empty string.
     */
    public static String getTopUnitedPlatform(int networkFirmId) {
        switch (networkFirmId) {
            case 15:
                return "csj";
            case 8:
                return "gdt";
            case 28:
                return "ks";
            case 22:
                return "baidu";
            default:
                return "";
        }
    }

    /**
     * Manifest meta-data of the application as text: numbers and booleans come back as their
     * string form (an int 123 gives "123"). Null when the name is absent or cannot be read.
     */
    public static String getAppMetaData(Context context, String name) {
        if (context == null || isEmptyString(name)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(name)) {
                return null;
            }
            Object value = metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 当前应用的版本名，取不到时为空串
     */
    public static String appVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MAC of the wlan0 interface as "aa:bb:cc:dd:ee:ff"; empty when the system does not expose it.
     */
    public static String getMac(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 设备唯一标识：首次取android id（不可用时生成UUID），之后一直返回存下的值，不会为空
     */
    public static synchronized String getQfqUnique(Context context) {
        String stored = AppCompatSharedPreferencesUtils.getString(context, KEY_QFQ_UNIQUE, "");
        if (!isEmptyString(stored)) {
            return stored;
        }
        String id = getAndroidId(context);
        if (isEmptyString(id) || SHARED_ANDROID_ID.equalsIgnoreCase(id) || id.matches("0+")) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        AppCompatSharedPreferencesUtils.putString(context, KEY_QFQ_UNIQUE, id);
        return id;
    }

    /**
     * A new 32-character trace code for user events.
     */
    public static String getUserEventUnique() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 网络类型：wifi、2g、3g、4g、5g、mobile、ethernet，无网络时为none
     */
    public static String getNetWorkStatus(Context context) {
        return AppCompatNetUtil.getConnectName(context);
    }

    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String name = manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static boolean hasAppInstalled(Context context, String packageName) {
        if (context == null || isEmptyString(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        if (isEmptyString(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Package info read from an APK file, with its application info pointed at the file so that
     * label and icon can be loaded. Null when the file is missing or not an APK.
     */
    public static PackageInfo getPackageInfoFromApk(Context context, String apkPath) {
        if (context == null || !isFileExist(apkPath)) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    /**
     * Opens the system installer for the APK at apkPath. The listener, when given, hears 1 when
     * the installer was opened and 0 when it was not (no file, or nothing can open it).
     *
     * @return whether the installer was opened
     */
    public static boolean installApp(Context context, String apkPath, IAppCompatReinstallListener listener) {
        boolean opened = false;
        if (context != null && isFileExist(apkPath)) {
            try {
                File apk = new File(apkPath);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apk);
                } else {
                    uri = Uri.fromFile(apk);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                opened = true;
            } catch (Exception e) {
                AppCompatLogUtil.i("AppCompatCommonUtil", "installApp failed: " + e);
            }
        }
        if (listener != null) {
            listener.userInstall(opened ? 1 : 0);
        }
        return opened;
    }

    public static void copyInClipboard(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * 更新状态栏
     *
     * @param activity   页面
     * @param immersive  true: the page draws under a transparent status bar; false: the bar gets
     *                   the given colour
     * @param color      status bar colour such as "#ee4235"; ignored when immersive or unparsable
     * @param darkText   dark status bar icons and text
     */
    public static void updateStatusBarState(final Activity activity, final boolean immersive, final String color, final boolean darkText) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                if (window == null) {
                    return;
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                if (immersive) {
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    if (!isEmptyString(color)) {
                        try {
                            window.setStatusBarColor(Color.parseColor(color));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                if (darkText) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

    /**
     * JS桥的键值存储：写入默认MMKV，与桥的readData/writeData同一份数据
     */
    public static void writeData(String key, String value) {
        if (isEmptyString(key)) {
            return;
        }
        MMKV.defaultMMKV().encode(key, value == null ? "" : value);
    }

    /**
     * 读取writeData写入的值，没有时为null
     */
    public static String readData(String key) {
        if (isEmptyString(key)) {
            return null;
        }
        return MMKV.defaultMMKV().decodeString(key);
    }

    public static void removeData(String key) {
        if (isEmptyString(key)) {
            return;
        }
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
