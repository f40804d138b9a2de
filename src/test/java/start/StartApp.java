/*
 * Walks the app's screens one after another inside a single JUnit method. start() reads the user's
 * taps and sets the app's and SDKs' static server addresses before the lazily built Application is
 * first asked for. Each pass of its loop builds the next activity and moves the previous one
 * through pause and stop. settle() then waits for the next intent, show() records the screen, and
 * tap() plays the user's taps on a screen that started nothing by itself. screenOf() decides
 * whether an intent belongs to the app. The run ends on a screen that starts nothing, or after
 * MAX_SCREENS screens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvero.android.ads.net.AdFetcher;
import com.mitenia.saranyuplayer.SmartUrlTask;
import com.solnoto.chillx.config.DrmConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.AdServer;
import localserver.AppBackend;
import localserver.DrmLicenceServer;
import localserver.LocalServer;
import localserver.SmartUrlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: runs the app as Android would, with Robolectric as its host. It starts the server
 * stand-ins on 127.0.0.1 and points the app at them, has the Application made from the manifest,
 * starts the manifest's launcher activity and then each activity that the app itself starts, in
 * turn. For each screen it prints the activity's name and the texts its views show, in order,
 * and saves a PNG of it as target/screens/NN-ActivityName.png. It taps only what the user gives
 * in {@code -Dstart.taps}. Not a test (Surefire's default
 * names leave it out); run it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** At most this many screens are followed. */
    private static final int MAX_SCREENS = 8;
    /** A screen is given at most this many steps to start the next one (or to load what it shows). */
    private static final int STEPS = 40;
    /** Each step lets the app's own threads work this long, then runs the main looper this far on. */
    private static final long STEP_REAL_MS = 100;
    /**
     * One step is 100 ms of real time followed by 250 ms of looper time. With STEPS at 40, a
     * screen gets about 4 s of real time and 10 s of looper time before settle() gives up.
     */
    private static final Duration STEP_LOOPER = Duration.ofMillis(250);

    private final File screens = new File("target/screens");

    /**
     * The user's part, given on the command line as {@code -Dstart.taps=Screen:viewId,viewId;Screen:...}:
     * on a screen that waits, these views are tapped in turn, as a user would. Without it nothing is
     * tapped.
     */
    private final Map<String, List<String>> taps = new HashMap<String, List<String>>();

    /**
     * It is a test only so that the Robolectric runner hosts it. It asserts nothing and fails only
     * by throwing.
     */
    @Test
    public void start() throws Exception {
        // For example, -Dstart.taps=Login:phone,next;Home:menu gives Login the taps phone then
        // next, and gives Home menu. An entry without exactly one colon is skipped, so the empty
        // default gives no taps, and a repeated screen name keeps its last entry.
        for (String screenTaps : System.getProperty("start.taps", "").split(";")) {
            String[] parts = screenTaps.split(":");
            if (parts.length == 2) {
                taps.put(parts[0].trim(), Arrays.asList(parts[1].trim().split("\\s*,\\s*")));
            }
        }
        LocalServer server = LocalServer.start();
        AppBackend.install(server);
        AppBackend.pointApp(server.baseUrl());
        AdServer.install(server);
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        SmartUrlService.install(server);
        SmartUrlTask.baseUrl = SmartUrlService.baseUrl(server);
        DrmLicenceServer.install(server);
        DrmConfig.licenseUrl = server.baseUrl() + DrmLicenceServer.LICENCE_PATH;
        DrmConfig.licenseKey = DrmLicenceServer.siteSetting("key");
        DrmConfig.providerName = DrmLicenceServer.siteSetting("provider");
        System.out.println("Server stand-ins at " + server.baseUrl());

        // The Application is made from the manifest here, after the app was pointed at the server.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName());
        shadowOf(Looper.getMainLooper()).idle();

        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // The package set here limits resolution to the app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> screen = screenOf(app, intent);
        if (screen == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        ActivityController<? extends Activity> shown = null;
        for (int n = 1; screen != null && n <= MAX_SCREENS; n++) {
            // The same intent object carries every screen. The first screen gets the launcher
            // intent, and each later screen gets the intent the previous screen started, with its
            // class set here.
            intent.setClassName(app, screen.getName());
            ActivityController<? extends Activity> previous = shown;
            // The previous activity is paused before the next one is set up and stopped after it,
            // as Android does when one activity covers another. It is destroyed only if it called
            // finish(), so a screen the user could return to stays alive.
            if (previous != null) {
                previous.pause();
            }
            shown = Robolectric.buildActivity(screen, intent).setup();
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            intent = settle(app);
            // The screen is recorded after settle(), so views filled by background work show in
            // the text and in the PNG.
            show(n, shown.get());
            // remove() makes each screen's taps apply once, even if that screen comes back later
            // in the run.
            List<String> userTaps = taps.remove(screen.getSimpleName());
            // Taps go only to a screen that started nothing by itself; a screen that moves on
            // alone is never tapped.
            if (intent == null && userTaps != null) {
                tap(shown.get(), userTaps);
                intent = settle(app);
            }
            // settle() returns only intents that resolve to an app activity, so screen becomes
            // null only when nothing was started.
            screen = intent == null ? null : screenOf(app, intent);
        }
        server.stop();
        System.out.println(intent == null ? "Nothing more was started." : "Stopped after " + MAX_SCREENS + " screens.");
    }

    /**
     * Runs the app in bounded steps until it starts one of its own activities (whose intent is
     * returned) or the steps are used up (null). Activities of other apps are named and passed by.
     */
    private Intent settle(Application app) throws InterruptedException {
        // Each step drains every intent started so far. Intents for other apps are logged and
        // dropped, and the first intent for the app ends the wait at once. Any intents started
        // after it stay queued for the next settle().
        for (int i = 0; i < STEPS; i++) {
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (screenOf(app, started) != null) {
                    return started;
                }
                System.out.println("  (starts " + started + ", which no activity of the app answers)");
            }
            // The real sleep lets threads started by the app run. idleFor then advances the paused
            // main looper's clock and runs what they posted and whatever falls due within 250 ms.
            Thread.sleep(STEP_REAL_MS);
            shadowOf(Looper.getMainLooper()).idleFor(STEP_LOOPER);
        }
        return null;
    }

    /** The app's activity that answers the intent, through the manifest, or null. */
    private static Class<? extends Activity> screenOf(Application app, Intent intent) {
        // An explicit component's class name is used as it stands, with no package check. An
        // implicit intent is resolved through the manifest and kept only if it lands in this app's
        // package.
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                name = info.activityInfo.name;
            }
        }
        try {
            return name == null ? null : Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest's " + name + " is not in the build", e);
        }
    }

    /** Taps the named views of the screen in turn, letting the app work after each. */
    private void tap(Activity activity, List<String> viewIds) throws InterruptedException {
        for (String viewId : viewIds) {
            // Ids are looked up by resource name: "next" means R.id.next of the app's package. A 0
            // means there is no such id, and a view missing from the current layout also ends the
            // run with an exception.
            int id = activity.getResources().getIdentifier(viewId, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view == null) {
                throw new IllegalStateException(activity.getClass().getSimpleName() + " shows no view " + viewId);
            }
            System.out.println("  (the user taps " + viewId + ")");
            // performClick runs the view's click listener on this thread. The sleep and idle that
            // follow are one settle() step, letting the work it started go on.
            view.performClick();
            Thread.sleep(STEP_REAL_MS);
            shadowOf(Looper.getMainLooper()).idleFor(STEP_LOOPER);
        }
    }

    /** Lays the screen out at the display's size, prints what it shows and saves it as a PNG. */
    private void show(int n, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The screen is measured and laid out at the display size given by the qualifiers: 360x640
        // dp at xhdpi, which is 720x1280 px. This gives the PNG and the visibility checks final
        // positions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

        String name = activity.getClass().getSimpleName();
        System.out.println(String.format("%02d %s%s", n, activity.getClass().getName(),
                activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<String>();
        texts(decor, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }

        // Under NATIVE graphics mode, draw() paints the real rendering of the decor tree. The
        // quality value 100 has no effect on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", n, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file.getPath());
    }

    /** The texts, hints and content descriptions of the shown views on the screen, in tree order. */
    private static void texts(View view, List<String> out) {
        // Because && binds tighter than ||, a view is skipped if it is not VISIBLE, or if it has
        // no on-screen area and is not a ViewGroup. Groups with no visible area are still walked,
        // so their visible children are still found.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())
                && !(view instanceof ViewGroup)) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint, and the hint is printed in parentheses only for an empty field;
            // an empty search field shows as (Search). A content description is added in brackets
            // besides.
            if (text.getText().length() > 0) {
                out.add("\"" + text.getText() + "\"");
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.add("(" + text.getHint() + ")");
            }
        }
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
