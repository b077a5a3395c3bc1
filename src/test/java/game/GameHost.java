package game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;

import com.adsdk.sdk.CBCallback;
import com.adsdk.sdk.R;
import com.adsdk.sdk.bridge.Action;
import com.adsdk.sdk.bridge.CBBridge;
import com.adsdk.sdk.bridge.Command;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The game engine's part, and no more: runs the app (DemoApplication from the manifest, the game's
 * GameActivity) under Robolectric, starts the backend stand-in, sends each bridge command through
 * CBBridge the way its Action signature needs, and prints every answer, callback and the activity
 * in front. Commands are one JSON {"actionName","arguments"} a line, from the file named by
 * -Dcommands (or "-" for standard input); lines starting with "!" act as the user: !agree, !refuse,
 * !tap <view id name>, !back, !background, !foreground, !wait <ms>.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** Every answer and callback, in order, as printed. */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    /** Every activity start, including those that leave the app (market, browser). */
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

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
            while ((line = reader.readLine()) != null) {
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
        long end = System.currentTimeMillis() + millis;
        while (answers.stream().noneMatch(a -> a.contains(text)) && System.currentTimeMillis() < end) {
            pump(100);
        }
        return answers.stream().anyMatch(a -> a.contains(text));
    }

    /** Runs one line: a bridge command or a user's step; returns what it printed. */
    public List<String> run(String line) {
        int from = answers.size();
        System.out.println("> " + line);
        if (line.startsWith("!")) {
            user(line.substring(1).trim().split("\\s+"));
        } else {
            send(line);
        }
        System.out.println("  front: " + (front() == null ? "none" : front().getClass().getName()));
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
                int id = front.getResources().getIdentifier(step[1], "id", front.getPackageName());
                View view = front.findViewById(id);
                if (view != null) {
                    view.performClick();
                }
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
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
        pump(1000);
    }

    /** The activity in front, or null. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app run for about that long: the main looper's clock moves with real time (network
     * answers arrive from Volley's threads), started activities open, finished ones close and hand
     * their result back.
     */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            openStarted();
            closeFinished();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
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
