package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUIModeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the device's launcher and activity manager under Robolectric: starts the
 * manifest's launcher activity, starts each activity the app asks for, and runs the main looper
 * while the app's background threads work. Reads back the texts the screen shows.
 */
public class Host {

    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** What Android's runtime gives every process before the app starts: a default handler for
     *  uncaught exceptions (it logs the crash; the app chains its own handler to it). */
    public static void prepare() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
            });
        }
    }

    /** The device's UI mode service reports a television (the TV branch); call it before the
     *  Application is created (the test class runs with a lazy Application). */
    public static void televisionMode() throws Exception {
        Field mode = ShadowUIModeManager.class.getDeclaredField("sharedCurrentModeType");
        mode.setAccessible(true);
        mode.setInt(null, Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** The device has no network. */
    public static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @SuppressWarnings("unchecked")
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every Android device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The system installs the manifest's content providers when the process starts (Firebase
        // initialises itself from one); Robolectric leaves that to the test.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (className == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[host] no activity for " + intent);
                return null;
            }
            className = info.activityInfo.name;
        }
        System.out.println("[host] start " + intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Activity covered = front();
        pause(covered);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        states.put(controller.get(), RESUMED);
        stop(covered);
        return controller.get();
    }

    private static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
    private final Map<Activity, Integer> states = new HashMap<>();

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    private void pause(Activity activity) {
        if (activity != null && states.get(activity) == RESUMED) {
            controller(activity).pause();
            states.put(activity, PAUSED);
        }
    }

    private void stop(Activity activity) {
        pause(activity);
        if (activity != null && states.get(activity) == PAUSED) {
            controller(activity).stop();
            states.put(activity, STOPPED);
        }
    }

    private void resume(Activity activity) {
        if (activity != null && states.get(activity) == STOPPED) {
            controller(activity).restart();
            states.put(activity, PAUSED);
        }
        if (activity != null && states.get(activity) == PAUSED) {
            controller(activity).resume();
            states.put(activity, RESUMED);
        }
    }

    /** As the activity manager does: finished activities are stopped and destroyed, and the one
     *  they uncover comes back to the front. */
    private void settle() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                stop(activity);
                controller.destroy();
            }
        }
        resume(front());
    }

    /** Runs the main looper for about the given time, starting the activities the app asks for. */
    public void run(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock goes on
        }
    }

    /** The user leaves the app (home button): the front activity is paused and stopped. */
    public void background() {
        stop(front());
    }

    /** The user comes back to the app: the front activity is started and resumed again. */
    public void foreground() {
        resume(front());
    }

    /** The remote's BACK key, pressed and released on the front activity. */
    public void back() {
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Signs in on the login screen in front, as a user would. */
    public void signIn(String user, String password) {
        type("login_edit_username", user);
        type("login_edit_passwd", password);
        click("login_btn_signin");
    }

    /** Types into the front activity's text field with the given id name. */
    public void type(String idName, String text) {
        Activity activity = front();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the front activity's view with the given id name. */
    public void click(String idName) {
        Activity activity = front();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
    }

    /** Clicks the shown text's nearest clickable view (a card, a button), as a user would. */
    public void clickText(String text) {
        View view = findText(front().getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (true) or the time is up (false). */
    public boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(50);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A fragment of the given class anywhere in the front activity's fragment tree, or null. */
    public <T> T fragment(Class<T> type) {
        Activity activity = front();
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The activity in front: the last started one that is not finishing. */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** The texts the screen shows: the front activity's visible texts, then a shown dialog's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = front();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the front window (the shown dialog if any, else the front activity) into a PNG. */
    public void screenshot(File file) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : front().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
