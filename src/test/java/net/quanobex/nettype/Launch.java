/*
 * The package manager's launch intent names the main activity, which is built through its full
 * lifecycle. The main looper then idles long enough for its frame callback to run. A monitor that
 * this started is run by hand, and the visible texts, any alert dialog's message and the
 * notification's title and text are printed. The drawn screen is saved as a PNG under target.
 */
package net.quanobex.nettype;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, as Android's launcher does: not a test, it
 * asserts nothing. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Whatever activity the manifest marks as the launcher is used, not a fixed class.
        final Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // The idle lets the frame callback posted in onResume run, and that callback starts or
        // stops the monitor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Robolectric only records startService: the host runs the monitor that the screen started.
        final Intent monitor = shadowOf(app).getNextStartedService();
        // No service was started when "enable" is off; otherwise it gets a create and one start
        // with flags 0 and startId 1.
        if (monitor != null) Robolectric.buildService(MonitorService.class, monitor).create().startCommand(0, 1);

        System.out.println("== " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // The permission dialog is an AlertDialog shown when READ_PHONE_STATE is missing.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            System.out.println("dialog: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        }
        final Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(MonitorService.NOTIFICATION_ID);
        if (notification != null) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        final View screen = activity.getWindow().getDecorView();
        // The NATIVE graphics mode set on the class makes this draw real pixels at the decor
        // view's laid-out size.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints only TextViews that are shown, including subclasses
     * such as buttons.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
