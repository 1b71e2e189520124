/*
 * Robolectric tests of the home screen. One resolves the launcher activity from the manifest by
 * intent, starts it, renders it to a PNG and checks that the pick button shows. The other drives
 * the pick flow: a click must send a GET_CONTENT request for images, a cancelled result must start
 * nothing, and an OK result with a real PNG file must decode it into selectedBitmap and open
 * FreeCropActivity.
 */
package com.norsavo.editing_apps.autocutimageediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** Starts the manifest's launcher entry and writes what the screen shows to target/launcher.png. */
    @Test
    public void startsAtLauncherScreen() throws Exception {
        // Limiting the launcher intent to this package makes the lookup return the app's own entry
        // point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(Homeactivity.class.getName(), launcher.activityInfo.name);
        // The cast is unchecked because the class name is read from the manifest at run time; the
        // assertion just above pins it to Homeactivity.
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Runs any work still queued on the main looper before the screen is captured.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the capture relies on the window
        // having been laid out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/launcher.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen written to " + png);
        assertTrue(activity.findViewById(R.id.pick).isShown());
    }

    @Test
    public void homePicksImageOrStaysWhenCancelled() throws Exception {
        Homeactivity home = Robolectric.buildActivity(Homeactivity.class).setup().get();
        home.findViewById(R.id.pick).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A cancelled result with null data must return before any decode and start no activity.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A real 40x30 PNG on disk gives the content resolver a file URI it can open, and the
        // width of 40 checked at the end proves this image was the one decoded.
        File file = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(FreeCropActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(40, Homeactivity.selectedBitmap.getWidth());
    }
}
