/*
 * Runs the app's launcher activity under Robolectric against a local RestServer and saves a
 * screenshot of whatever activity ends up showing. main starts the server, publishes its URL as
 * the teacher.domain system property, then hands the class to JUnitCore, whose
 * RobolectricTestRunner builds the Android environment and calls launch. launch sets up Bluetooth,
 * permissions, manikins and the optional card reader before starting any activity. It then follows
 * newly started activities, draws the last one and writes a PNG. main stops the server and exits
 * with 0 only if the test passed.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standin.CardReaderDevice;
import standin.Manikin;
import standin.RestServer;

/**
 * The app's start: starts the stand-in REST server, points Config.domain at it, turns Bluetooth on,
 * makes the stand-in manikins known (frames files under -Dmanikin.dir, default manikins/) and, with
 * -Dstandin.card=FILE, the ID-card reader (its card from FILE), launches the
 * LAUNCHER activity of the manifest under Robolectric on a landscape tablet display, follows the
 * activities it starts for a few seconds, saves a PNG of the screen that shows and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CardReaderDevice.Link.class)
public class AppStart {

    public static void main(String[] args) {
        // The port comes from -Dstandin.port and defaults to 8080.
        RestServer server = RestServer.start(Integer.getInteger("standin.port", 8080));
        System.setProperty("teacher.domain", server.url());
        System.out.println("stand-in server: " + server.url());
        // The test must run through JUnitCore because Robolectric's Android classes work only
        // inside its runner.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        File manikins = new File(System.getProperty("manikin.dir", "manikins")).getAbsoluteFile();
        manikins.mkdirs();
        // Each manikin returned by addDefaults reads its frames from NAME.txt inside the manikin
        // directory.
        Manikin.addDefaults(manikins).forEach(m -> System.out.println("manikin " + m.name + " " + m.mac + ": frames from " + new File(manikins, m.name + ".txt")));
        if (System.getProperty("standin.card") != null) { // the ID-card reader, its card from the file named
            File card = new File(System.getProperty("standin.card")).getAbsoluteFile();
            CardReaderDevice.install(card);
            // These Bluetooth permissions are granted only when a card reader is installed.
            shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_CONNECT);
            System.out.println("card reader " + CardReaderDevice.NAME + ": card from " + card);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used; if the manifest declares no launcher activity, get(0)
        // throws and the test fails.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(launcher).setup().get();
        // Each of the 30 rounds advances the main looper 100 ms of virtual time (3 s in all) and
        // takes at most one started intent. The last activity built becomes the one captured.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
            if (next != null) {
                // The class name is read from the intent's component, so followed intents must be
                // explicit.
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = shown.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.shot", "shots/start.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(shown.getClass().getSimpleName() + " shows; screenshot: " + out);
    }
}
