package com.ixtevik.mobponto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevik.mobponto.testing.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Starts the app in its host and leaves a picture of the first screen (not a test: run it by name,
 * {@code mvn -B -q test -Dtest=Launcher}). Robolectric creates MainApp from the manifest; this does
 * only the host's part: it creates the manifest's content providers, as a device does when the
 * process starts (androidx.startup initialises WorkManager there), then starts the launcher
 * activity, then each activity the app starts, until one stays. The screen is written to target/start-screen.txt (the view tree) and, where
 * Robolectric's native graphics can draw ({@code -Drobolectric.graphicsMode=NATIVE}), also to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created before any activity, as a device creates them when the process starts; otherwise
        // whatever they initialise would be missing.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            // Passing the ProviderInfo attaches the manifest's authority to the provider.
            Robolectric.buildContentProvider(type).create(provider);
        }
        // The manifest's MAIN/LAUNCHER activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = launch(intent);
        // Follows a chain of activities, each started by the one before, until one starts nothing
        // within the wait.
        for (Intent next = nextStarted(shown); next != null; next = nextStarted(shown)) {
            shown = launch(next);
        }
        StringBuilder tree = new StringBuilder("Activity shown: " + shown.getClass().getName() + "\n");
        describe(shown.getWindow().getDecorView(), "", tree);
        File dir = new File("target");
        // target is relative to the working directory, the module root under Maven.
        dir.mkdirs();
        write(new File(dir, "start-screen.txt"), tree.toString().getBytes(StandardCharsets.UTF_8));
        String picture = "";
        // Only native graphics draws real pixels, so other modes write just the tree.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = shown.getWindow().getDecorView();
            // The decor view must have been laid out; a width or height of 0 makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picture = " and " + png.getPath();
        }
        System.out.println("Activity shown: " + shown.getClass().getName()
                + " (screen in target/start-screen.txt" + picture + ")");
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, as a launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (and lets background work finish) until the activity starts another; null if it does not. */
    private static Intent nextStarted(Activity activity) throws Exception {
        // 150 rounds of 20 ms looper time plus 10 ms of real sleep: 3 s of looper time and at
        // least 1.5 s of real time before giving up.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as an implicit one, is taken off the queue and
            // ignored, and the wait goes on.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Invisible and gone views are left out together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids not defined in resources, such as generated ones, throw here and are written
                // as numbers.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                out.append(" #").append(view.getId());
            }
        }
        // Text is shown when present; the hint only when the text is empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append(" hint \"").append(((TextView) view).getHint()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ", out);
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
