/*
 * Stand-in for the phone (Robolectric is the host): the start. It boots the app under Robolectric
 * with its real classes (MirrorApp from the manifest, then the launcher activity or one named on
 * the command line), gives the phone's state the app reads (external storage mounted, Wi-Fi
 * joined to the camera's network, a battery level), follows the activities the app starts and
 * finishes, runs the main looper in real time, and takes the user's actions one a line from
 * standard input, printing after each what the screen shows. No app logic here: only the phone.
 *
 *   java -cp ... com.zaldefen.stubs.Phone [ActivityName]      (then type `help`; see README)
 *
 * The phone's storage is -Dphone.sdcard (the start's default: target/phone-sdcard; tests without
 * it keep Robolectric's temporary folder). Tests reuse the public static methods (boot, start,
 * run, runUntil, tap, screen, ...) to start and drive screens exactly as the start does.
 * Phone.Clock (listed in robolectric.properties) is the phone's clock: see there.
 */
package com.zaldefen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.*;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class Phone {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static boolean wifiJoined;
    private static long lastReal;
    private static int toastsSeen;
    private static ShadowActivity.PermissionsRequest permissionSeen;
    private static final List<String> outside = new ArrayList<>();
    /** The phone's sticky broadcasts, and the receivers that already got them. */
    private static final Map<String, Intent> sticky = new LinkedHashMap<>();
    private static final Set<BroadcastReceiver> served = Collections.newSetFromMap(new IdentityHashMap<>());

    private Phone() {
    }

    /** An action the phone cannot do (no such view, no dialog, ...): the user's mistake, not the app's. */
    public static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    // ---- the start: main() boots Robolectric through JUnit and runs the session below ----

    public static void main(String[] args) {
        System.setProperty("phone.activity", args.length > 0 ? args[0] : "");
        if (System.getProperty("phone.sdcard") == null) {
            System.setProperty("phone.sdcard", new File("target/phone-sdcard").getAbsolutePath());
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println("the start stopped: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric boots the app (MirrorApp from the manifest) before this runs. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void phone() throws Exception {
            ShadowLog.setCaptureLogsEnabled(false); // logcat is not kept in memory for hours
            boot();
            String name = System.getProperty("phone.activity", "");
            start(name.isEmpty() ? launchIntent() : intentFor(name));
            run(500);
            System.out.println(screen());
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (Exception ignored) {
                }
                lines.add("quit");
            }, "phone-stdin");
            reader.setDaemon(true);
            reader.start();
            while (true) {
                String line = lines.poll(10, TimeUnit.MILLISECONDS);
                boolean action = line != null && !(line = line.trim()).isEmpty() && !line.startsWith("#");
                if (action) System.out.println("> " + line);
                if (action && line.equals("quit")) break;
                try {
                    if (!action) step(); // between inputs the main looper keeps running
                    else if ((line = act(line)) != null) System.out.println(line);
                } catch (Refused | NumberFormatException | IndexOutOfBoundsException e) {
                    System.out.println("! " + e.getMessage()); // a line the phone cannot do: not the app's fault
                } catch (Throwable t) {
                    System.out.println("! the app threw:");
                    t.printStackTrace(System.out);
                }
                if (stack.isEmpty()) {
                    System.out.println("(no activity left: the app is closed)");
                    return;
                }
                if (action) System.out.println(screen());
            }
            while (!stack.isEmpty()) finish(top()); // the app closes its screens (a recording is saved)
        }
    }

    static final String HELP = String.join("\n",
            "actions, one a line:",
            "  tap ID             tap a view (ID = its id name, e.g. lock_img)",
            "  double ID          double-tap a view",
            "  hold ID            long-press a view",
            "  pick N [ID]        tap item N (from 0) of the list on screen",
            "  longpick N [ID]    long-press item N of the list",
            "  type ID TEXT       replace the text of a field",
            "  seek ID VALUE      drag a seek bar to VALUE",
            "  page N [ID]        swipe the pager to page N (from 0)",
            "  yes | no           answer the open dialog (positive / negative button)",
            "  allow | deny       answer the permission the app asked for",
            "  rotate land|port   turn the phone",
            "  back               press back",
            "  wait S             let S seconds pass (decimals allowed)",
            "  wifi off|on        leave / join the camera's Wi-Fi (its access point)",
            "  battery N [SCALE]  set the battery level (scale 100 unless given)",
            "  camera photo|record|shutdown     the camera's own buttons and shutdown event",
            "  camera hose off|on               the camera's hose events",
            "  png PATH           write a PNG of the screen",
            "  show               print the screen again",
            "  quit               end the session");

    /** Runs one user action (a line of the start's input); returns a note to print, or null. */
    public static String act(String line) {
        String[] w = line.trim().split("\\s+");
        String a = w[0], arg = w.length > 1 ? w[1] : null;
        switch (a) {
            case "help": return HELP;
            case "show": return null;
            case "tap": tap(arg); break;
            case "double": doubleTap(arg); break;
            case "hold": longPress(arg); break;
            case "pick": pick(Integer.parseInt(arg), w.length > 2 ? w[2] : null, false); break;
            case "longpick": pick(Integer.parseInt(arg), w.length > 2 ? w[2] : null, true); break;
            case "type": type(arg, w.length > 2 ? line.trim().split("\\s+", 3)[2] : ""); break;
            case "seek": seek(arg, Integer.parseInt(w[2])); break;
            case "page": page(Integer.parseInt(arg), w.length > 2 ? w[2] : null); break;
            case "yes": answer(true); break;
            case "no": answer(false); break;
            case "allow": permission(true); break;
            case "deny": permission(false); break;
            case "rotate": rotate("land".equals(arg)); break;
            case "back": back(); break;
            case "wait": run((long) (Double.parseDouble(arg) * 1000)); return null;
            case "wifi": wifi("on".equals(arg)); break;
            case "battery": battery(Integer.parseInt(arg), w.length > 2 ? Integer.parseInt(w[2]) : 100); break;
            case "camera": camera(Arrays.copyOfRange(w, 1, w.length)); break;
            case "png": return "wrote " + png(arg);
            default: return "unknown action (try help): " + a;
        }
        run(300);
        return null;
    }

    // ---- the phone's state ----

    /** The phone's state before the first screen: storage mounted, on the camera's Wi-Fi, battery 85%. */
    public static Application boot() {
        stack.clear();
        outside.clear();
        sticky.clear();
        served.clear();
        permissionSeen = null;
        toastsSeen = ShadowToast.shownToastCount();
        lastReal = now();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sdcard = System.getProperty("phone.sdcard");
        if (sdcard != null) {
            new File(sdcard).mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(sdcard));
            ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(sdcard));
        }
        wifi(true);
        battery(85, 100);
        return RuntimeEnvironment.getApplication();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Joins (or leaves) the camera's Wi-Fi and sends the sticky CONNECTIVITY_ACTION broadcast. */
    public static void wifi(boolean joined) {
        wifiJoined = joined;
        Camera.reachable(joined);
        applyNetwork();
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !joined));
    }

    private static void applyNetwork() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(
                wifiJoined ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifiJoined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(wifiJoined ? ni : null);
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(wifiJoined ? Camera.apSsid() : WifiManager.UNKNOWN_SSID);
        shadowOf(info).setSupplicantState(wifiJoined ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED broadcast with this level and scale. */
    public static void battery(int level, int scale) {
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
    }

    /**
     * A sticky broadcast as the phone sends it: to the receivers registered now, and to each
     * receiver registered later, after the call that registered it has returned (on a phone the
     * sticky intent reaches onReceive through the main thread's queue; Robolectric's own sticky
     * broadcasts call onReceive inside registerReceiver, before the activity's onCreate is done).
     */
    public static void broadcast(Intent intent) {
        sticky.put(intent.getAction(), intent);
        served.clear();
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) served.add(w.broadcastReceiver);
        app().sendBroadcast(intent);
    }

    private static void deliverSticky() {
        Set<BroadcastReceiver> live = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            live.add(w.broadcastReceiver);
            if (!served.add(w.broadcastReceiver)) continue;
            for (Intent i : sticky.values()) {
                if (w.intentFilter.matchAction(i.getAction())) w.broadcastReceiver.onReceive(w.context, new Intent(i));
            }
        }
        served.retainAll(live); // a receiver registered again gets the sticky broadcasts again
    }

    /** The camera stand-in's own events (its buttons, shutdown, hose), through its static calls. */
    public static void camera(String... what) {
        switch (String.join(" ", what)) {
            case "photo": Camera.pressPhotoButton(); break;
            case "record": Camera.pressRecordButton(); break;
            case "shutdown": Camera.shutdown(); break;
            case "hose off": Camera.hose(false); break;
            case "hose on": Camera.hose(true); break;
            default: throw new Refused("camera photo|record|shutdown|hose off|hose on");
        }
    }

    // ---- activities: start, follow, finish ----

    /** The launcher activity's intent, as the phone's launcher gets it from the PackageManager. */
    public static Intent launchIntent() {
        Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (i == null) throw new Refused("no launcher activity in the manifest");
        return i;
    }

    /** An intent for a manifest activity named by its simple name (MainActivity) or full name. */
    public static Intent intentFor(String name) {
        try {
            ActivityInfo[] all = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo ai : all) {
                if (ai.name.equals(name) || ai.name.endsWith("." + name)) {
                    return new Intent().setClassName(app(), ai.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new Refused("no activity " + name + " in the manifest");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Class<T> cls) {
        return (T) start(new Intent(app(), cls));
    }

    /** Starts the activity of this intent above the current one (which pauses), as the phone does. */
    public static Activity start(Intent intent) {
        applyNetwork();
        ActivityController<? extends Activity> top = top();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName(), true, app().getClassLoader())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (top != null && !top.get().isFinishing()) top.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        deliverSticky();
        if (top != null && stack.contains(top)) {
            if (top.get().isFinishing()) finish(top);
            else top.stop();
        }
        follow();
        return current();
    }

    /** Starts the activities the app asked for and closes the ones it finished. */
    public static void follow() {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null) {
                ActivityInfo ai = i.resolveActivityInfo(app().getPackageManager(), 0);
                if (ai != null && ai.packageName.equals(app().getPackageName())) i.setClassName(app(), ai.name);
            }
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())) {
                start(i);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) { // see permissionAsked()
                outside.add(i.toString() + (i.getExtras() != null ? " " + i.getExtras() : ""));
            }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (k < stack.size() && stack.get(k).get().isFinishing()) finish(stack.get(k));
        }
    }

    private static void finish(ActivityController<? extends Activity> c) {
        boolean wasTop = c == top();
        Activity a = c.get();
        stack.remove(c);
        if (!a.isDestroyed()) {
            c.pause();
            ActivityController<? extends Activity> below = top();
            if (wasTop && below != null) {
                if (below.get().getResources().getConfiguration().orientation
                        != app().getResources().getConfiguration().orientation) reconfigure(below);
                below.restart().resume().topActivityResumed(true);
            }
            c.stop().destroy();
        }
    }

    /** Applies the phone's configuration: onConfigurationChanged, or a new instance (then shown). */
    private static void reconfigure(ActivityController<? extends Activity> c) {
        Activity before = c.get();
        c.configurationChange();
        if (c.get() != before) c.visible();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity on screen (top of the back stack), or null when the app is closed. */
    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** The back stack, bottom first. */
    public static List<Activity> activities() {
        List<Activity> l = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) l.add(c.get());
        return l;
    }

    // ---- time: the main looper runs in real time while background threads run ----

    /** Runs the main looper for ms of real time, its clock following the real one. */
    public static void run(long ms) {
        long end = now() + ms;
        do {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException("interrupted");
            }
        } while (now() < end);
        step();
    }

    /** Runs the main looper until cond holds or timeoutMs passes; returns whether it holds. */
    public static boolean runUntil(BooleanSupplier cond, long timeoutMs) {
        for (long end = now() + timeoutMs; !cond.getAsBoolean(); run(10)) {
            if (now() >= end) return false;
        }
        return true;
    }

    /** One step: advance the main looper's clock by the real time elapsed, run what is due, follow. */
    public static void step() {
        long elapsed = Math.max(0, now() - lastReal);
        lastReal += elapsed;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        deliverSticky();
        follow();
    }

    private static long now() {
        return System.nanoTime() / 1_000_000;
    }

    // ---- the user's touches ----

    /** The view with this id name on screen (in the open dialog if there is one), preferring a shown one. */
    public static View view(String idName) {
        if (idName == null) throw new Refused("which view? (its id name)");
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) id = app().getResources().getIdentifier(idName, "id", "android");
        if (id == 0) throw new Refused("no id named " + idName);
        View found = null;
        for (View root : roots()) {
            for (View v : all(root)) {
                if (v.getId() != id) continue;
                if (v.isShown()) return v;
                if (found == null) found = v;
            }
        }
        if (found == null) throw new Refused(idName + " is not on this screen");
        return found;
    }

    private static List<View> roots() {
        List<View> r = new ArrayList<>();
        Dialog d = dialog(); // an open dialog takes the touches
        if (d != null) r.add(d.getWindow().getDecorView());
        else if (current() != null) r.add(current().getWindow().getDecorView());
        return r;
    }

    private static List<View> all(View root) {
        List<View> l = new ArrayList<>();
        l.add(root);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) l.get(i);
                for (int k = 0; k < g.getChildCount(); k++) l.add(g.getChildAt(k));
            }
        }
        return l;
    }

    /** The text of the view with this id name. */
    public static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public static void tap(String idName) {
        tap(view(idName));
    }

    /** A tap: performClick on a shown, enabled view with a click listener, else a touch at its centre. */
    public static void tap(View v) {
        // A shown, enabled view with a click listener gets performClick and no touch events at
        // all. On a phone a finger sends touches that the view's touch listeners, its pressed
        // state and any parent that intercepts touches all see. Only views that don't qualify here
        // get a touch at their centre.
        if (v.hasOnClickListeners() && v.isEnabled() && v.isShown() && v.getWidth() > 0) {
            v.performClick();
            run(50);
        } else {
            touch(v, 50);
            run(ViewConfiguration.getDoubleTapTimeout() + 50); // a single tap is confirmed after this
        }
    }

    public static void doubleTap(String idName) {
        View v = view(idName);
        touch(v, 30);
        run(80);
        touch(v, 30);
        run(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    public static void longPress(String idName) {
        touch(view(idName), ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** A finger down at the view's centre, held holdMs (the looper running), then lifted. */
    public static void touch(View v, long holdMs) {
        if (!v.isShown()) throw new Refused(idName(v) + " is not shown");
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        run(holdMs);
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps (or long-presses) item n of a list on screen (the list with this id, or the first shown). */
    @SuppressWarnings("rawtypes")
    public static void pick(int n, String listId, boolean longPress) {
        AdapterView list = null;
        if (listId != null) list = (AdapterView) view(listId);
        else for (View r : roots()) for (View v : all(r)) if (list == null && v instanceof AdapterView && v.isShown()) list = (AdapterView) v;
        if (list == null) throw new Refused("no list on screen");
        if (n < 0 || n >= list.getCount()) throw new Refused("the list has " + list.getCount() + " items");
        if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
            list.setSelection(n);
            run(100);
        }
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        long id = list.getItemIdAtPosition(n);
        // Taps, and long-presses on a list with a long-click listener, call the list directly and
        // send no touch events, unlike a finger on a phone. Only a long-press on a list with no
        // such listener goes through touch().
        if (!longPress) {
            list.performItemClick(row, n, id);
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
        } else if (row != null) {
            touch(row, ViewConfiguration.getLongPressTimeout() + 200);
        }
    }

    /** Types into a field: focus it and replace its text. */
    public static void type(String idName, String text) {
        View v = view(idName);
        // The whole text is set in one change. On a phone the keyboard sends text through the
        // input method a little at a time, so a text watcher sees several changes there and a
        // single one here.
        v.requestFocus();
        ((TextView) v).setText(text);
    }

    /** Drags a seek bar to value as a user does: start tracking, progress from the user, stop. */
    public static void seek(String idName, int value) {
        SeekBar sb = (SeekBar) view(idName);
        SeekBar.OnSeekBarChangeListener l = ((ShadowSeekBar) Shadow.extract(sb))
                .getOnSeekBarChangeListener();
        if (l != null) l.onStartTrackingTouch(sb);
        // The bar gets one progress change from the user, straight to value. A drag on a phone
        // usually reports several changes on the way.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, sb, "setProgressInternal",
                ClassParameter.from(int.class, value),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        run(50);
        if (l != null) l.onStopTrackingTouch(sb);
    }

    /** Swipes the pager (the one with this id, or the first shown) to page n. */
    public static void page(int n, String pagerId) {
        View pager = null;
        if (pagerId != null) pager = view(pagerId);
        else for (View r : roots()) for (View v : all(r)) if (pager == null && v.isShown() && v.getClass().getName().endsWith("ViewPager")) pager = v;
        if (pager == null) throw new Refused("no pager on screen");
        // setCurrentItem scrolls the pager without touch events. On a phone a swipe is a drag that
        // the pager and its parents receive as touches.
        ReflectionHelpers.callInstanceMethod(pager, "setCurrentItem",
                ClassParameter.from(int.class, n),
                ClassParameter.from(boolean.class, true));
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        boolean mine = d != null && (d.getOwnerActivity() == null || d.getOwnerActivity() == current());
        return mine && d.isShowing() ? d : null;
    }

    /** Presses the open dialog's positive (or negative) button. */
    public static void answer(boolean positive) {
        Dialog d = dialog();
        if (!(d instanceof AlertDialog)) throw new Refused("no dialog with buttons on screen");
        ((AlertDialog) d).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The permission request the app made and the user has not answered yet, or null. */
    public static ShadowActivity.PermissionsRequest permissionAsked() {
        if (current() == null) return null;
        ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
        return r == permissionSeen ? null : r;
    }

    /** Answers the pending permission request: grants (or not) and calls onRequestPermissionsResult. */
    public static void permission(boolean allow) {
        ShadowActivity.PermissionsRequest r = permissionAsked();
        if (r == null) throw new Refused("the app asked for no permission");
        permissionSeen = r;
        int[] results = new int[r.requestedPermissions.length];
        if (allow) shadowOf(app()).grantPermissions(r.requestedPermissions);
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result goes straight to the activity, which stays resumed throughout. On a phone the
        // system's permission screen pauses the activity first, and the result arrives before the
        // activity resumes.
        current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Turns the phone: landscape or portrait. */
    public static void rotate(boolean land) {
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        if (top() != null) reconfigure(top());
        follow();
    }

    /** The back key: closes an open dialog, else the activity's back handling. */
    @SuppressWarnings("deprecation")
    public static void back() {
        Dialog d = dialog();
        // onBackPressed is called directly rather than through a key event, unlike a phone's back
        // key. Key listeners, onKeyDown and onKeyUp are never reached here.
        if (d != null) d.onBackPressed();
        else if (current() != null) current().onBackPressed();
        follow();
    }

    // ---- what the screen shows ----

    /** Activity, back stack, visible texts and views, new toast, dialog, pending permission. */
    public static String screen() {
        StringBuilder s = new StringBuilder();
        Activity a = current();
        if (a == null) return "(no activity)";
        s.append("== ").append(a.getClass().getSimpleName());
        if (stack.size() > 1) {
            s.append("   (back stack:");
            for (Activity b : activities()) s.append(' ').append(b.getClass().getSimpleName());
            s.append(')');
        }
        s.append(app().getResources().getConfiguration().orientation == 2 ? " [land]" : "").append('\n');
        describe(a.getWindow().getDecorView(), s, "");
        if (ShadowToast.shownToastCount() != toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            s.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        Dialog d = dialog();
        if (d != null) describe(d.getWindow().getDecorView(), s, "dialog ");
        ShadowActivity.PermissionsRequest p = permissionAsked();
        if (p != null) s.append("asks permission: ").append(String.join(", ", p.requestedPermissions)).append(" (allow/deny)\n");
        for (String o : outside) s.append("opened outside the app: ").append(o).append('\n');
        outside.clear();
        return s.toString().trim();
    }

    private static void describe(View root, StringBuilder s, String prefix) {
        List<String> texts = new ArrayList<>(), views = new ArrayList<>();
        walk(root, texts, views, s, prefix);
        if (!texts.isEmpty()) s.append(prefix).append("texts: ").append(String.join(" | ", texts)).append('\n');
        if (!views.isEmpty()) s.append(prefix).append("views: ").append(String.join(" ", views)).append('\n');
    }

    @SuppressWarnings("rawtypes")
    private static void walk(View v, List<String> texts, List<String> views, StringBuilder s, String prefix) {
        // what the eye sees: not hidden, not transparent, not off screen or clipped away
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f || !v.getGlobalVisibleRect(new Rect())) return;
        String name = idName(v);
        String off = v.isEnabled() ? "" : "(off)";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().replaceAll("\\s+", " ").trim();
            if (v instanceof CompoundButton) off += ((CompoundButton) v).isChecked() ? "[x]" : "[ ]";
            if (!text.isEmpty() || v instanceof EditText) {
                texts.add((name != null ? name + off + "=" : off) + "\"" + text + "\"");
            } else if (name != null) {
                views.add(name + off);
            }
        } else if (name != null && !name.startsWith("android:") && !name.equals("action_bar_root") && !name.equals("content")) {
            if (v instanceof ProgressBar) off += "=" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
            views.add(name + off);
        }
        if (v instanceof AdapterView) {
            AdapterView list = (AdapterView) v;
            s.append(prefix).append("list ").append(name).append(": ").append(list.getCount()).append(" items\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> t = new ArrayList<>(), w = new ArrayList<>();
                walk(list.getChildAt(i), t, w, s, prefix + "  ");
                s.append(prefix).append("  [").append(list.getFirstVisiblePosition() + i).append("] ")
                        .append(String.join(" | ", t)).append(w.isEmpty() ? "" : "  " + String.join(" ", w)).append('\n');
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), texts, views, s, prefix);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) return null;
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            String n = v.getResources().getResourceEntryName(v.getId());
            return pkg.equals("android") ? "android:" + n : n;
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws the screen (and an open dialog over it) into a PNG file; returns its path. */
    public static String png(String path) {
        View decor = current().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        decor.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File f = new File(path).getAbsoluteFile();
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f.getPath();
    }

    /**
     * The phone's clock: SystemClock.sleep on a background thread blocks it in real time, as on a
     * phone (Robolectric's paused clock would return at once and push the main looper's clock
     * ahead). On the main thread it keeps Robolectric's behaviour (the clock advances).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class Clock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            long end = System.nanoTime() + ms * 1_000_000L;
            boolean interrupted = false;
            for (long left; (left = end - System.nanoTime()) > 0; ) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
        }

        @Resetter
        public static void reset() {
            ShadowPausedSystemClock.reset();
        }
    }
}
