/*
 * Robolectric tests of EraseActivity on a made-up 200x150 image: white, with a light gray strip
 * left of x 40 and a red square. Setup reads the fitted size of the mask view's bitmap to get the
 * scale and the centring offsets. The helpers use these to turn image coordinates into touches on
 * the main layout, with the finger placed an offset below the point. The tests cover fitting, drag
 * and pinch in zoom mode, manual erase with radius and offset, auto erase by colour threshold, and
 * undo, redo, save to Editactivity and restore.
 */
package com.norsavo.editing_apps.autocutimageediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {
    /**
     * Differs from white by 31 in each colour channel, which lets the tests tell a low threshold
     * from a higher one.
     */
    private static final int GRAY = 0xFFE0E0E0;
    private EraseActivity activity;
    private ViewGroup mainRel;
    private MaskImageView maskView;
    private float scale;
    private float left;
    private float top;

    /** A 200x150 white image with a light gray strip left of x 40 and a red square at 140..190, 40..110. */
    @Before
    public void openEraseScreen() {
        Bitmap image = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                if (x < 40) {
                    image.setPixel(x, y, GRAY);
                } else if (x >= 140 && x < 190 && y >= 40 && y < 110) {
                    image.setPixel(x, y, Color.RED);
                }
            }
        }
        Homeactivity.selectedBitmap = image;
        activity = Robolectric.buildActivity(EraseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mainRel = activity.findViewById(R.id.main_rel);
        // The test expects the mask view to be child 1 of the main layout.
        maskView = (MaskImageView) mainRel.getChildAt(1);
        Bitmap shown = maskView.getFinalBitmap();
        // Ratio of the fitted bitmap to the 200-pixel source; stroke and alphaAt multiply image
        // coordinates by it.
        scale = shown.getWidth() / 200f;
        // Same centring formula as MaskImageView's own drawing, so image coordinates map onto the
        // view's touch positions.
        left = (maskView.getWidth() - shown.getWidth()) / 2f;
        top = (maskView.getHeight() - shown.getHeight()) / 2f;
    }

    private void touch(int action, float x, float y) {
        // Events go to the main layout, not straight to the mask view, so they pass through the
        // layout's own touch handling first.
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger stroke from one point to another of the 200x150 image, the finger offset px below. */
    private void stroke(float fromX, float fromY, float toX, float toY, int offset) {
        // The finger lands offset screen pixels below the target point.
        touch(MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale + offset);
        touch(MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale + offset);
        touch(MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale + offset);
    }

    private int alphaAt(Bitmap bitmap, float x, float y) {
        // Scales image coordinates to the fitted bitmap and truncates them to a pixel index.
        return Color.alpha(bitmap.getPixel((int) (x * scale), (int) (y * scale)));
    }

    private void pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        // Two fingers on one horizontal line, 2 times spread apart and centred on 100,100; a
        // spread of 50 and then 100 doubles the spacing.
        coords[0].x = 100 - spread;
        coords[1].x = 100 + spread;
        coords[0].y = coords[1].y = 100;
        mainRel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void opensFittedInZoomModeWhereTouchesMoveAndScale() {
        Bitmap shown = maskView.getFinalBitmap();
        // Fitting fills one dimension of the layout, and the 4:3 aspect ratio is kept to within
        // rounding.
        assertTrue(shown.getWidth() == mainRel.getWidth() || shown.getHeight() == mainRel.getHeight());
        assertEquals(200f / 150f, (float) shown.getWidth() / shown.getHeight(), 0.02f);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_UP, 130, 120);
        // In zoom mode a drag of 30, 20 moves the whole layout by exactly the finger's travel.
        assertEquals(30f, mainRel.getTranslationX(), 0.01f);
        assertEquals(20f, mainRel.getTranslationY(), 0.01f);
        touch(MotionEvent.ACTION_DOWN, 50, 100);
        // ACTION_POINTER_DOWN for pointer index 1, which is encoded in the action's pointer-index
        // bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50);
        pinch(MotionEvent.ACTION_MOVE, 100);
        // Doubling the spacing doubles the scale, while the image's pixels stay unchanged.
        assertEquals(2f, mainRel.getScaleX(), 0.01f);
        assertEquals(shown.getPixel(10, 10), maskView.getFinalBitmap().getPixel(10, 10));

        activity.findViewById(R.id.iv_Manual).performClick();
        // After switching to manual mode, a stroke edits the image and no longer moves the layout.
        stroke(60, 20, 100, 20, 200);
        assertEquals(30f, mainRel.getTranslationX(), 0.01f);
        assertEquals(0, alphaAt(maskView.getFinalBitmap(), 80, 20));
    }

    @Test
    public void manualEraseFollowsRadiusAndOffset() {
        activity.findViewById(R.id.iv_Manual).performClick();
        // Manual mode opens with the offset seek bar at 500.
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.offset_seekbar)).getProgress());
        stroke(60, 20, 100, 20, 200);
        Bitmap erased = maskView.getFinalBitmap();
        // The middle of the stroke is erased, and so is a point 20 screen pixels below the stroke
        // line, which shows the brush reaches at least that far.
        assertEquals(0, alphaAt(erased, 80, 20));
        assertEquals(0, alphaAt(erased, 60, 20 + 20 / scale));
        // The spot where the finger actually touched, 200 pixels lower, stays opaque, so the erase
        // happened above the finger.
        assertEquals(255, alphaAt(erased, 80, 20 + 200 / scale));

        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);
        // With the finger offset 0, the erase lands on the touched point itself, so offset
        // progress 300 gives no offset; 20 pixels below stays opaque, so radius progress 0 reaches
        // less than that.
        stroke(160, 20, 160, 20, 0);
        erased = maskView.getFinalBitmap();
        assertEquals(0, alphaAt(erased, 160, 20));
        assertEquals(255, alphaAt(erased, 160, 20 + 20 / scale));
    }

    @Test
    public void autoEraseTakesConnectedColoursWithinThreshold() {
        activity.findViewById(R.id.iv_Auto).performClick();
        ((SeekBar) activity.findViewById(R.id.offset_seekbar1)).setProgress(300);
        // An auto touch in the white area clears the connected white, including 100,140, while at
        // the starting threshold the gray strip and the red square differ too much to be cleared.
        stroke(100, 20, 100, 20, 0);
        Bitmap erased = maskView.getFinalBitmap();
        assertEquals(0, alphaAt(erased, 100, 140));
        assertEquals(255, alphaAt(erased, 20, 75));
        assertEquals(255, alphaAt(erased, 165, 75));

        // Undo brings back the image from before the fill; with a higher threshold the next fill
        // spreads into the gray strip as well, but still not into the red.
        activity.findViewById(R.id.iv_Undo).performClick();
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(25);
        stroke(100, 20, 100, 20, 0);
        erased = maskView.getFinalBitmap();
        assertEquals(0, alphaAt(erased, 20, 75));
        assertEquals(255, alphaAt(erased, 165, 75));
    }

    @Test
    public void undoRedoSaveAndRestore() throws InterruptedException {
        activity.findViewById(R.id.iv_Manual).performClick();
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);
        // Two dot strokes give two undo steps; undoing twice and then redoing once leaves only the
        // dot at 60,75 erased.
        stroke(60, 75, 60, 75, 0);
        stroke(110, 75, 110, 75, 0);
        activity.findViewById(R.id.iv_Undo).performClick();
        activity.findViewById(R.id.iv_Undo).performClick();
        activity.findViewById(R.id.iv_Redo).performClick();
        // After the flag is cleared, 700 ms of real time and an idle, the test expects the mask
        // view to have been redrawn and the latest dialog to be closed.
        shadowOf(maskView).clearWasInvalidated();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(maskView).wasInvalidated());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Save must open Editactivity. Building that activity separately shows the saved bitmap,
        // with the first dot erased and the second still intact.
        activity.findViewById(R.id.iv_save).performClick();
        assertEquals(Editactivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Editactivity edit = Robolectric.buildActivity(Editactivity.class).setup().get();
        Bitmap saved = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.result)).getDrawable()).getBitmap();
        assertEquals(0, alphaAt(saved, 60, 75));
        assertEquals(255, alphaAt(saved, 110, 75));

        // After zoom and then restore mode, a dot at the erased point brings back the original
        // white.
        activity.findViewById(R.id.iv_Zoom).performClick();
        activity.findViewById(R.id.iv_Restore).performClick();
        stroke(60, 75, 60, 75, 0);
        assertEquals(Color.WHITE, maskView.getFinalBitmap().getPixel((int) (60 * scale), (int) (75 * scale)));
    }
}
