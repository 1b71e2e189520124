/*
 * Robolectric tests of FreeCropActivity on a solid blue 200x150 image. Each test builds the screen
 * from Homeactivity.selectedBitmap, traces a path on the topmost CropView in the crop layout,
 * answers the inside-or-outside dialog and presses done. It then reads the result left in
 * selectedBitmap once EraseActivity has been requested. The tests cover keeping the inside or the
 * outside, closing an open path, growing a tiny image, done with nothing traced, rotate and reset
 * clearing the trace, and the close and back buttons.
 */
package com.norsavo.editing_apps.autocutimageediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private FreeCropActivity activity;
    private ViewGroup cropLayout;

    @Before
    public void openCropScreen() {
        // Opaque blue everywhere means alpha alone tells kept pixels from cut ones.
        Homeactivity.selectedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Homeactivity.selectedBitmap.eraseColor(Color.BLUE);
        activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        cropLayout = activity.findViewById(R.id.crop_it);
    }

    /** Traces a closed square from 50,50 to 150,150 on the top CropView and answers the dialog. */
    private void traceSquare(int button) {
        trace(button, new int[][] {{50, 50}, {150, 50}, {150, 150}, {50, 150}, {50, 50}});
    }

    /** Touches down at the first point, moves through the rest, lifts at the last and answers the dialog. */
    private void trace(int button, int[][] points) {
        // Touches go to the crop layout's last child, the view drawn on top.
        View cropView = cropLayout.getChildAt(cropLayout.getChildCount() - 1);
        int last = points.length - 1;
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i <= last; i++) {
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points[last][0], points[last][1], 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper lets the dialog's click be handled, so the choice is recorded
        // before done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap done() {
        activity.findViewById(R.id.done).performClick();
        // Advances the main looper 100 ms and runs whatever falls due, before the started activity
        // and the points are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(EraseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // done must empty the shared static point list, so the next trace in the same test starts
        // fresh.
        assertTrue(CropView.points.isEmpty());
        return Homeactivity.selectedBitmap;
    }

    @Test
    public void keepsInsideOrOutsideOfTracedPath() {
        traceSquare(DialogInterface.BUTTON_POSITIVE);
        Bitmap inside = done();
        // x 230 lies beyond the source's 200-pixel width, so the result is larger than the source
        // image; there, outside the square, it must be fully transparent.
        assertTrue(Color.alpha(inside.getPixel(100, 100)) > 200);
        assertEquals(0, Color.alpha(inside.getPixel(230, 100)));

        traceSquare(DialogInterface.BUTTON_NEGATIVE);
        Bitmap outside = done();
        // The limits of 50 and 200 leave room for anti-aliasing; both sample points lie far from
        // the traced lines.
        assertTrue(Color.alpha(outside.getPixel(100, 100)) < 50);
        assertTrue(Color.alpha(outside.getPixel(230, 100)) > 200);
    }

    @Test
    public void openPathIsClosedFromItsFirstPoint() {
        // Four corners with no return to the start; keeping the rectangle's inside shows the path
        // is closed back to 180,40.
        trace(DialogInterface.BUTTON_POSITIVE, new int[][] {{180, 40}, {280, 40}, {280, 190}, {180, 190}});
        Bitmap inside = done();
        assertTrue(Color.alpha(inside.getPixel(230, 115)) > 200);
        // 110,60 lies left of x 180, outside the traced rectangle.
        assertEquals(0, Color.alpha(inside.getPixel(110, 60)));
    }

    @Test
    public void tinyImageGrowsToFit() {
        Homeactivity.selectedBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        // An 8x8 image has to be scaled up, not kept at 8 pixels, for the crop layout to be wider
        // than 200.
        assertTrue(activity.findViewById(R.id.crop_it).getLayoutParams().width > 200);
    }

    @Test
    public void doneWithNothingTracedAsksToCrop() {
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With no points traced, done shows a snackbar with this text and starts nothing.
        assertEquals("Please Crop it", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetAndRotateStartFreshTrace() {
        int width = cropLayout.getLayoutParams().width;
        int height = cropLayout.getLayoutParams().height;
        traceSquare(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.rotate).performClick();
        // Rotate swaps the layout's width and height, as a quarter turn does, and clears the
        // trace.
        assertEquals(height, cropLayout.getLayoutParams().width);
        assertEquals(width, cropLayout.getLayoutParams().height);
        assertTrue(CropView.points.isEmpty());

        traceSquare(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.reset).performClick();
        assertTrue(CropView.points.isEmpty());
        // After reset the image view's drawable holds no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.our_image)).getDrawable()).getBitmap());
    }

    @Test
    public void closeHidesPanelAndBackLeaves() {
        activity.findViewById(R.id.closeView).performClick();
        // The close button hides itself.
        assertEquals(View.GONE, activity.findViewById(R.id.closeView).getVisibility());
        activity.onBackPressed();
        // Back must finish this activity.
        assertTrue(activity.isFinishing());
    }
}
