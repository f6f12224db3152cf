package com.symerex.client.connect.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.symerex.client.rest.MobiRestSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app inside Robolectric the way Android would: the Application from the manifest, then the launcher
 * Activity (LEANBACK_LAUNCHER with --tv, a television from the start, {@link OnTv}; --firetv: the same with Fire TV's
 * system feature from the start; --tablet: the launcher on a 600dp smallest width, {@link OnTablet}), against the backend stand-in
 * from stubs/server, to which the app's base-URL setting (the rest_base_url preference) points. After the start and after each step it prints the screen
 * (visible texts with their view ids, the focused view) and writes target/screens/NN.png. A screen that another starts
 * comes over it in Android's order (the one under pauses, the new one resumes, then the one under stops); when the top
 * screen finishes, the one under it restarts and resumes.
 *
 * Steps: click:TEXT, click:@id/NAME, tap:@id/NAME (a finger's tap at its centre), type:@id/NAME=TEXT, link:URI (a link from outside the app: to the exported screen whose manifest filter takes it, else to the screen on top), key:KEYCODE_NAME (e.g. key:DPAD_DOWN), back (the BACK key), wait:MILLIS,
 * allow / deny (answer the app's pending permission prompt), drawer (the user swipes the side menu open). The user has allowed location before the start unless
 * --ask-location is given: then the login sequence's location prompt waits for allow or deny.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.DeviceGeocoder.class, playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
public class StartApp {
    static List<String> steps = new ArrayList<>();
    static boolean tv;
    static boolean tablet;
    static boolean fireTv;
    static boolean askLocation;
    private Activity current;
    private ActivityController<? extends Activity> currentController;
    /** The screens under the current one, the nearest first. */
    private final java.util.Deque<ActivityController<? extends Activity>> under = new java.util.ArrayDeque<>();
    private int shot;

    public static void main(String[] args) {
        for (String a : args) arg(a);
        if (System.getProperty("start.args") != null) for (String a : System.getProperty("start.args").trim().split("\\s+")) arg(a);
        Class<?> session = tv ? OnTv.class : tablet ? OnTablet.class : StartApp.class;
        String name = applicationName();
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("== the manifest's Application " + name + " is not in the build yet: a plain Application stands in");
            session = WithoutAppClass.class;
        }
        Result r = JUnitCore.runClasses(session);
        r.getFailures().forEach(f -> {
            System.out.println("FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** A device option (--tv, --tablet, --firetv, --ask-location) or a step. */
    private static void arg(String a) {
        if (a.equals("--tv")) tv = true;
        else if (a.equals("--tablet")) tablet = true;
        else if (a.equals("--firetv")) tv = fireTv = true;
        else if (a.equals("--ask-location")) askLocation = true;
        else if (!a.isEmpty()) steps.add(a);
    }

    private static String applicationName() {
        try {
            String m = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
            java.util.regex.Matcher a = java.util.regex.Pattern.compile("<application[^>]*android:name=\"([\\w.]+)\"").matcher(m);
            return a.find() ? a.group(1) : Application.class.getName();
        } catch (java.io.IOException e) {
            return Application.class.getName();
        }
    }

    /**
     * The same session on a TV (--tv, --firetv) and on a tablet (--tablet): the device's qualifiers hold from the start, as
     * a device has them when its Application starts (the app reads its device type once, then).
     */
    @Config(qualifiers = "television")
    public static class OnTv extends StartApp {
    }

    @Config(qualifiers = "sw600dp")
    public static class OnTablet extends StartApp {
    }

    /** The same session while the manifest's Application class is not compiled yet. */
    @Config(application = Application.class)
    public static class WithoutAppClass extends StartApp {
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.args") != null && steps.isEmpty()) {
            for (String a : System.getProperty("start.args").trim().split("\\s+")) arg(a);
        }
        String base = StubServer.start();
        // The Application is created lazily (first getApplication()), so the base-URL setting is written before its
        // onCreate: the app's graph reads (and keeps) the REST settings there.
        writeBaseUrlBeforeStart(base);
        if (fireTv) fireTv();
        Application app = RuntimeEnvironment.getApplication();
        // The app's base-URL setting points at the stand-in before the first screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MobiRestSettings.BASE_URL_PREFERENCE, base).commit();
        online(app);
        if (!askLocation) shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        located(app);
        if (tv) bindAppsService(app);
        System.out.println("== backend stand-in: " + base);
        System.out.println("== application: " + app.getClass().getName() + (fireTv ? " (Fire TV)" : tv ? " (television)" : tablet ? " (tablet)" : " (phone)"));
        idle(0);
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            System.out.println("== no " + (tv ? "LEANBACK_LAUNCHER" : "LAUNCHER")
                    + " activity in the manifest yet: the app started as far as its Application");
            return;
        }
        launch.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        try {
            Class.forName(found.get(0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            System.out.println("== the launcher " + found.get(0).activityInfo.name
                    + " is not in the build yet: the app started as far as its Application");
            return;
        }
        start(launch);
        for (String step : steps) {
            System.out.println("== step: " + step);
            step(step);
            idle(0);
            followStartedActivity();
            printScreen();
        }
    }

    /**
     * Writes the default shared preferences file that the app's first start reads, holding the rest_base_url
     * setting (Robolectric keeps an app's data under its temp folder as PACKAGE-dataDir).
     */
    public static void writeBaseUrlBeforeStart(String base) throws java.io.IOException {
        String pkg = manifestPackage();
        java.nio.file.Path dir = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(pkg + "-dataDir/shared_prefs");
        java.nio.file.Files.createDirectories(dir);
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\""
                + MobiRestSettings.BASE_URL_PREFERENCE + "\">" + base + "</string>\n</map>\n";
        java.nio.file.Files.write(dir.resolve(pkg + "_preferences.xml"), xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The device is online: Robolectric's active network is connected but not marked as reaching the internet, which
     * the start-up network check (NetworkManager.hasInternetAccess: INTERNET and VALIDATED) waits for.
     */
    public static void online(Application app) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // the same network as the connection's info gives it (Robolectric's default is a 2G one, which the playback's network check refuses)
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED));
        androidId(app);
    }

    /**
     * The device has a location fix, as a phone with location services on has (Robolectric's location manager has
     * none, and its geocoder finds no address): the last known fix of every provider, whose address
     * ({@link DeviceGeocoder}) is in the stand-in account's home zip code.
     */
    public static void located(Application app) {
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(DeviceGeocoder.LATITUDE);
            fix.setLongitude(DeviceGeocoder.LONGITUDE);
            fix.setAccuracy(50f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }

    /** The device's geocoder: the fix of {@link #located} is in the stand-in account's home zip code (account.json). */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class DeviceGeocoder {
        static final double LATITUDE = 40.7506, LONGITUDE = -73.9972;

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address a = new android.location.Address(java.util.Locale.US);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            a.setPostalCode("10001");
            a.setCountryCode("US");
            return List.of(a);
        }
    }

    /** The device's Android id (Settings.Secure.ANDROID_ID, which every real device has and Robolectric leaves unset): the app registers by it and asks for the remote-logging config by it. */
    public static void androidId(Application app) {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a17c0de0badcafe");
    }

    /** The TV apps row's service (LaunchItemsManager) bound as the system binds it: Robolectric hands a binder on only when given one. */
    public static void bindAppsService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager.class),
                Robolectric.setupService(com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager.class).onBind(null));
    }

    /**
     * The device declares Fire TV's system feature from its start, as a Fire TV does (the app reads its device type
     * once, while its Application starts): Robolectric's list of the device's features, before the Application is made.
     */
    @SuppressWarnings("unchecked")
    public static void fireTv() throws ReflectiveOperationException {
        java.lang.reflect.Field features = org.robolectric.shadows.ShadowPackageManager.class.getDeclaredField("systemFeatureList");
        features.setAccessible(true);
        ((java.util.Map<String, Boolean>) features.get(null)).put("amazon.hardware.fire_tv", true);
    }

    private static String manifestPackage() throws java.io.IOException {
        String m = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
        java.util.regex.Matcher p = java.util.regex.Pattern.compile("<manifest[^>]*package=\"([\\w.]+)\"").matcher(m);
        return p.find() ? p.group(1) : "com.symerex.client.connect.mobile";
    }

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = currentController;
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        if (c.get().isFinishing()) {
            // Android resumes no activity that finished in its onCreate: it is destroyed, and the screen under it resumes
            c.destroy();
            System.out.println("== activity: " + cls.getName() + " (finished in its onCreate)");
            if (below == null) return;
            below.resume();
            System.out.println("== back to activity: " + current.getClass().getName());
            idle(0);
            followStartedActivity();
            printScreen();
            return;
        }
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (below != null && below.get().isFinishing()) below.stop().destroy();
        else if (below != null) under.push(below.stop());
        current = c.get();
        currentController = c;
        System.out.println("== activity: " + cls.getName());
        idle(0);
        followStartedActivity();
        printScreen();
    }

    private void followStartedActivity() throws Exception {
        for (int i = 0; i < 5 && current != null; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // A deep link (an implicit intent, e.g. the force upgrade) goes to the activity whose filter takes it.
                ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                if (to != null) next.setClassName(to.activityInfo.packageName, to.activityInfo.name);
            }
            if (next != null && next.getComponent() != null) start(next);
            else if (current.isFinishing() && !under.isEmpty()) back();
            else return;
        }
    }

    /** The finished top screen goes: the one under it restarts and resumes, then the finished one stops and is destroyed. */
    private void back() {
        ActivityController<? extends Activity> top = currentController;
        top.pause();
        currentController = under.pop();
        current = currentController.get();
        currentController.restart().resume();
        top.stop().destroy();
        System.out.println("== back to activity: " + current.getClass().getName());
        idle(0);
    }

    /** The dialog showing over the screen, if any (the app's alerts). */
    private static android.app.Dialog shownDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void step(String step) {
        View root = root();
        if (step.equals("back")) {
            // the BACK key, as a device sends it to the window on top: a showing dialog's, else the screen's
            android.view.Window.Callback top = shownDialog() != null ? shownDialog() : current;
            shadowOf(current).setCurrentFocus(root.findFocus());
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("allow") || step.equals("deny")) {
            answerPermissionPrompt(current, step.equals("allow"));
        } else if (step.startsWith("wait:")) {
            idle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4).replace("KEYCODE_", ""));
            View focus = root.findFocus();
            if (focus != null && focus.isInTouchMode()) focus.requestFocusFromTouch();
            // Robolectric answers Activity.getCurrentFocus from its own record: the window's focus is handed to it.
            shadowOf(current).setCurrentFocus(root.findFocus());
            boolean taken = current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            if (!taken) moveFocus(root, code);
            shadowOf(current).setCurrentFocus(root.findFocus());
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.startsWith("click:")) {
            String what = step.substring(6).replace("%20", " ");   // %20: a space in the text (the steps are split at spaces)
            String[] nth = what.startsWith("@id/") ? what.split("#(?=\\d+$)") : new String[] {what};   // click:@id/NAME#N: the Nth view with that id (a list's rows repeat theirs)
            what = nth[0];
            int passed = nth.length > 1 ? Integer.parseInt(nth[1]) - 1 : 0;
            skip = passed;
            View v = find(root, what, true);   // on screen first (a pager keeps its other pages laid out beside the shown one)
            skip = passed;
            if (v == null) v = find(root, what, false);
            skip = 0;
            if (v == null) System.out.println("!! nothing to click: " + step.substring(6));
            else if (v.getParent() instanceof android.widget.AdapterView) {
                // a list's row: the list takes the tap (its item click)
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                // The text's view or the nearest enclosing view that takes the click (a tab's text sits in its tab view).
                for (View c = v; c != null && !c.performClick(); c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                }
            }
        } else if (step.startsWith("tap:")) {
            // a finger's tap at the view's centre, through the window, then past the double-tap wait (a single tap is confirmed after it)
            View v = find(root, step.substring(4));
            int[] at = new int[2];
            if (v == null) System.out.println("!! nothing to tap: " + step.substring(4));
            else {
                v.getLocationInWindow(at);
                long now = android.os.SystemClock.uptimeMillis();
                android.view.Window.Callback top = shownDialog() != null ? shownDialog() : current;   // the window on top takes the touch, as the back step's key
                top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                idle(android.view.ViewConfiguration.getDoubleTapTimeout());
            }
        } else if (step.equals("drawer")) {
            // the edge swipe that opens a DrawerLayout's start drawer (the phone's side menu)
            View d = root.findViewById(com.symerex.client.connect.mobile.R.id.drawer_layout);
            if (d instanceof androidx.drawerlayout.widget.DrawerLayout) ((androidx.drawerlayout.widget.DrawerLayout) d).openDrawer(android.view.Gravity.START, false);
            else System.out.println("!! no side menu");
        } else if (step.startsWith("link:")) {
            // a link from outside the app goes to the exported screen whose manifest filter takes it (a new one on top), or to the
            // screen on top where it is that screen (as Android hands a link to a running singleTask activity) or where no exported filter takes it
            Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step.substring(5))).setPackage(current.getPackageName());
            ResolveInfo to = current.getPackageManager().queryIntentActivities(link, 0).stream().filter(r -> r.activityInfo.exported).findFirst().orElse(null);
            if (to == null || to.activityInfo.name.equals(current.getClass().getName())) currentController.pause().newIntent(link).resume();
            else current.startActivity(link.setClassName(to.activityInfo.packageName, to.activityInfo.name));
        } else if (step.startsWith("type:")) {
            String[] p = step.substring(5).split("=", 2);
            View v = find(root, p[0]);
            if (v instanceof TextView) ((TextView) v).setText(p.length > 1 ? p[1] : "");
            else System.out.println("!! no field: " + p[0]);
        } else {
            System.out.println("!! unknown step: " + step);
        }
    }

    /**
     * A key press as Android's input pipeline delivers it: a key leaves touch mode first (ViewRootImpl does so before
     * dispatching it; Robolectric's window starts in touch mode, where a view that is not focusable in touch mode, e.g.
     * a TV screen's button, cannot take focus), then goes down and up.
     */
    public static void pressKey(Activity activity, int code) {
        View focus = activity.getWindow().getDecorView().findFocus();
        if (focus != null && focus.isInTouchMode()) focus.requestFocusFromTouch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * A D-pad key that no view took moves the focus, as the window's view root does on a device (Robolectric's
     * Activity.dispatchKeyEvent stops before that stage): to the next focusable view in its direction, or, with
     * nothing focused, to the window's default focus.
     */
    private static void moveFocus(View root, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        leaveTouchMode(root);
        View focused = root.findFocus();
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    /** A key press takes the window out of touch mode (ViewRootImpl.ensureTouchMode, hidden API), as on a device. */
    private static void leaveTouchMode(View root) {
        if (!root.isInTouchMode()) return;
        try {
            Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(root);
            java.lang.reflect.Method ensure = viewRoot.getClass().getDeclaredMethod("ensureTouchMode", boolean.class);
            ensure.setAccessible(true);
            ensure.invoke(viewRoot, false);
        } catch (ReflectiveOperationException e) {
            System.out.println("!! cannot leave touch mode: " + e);
        }
    }

    /** The user answers the activity's last permission prompt (Robolectric records it; nothing answers on its own). */
    public static void answerPermissionPrompt(Activity activity, boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        if (r == null) {
            System.out.println("!! no permission prompt");
            return;
        }
        if (allow) shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Matches that find passes over before the one it returns (click:@id/NAME#N). */
    private int skip;

    private View find(View v, String what) {
        return find(v, what, false);
    }

    private View find(View v, String what, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if ((what.startsWith("@id/") ? what.substring(4).equals(idName(v))
                : v instanceof TextView && what.contentEquals(((TextView) v).getText())) && skip-- <= 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what, onScreen);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }

    /** The window the user sees: a dialog the current activity shows over itself, else the activity's. */
    private View root() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.content.Context c = d == null ? null : d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return d != null && d.isShowing() && c == current ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private android.widget.Toast shownToast;

    private void printScreen() throws Exception {
        View root = root();
        System.out.println("-- screen: " + current.getClass().getSimpleName() + (root == current.getWindow().getDecorView() ? "" : " (dialog)"));
        print(root, "  ");
        View focus = root.findFocus();
        System.out.println("-- focused: " + (focus == null ? "none" : focus.getClass().getSimpleName() + " " + idName(focus)));
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();   // a toast shown since the last step
        if (toast != null && toast != shownToast) System.out.println("-- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shownToast = toast;
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture: " + png.getPath());
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = idName(v);
            System.out.println(indent + (v instanceof EditText ? "[field] " : "") + (id == null ? "" : "@id/" + id + " ")
                    + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    static void idle(long millis) {
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        else shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /**
     * The app's start-up sequence and its REST calls run on worker threads (real time) and post their results to the
     * main looper: the main looper is run until nothing new has arrived for QUIET_MS, at most SETTLE_MS (the
     * start.settle property, in milliseconds).
     */
    private static void settle() {
        final long quietMs = 2000;
        long end = System.currentTimeMillis() + Long.getLong("start.settle", 30000L);
        long quietSince = System.currentTimeMillis();
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
