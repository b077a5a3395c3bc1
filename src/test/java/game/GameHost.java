package game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adsdk.sdk.CBCallback;
import com.adsdk.sdk.R;
import com.adsdk.sdk.bridge.Action;
import com.adsdk.sdk.bridge.CBBridge;
import com.adsdk.sdk.bridge.Command;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The game engine's and the device's part, and no more: runs the app (DemoApplication from the manifest, the game's
 * GameActivity) under Robolectric, starts the backend stand-in, sends each bridge command through
 * CBBridge the way its Action signature needs, and prints every answer, callback, the activity
 * in front, a shown dialog and what the open page is handed. Commands are one JSON {"actionName","arguments"} a line, from the file named by
 * -Dcommands (or "-" for standard input); lines starting with "!" act as the user: !agree, !refuse,
 * !tap <view id name or shown text>, !back, !background, !foreground, !wait <ms>, !module <game id>
 * (the host opens an SDK page), !js <object>.<method>(<JSON args>) (the open page's script).
 * The device's part runs as the commands do: the app's services and the download manager's
 * requests, windows marked visible, the maker of -Dmanufacturer, and the app's System.exit ending
 * the run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Every answer and callback, in order, as printed. */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    /** Every activity start, including those that leave the app (market, browser). */
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Long> downloads = new HashSet<>();
    private int startId;
    private String pageSeen;
    /** The status that the app exited with; null while it runs. */
    public Integer exitStatus;

    @BeforeClass
    public static void startBackend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void runCommands() throws Exception {
        String file = System.getProperty("commands", "examples/commands.jsonl");
        start();
        try (BufferedReader reader = new BufferedReader("-".equals(file)
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while (exitStatus == null && (line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    run(line);
                }
            }
        }
    }

    /** Opens the game's activity, as the launcher does, on a device whose clock shows today. */
    public GameActivity start() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        if (System.getProperty("manufacturer") != null) {
            ShadowBuild.setManufacturer(System.getProperty("manufacturer"));
        }
        // As on a device, the app's windows are visible (the GroMore splash checks its window) and
        // the display draws a frame each 15 ms of the clock, not one after another at once.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ShadowChoreographer.setPaused(true);
        // What a device does for an installed app: its manifest's provider runs and its normal
        // permissions are granted.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        launch(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class), -1);
        pump(300);
        return (GameActivity) stack.get(0).get();
    }

    /** The game's first run: its screen, the user's consent, then initSdk, waiting for the answer. */
    public void startAndInit() {
        start();
        run("!agree");
        run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        awaitAnswer("callback 200 ", 10000);
    }

    /** Lets the app run until an answer containing text has come, at most millis; true if it came. */
    public boolean awaitAnswer(String text, long millis) {
        return waitUntil(() -> answers.stream().anyMatch(a -> a.contains(text)), millis);
    }

    /** Lets the app run until the condition holds, at most millis of real time; true if it holds. */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(100);
        }
        return condition.getAsBoolean();
    }

    /** Runs one line: a bridge command or a user's step; returns what it printed. */
    public List<String> run(String line) {
        int from = answers.size();
        System.out.println("> " + line);
        trapExit(() -> {
            if (line.startsWith("!")) {
                user(line.substring(1).trim().split("\\s+", 2));
            } else {
                send(line);
            }
        });
        if (exitStatus != null) {
            return new ArrayList<>(answers.subList(from, answers.size()));
        }
        WebView web = front() == null ? null : page(front());
        String loaded = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // each load hands the web view a new string: the same text again is a new load
        if (loaded != null && loaded != pageSeen) {
            answer("page loads " + loaded);
        }
        pageSeen = loaded;
        System.out.println("  front: " + (front() == null ? "none" : front().getClass().getName()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> texts = new ArrayList<>();
                for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
                    if (view.isShown() && view.getText().length() > 0) {
                        texts.add(view.getText().toString());
                    }
                }
                System.out.println("  dialog: " + texts);
            }
        }
        return new ArrayList<>(answers.subList(from, answers.size()));
    }

    private void send(String json) {
        CBCallback callback = (code, message) -> answer("callback " + code + " " + message);
        Command command = null;
        try {
            command = new Gson().fromJson(json, Command.class);
        } catch (RuntimeException ignored) {
            // bad JSON: the callback form reports it
        }
        String name = command == null ? null : command.getActionName();
        if (name != null && hasAction(name) && !hasAction(name, CBCallback.class)) {
            try {
                if (Action.class.getMethod(name, JSONObject.class).getReturnType() == String.class) {
                    answer("return " + CBBridge.invokeAndResponse(json));
                } else {
                    CBBridge.invoke(json);
                }
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        } else {
            CBBridge.invoke(json, callback);
        }
        pump(Long.getLong("commandWait", 2500));
    }

    private static boolean hasAction(String name, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = JSONObject.class;
        System.arraycopy(more, 0, types, 1, more.length);
        try {
            Action.class.getMethod(name, types);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private void user(String[] step) {
        Activity front = front();
        switch (step[0]) {
            case "agree":
                ((CheckBox) front.findViewById(R.id.cb_privacy)).setChecked(true);
                front.findViewById(R.id.tv_positive).performClick();
                break;
            case "refuse":
                front.findViewById(R.id.tv_negative).performClick();
                break;
            case "tap":
                View view = tapped(front, step[1]);
                if (view == null) {
                    answer("nothing to tap: " + step[1]);
                    return;
                }
                view.performClick();
                break;
            case "back":
                front.onBackPressed();
                break;
            case "background":
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).pause().stop();
                }
                break;
            case "foreground":
                stack.get(stack.size() - 1).start().resume();
                break;
            case "wait":
                pump(Long.parseLong(step[1]));
                return;
            case "module":
                AppCompatAdSdk.getUserManager().openGameModule(front, step[1]);
                break;
            case "js":
                callPage(front, step[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
        pump(1000);
    }

    /** The view with that id name in the front activity, else the one showing that text in a shown dialog or the front activity. */
    private static View tapped(Activity front, String target) {
        int id = front.getResources().getIdentifier(target, "id", front.getPackageName());
        if (id != 0 && front.findViewById(id) != null) {
            return front.findViewById(id);
        }
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(0, dialog.getWindow().getDecorView());
            }
        }
        windows.add(front.getWindow().getDecorView());
        for (View window : windows) {
            List<TextView> tappable = new ArrayList<>();
            for (TextView view : views(window, TextView.class)) {
                if (taker(view) != null) {
                    tappable.add(view);
                }
            }
            TextView shown = showing(tappable, target);
            if (shown != null) {
                return taker(shown);
            }
        }
        return null;
    }

    /** The view that takes a tap on view: itself or the nearest parent with a click listener; null if none. */
    private static View taker(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The first view under root showing exactly text, else the first whose text contains it; null if none. */
    public static TextView findText(View root, String text) {
        return showing(views(root, TextView.class), text);
    }

    private static TextView showing(List<TextView> views, String text) {
        for (boolean exact : new boolean[] {true, false}) {
            for (TextView view : views) {
                String shown = view.getText().toString();
                if (exact ? shown.equals(text) : shown.contains(text)) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The views of that type under root, root first, in the order they are drawn. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The web view of the activity's page, or null. */
    private static WebView page(Activity activity) {
        List<WebView> pages = views(activity.getWindow().getDecorView(), WebView.class);
        return pages.isEmpty() ? null : pages.get(0);
    }

    /**
     * What the page's script does with a call like QFQ2019.share("wechat","hi","done","{}"): calls
     * that @JavascriptInterface method of the bridge object the page was given, with the JSON values.
     */
    private void callPage(Activity front, String call) {
        WebView web = page(front);
        int open = call.indexOf('(');
        String[] name = call.substring(0, open).trim().split("\\.");
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(name[0]);
        JsonArray args = JsonParser.parseString("[" + call.substring(open + 1, call.lastIndexOf(')')) + "]").getAsJsonArray();
        for (Method method : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (method.getName().equals(name[1]) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == String.class && !args.get(i).isJsonPrimitive() && !args.get(i).isJsonNull()
                            ? args.get(i).toString() : new Gson().fromJson(args.get(i), type);
                }
                try {
                    Object result = method.invoke(bridge, values);
                    if (method.getReturnType() != void.class) {
                        answer("page gets " + result);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(call, e);
                }
                return;
            }
        }
        answer("no page bridge for " + call);
    }

    /** The activity in front, or null. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app run for about that long: the main looper's clock moves with real time (network
     * answers arrive from Volley's threads), started activities open, finished ones close and hand
     * their result back, started services run and requested downloads are fetched.
     */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        trapExit(() -> {
            long last = System.currentTimeMillis();
            do {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                openStarted();
                closeFinished();
                startServices();
                download();
            } while (System.currentTimeMillis() < end);
        });
    }

    /** Runs a step of the app with System.exit trapped: the app's exit ends the run, not the JVM. */
    private void trapExit(Runnable step) {
        if (System.getSecurityManager() != null) {
            step.run();
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                if (exitStatus == null) {
                    exitStatus = status;
                    answer("the app exited with status " + status);
                }
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            step.run();
        } catch (RuntimeException e) {
            if (exitStatus == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** The system's part for the app's services: one running service of each kind gets every start. */
    @SuppressWarnings("unchecked")
    private void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(start, 0);
            if (info == null) {
                answer("no service for " + start);
                continue;
            }
            Intent first = start;
            ServiceController<? extends Service> service = services.computeIfAbsent(info.serviceInfo.name, name -> {
                try {
                    return Robolectric.buildService((Class<? extends Service>) Class.forName(name), first).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            service.withIntent(start).startCommand(0, ++startId);
        }
    }

    /**
     * The download manager's part: fetches each new request's URL into its destination, then
     * announces its completion (a failed fetch leaves no file, as a failed download does).
     */
    private void download() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id < shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || !downloads.add(id)) {
                continue;
            }
            String url = shadowOf(request).getUri().toString();
            try (InputStream in = new URL(url).openStream()) {
                Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), in.readAllBytes());
                answer("downloaded " + url);
            } catch (IOException e) {
                answer("download failed: " + url + " " + e);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private void answer(String text) {
        answers.add(text);
        System.out.println("  " + text);
    }

    private void openStarted() {
        List<ShadowActivity.IntentForResult> fresh = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            fresh.add(0, next);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult start : fresh) {
            started.add(start.intent);
            launch(start.intent, start.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
            answer("leaves the app: " + intent);
            return;
        }
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            ActivityController<? extends Activity> controller = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean wasFront = i == stack.size();
            if (!activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
            if (wasFront && !stack.isEmpty()) {
                Activity below = front();
                if (requestCode >= 0) {
                    shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                stack.get(stack.size() - 1).resume();
            }
        }
    }
}
