/*
 * Keeps an editable copy of an image, draws it centred in the view, and erases or restores its
 * pixels from touches. Touches are ignored until setImageBitmap has run; the setters choose the
 * mode, radius, offset and threshold. Each touch down pushes a copy of the current bitmap onto the
 * undo list and clears redo. undo and redo swap the current bitmap with the newest one on a list
 * and push the current one onto the other list. A touch is mapped to bitmap coordinates and moved
 * up by offset, then either stroked with a clearing or restoring paint or flood-filled to
 * transparent.
 */
package com.norsavo.editing_apps.autocutimageediting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Eraser layer of EraseActivity. Modes: 0 zoom (touches draw nothing), 1 manual erase along the
 * finger, 2 auto erase of the connected pixels close in colour to the touched one, 4 restore of
 * the original along the finger, 5 a layer that holds no image. The point worked on lies offset
 * pixels above the finger. Each stroke or auto touch is one step for undo and redo.
 */
public class MaskImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Whole bitmaps, not differences, with the newest at the end; step moves bitmaps from one list
     * to the other.
     */
    private final ArrayList<Bitmap> undos = new ArrayList<>();
    private final ArrayList<Bitmap> redos = new ArrayList<>();
    /**
     * original is never written by this class and is the source that mode 4 paints back from;
     * bitmap is the edited copy, and canvas draws into it.
     */
    private Bitmap original;
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean touchEnabled;
    private boolean touching;
    private int mode;
    /**
     * Pixels by which the point worked on sits above the finger; onTouchEvent subtracts it from y.
     */
    private int offset;
    private int radius;
    /**
     * Largest difference per channel that near still counts as a match; 0 matches only the exact
     * colour.
     */
    private int threshold;
    private float lastX;
    private float lastY;

    public MaskImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.original = bitmap;
        // A mutable ARGB_8888 copy, so the canvas can draw into it and erased pixels can hold zero
        // alpha, while the image passed in is left as it was.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.canvas = new Canvas(this.bitmap);
        undos.clear();
        redos.clear();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undo() {
        step(undos, redos);
    }

    public void redo() {
        step(redos, undos);
    }

    /** Returns the edited image at the image's size, erased pixels transparent. */
    public Bitmap getFinalBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current bitmap goes onto the other list before the restored one replaces it, so undo
        // followed by redo returns to the same bitmap. The canvas is then rebuilt because a Canvas
        // wraps one particular bitmap.
        to.add(bitmap);
        bitmap = from.remove(from.size() - 1);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * Left edge of the centred bitmap: for a 1080-wide view and an 800-wide bitmap it is 140. It
     * is negative when the bitmap is wider than the view.
     */
    private float left() {
        return (getWidth() - bitmap.getWidth()) / 2f;
    }

    private float top() {
        return (getHeight() - bitmap.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, left(), top(), null);
        if (touching) {
            // The ring marks the point worked on, with the offset already applied, not the finger
            // itself.
            canvas.drawCircle(lastX + left(), lastY + top(), radius, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode, layer mode 5 or any other mode the method returns false, so this view does
        // not consume the event.
        if (!touchEnabled || bitmap == null || (mode != 1 && mode != 2 && mode != 4)) {
            return false;
        }
        float x = event.getX() - left();
        // Turns a touch into bitmap pixels. In a 1080x1500 view showing a 1000x750 bitmap, left is
        // 40 and top is 375, so with offset 100 a touch at 540, 900 works on pixel 500, 425.
        float y = event.getY() - top() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before any change, so one undo removes the whole stroke or
                // fill; a new step discards the redo history.
                undos.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                redos.clear();
                touching = true;
                lastX = x;
                lastY = y;
                // CLEAR makes covered pixels fully transparent. SRC, with the original as shader,
                // copies the original's pixels back at the same positions, because the shader and
                // the edited bitmap share the canvas origin.
                paint.setXfermode(new PorterDuffXfermode(mode == 4 ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
                paint.setShader(mode == 4 ? new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
                if (mode == 2) {
                    autoErase((int) x, (int) y);
                } else {
                    // Here lastX, lastY equals x, y, so the line has zero length and its round
                    // caps leave one dot of the radius.
                    paintTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Auto erase runs once, on touch down; moves only update the ring's position.
                if (mode != 2) {
                    paintTo(x, y);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Erases or restores the line from the last point to x, y, round-capped: a circle of the radius for one point. */
    private void paintTo(float x, float y) {
        // The stroke width is the diameter, so the round caps reach radius pixels around each end.
        paint.setStrokeWidth(radius * 2);
        canvas.drawLine(lastX, lastY, x, y, paint);
    }

    /** Makes transparent the pixels connected to x, y whose colour lies within the threshold of its colour. */
    private void autoErase(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Works on an int copy of every pixel and writes all of them back once at the end; each
        // working array has width*height entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        boolean[] seen = new boolean[pixels.length];
        // seen marks an index before it is pushed, so each index is pushed at most once and the
        // stack cannot overflow.
        int[] stack = new int[pixels.length];
        int[] next = new int[4];
        int size = 0;
        stack[size++] = y * width + x;
        seen[y * width + x] = true;
        while (size > 0) {
            int i = stack[--size];
            // A pixel that differs too much stays seen but is not spread from, so the colour test
            // bounds the fill.
            if (!near(pixels[i], seed)) {
                continue;
            }
            pixels[i] = Color.TRANSPARENT;
            int px = i % width;
            // Left and right neighbours are dropped at the row edges so the index does not wrap
            // onto the next row. Up and down fall outside 0 to length-1 on the top and bottom rows
            // and are skipped by the bounds check below.
            next[0] = px > 0 ? i - 1 : -1;
            next[1] = px < width - 1 ? i + 1 : -1;
            next[2] = i - width;
            next[3] = i + width;
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !seen[n]) {
                    seen[n] = true;
                    stack[size++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean near(int color, int seed) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Compares the blue, green, red and alpha bytes in turn; any channel off by more than
            // threshold fails. White 0xFFFFFFFF against 0xFFE0E0E0 differs by 31 in each colour
            // channel, so it fails for a threshold of 20.
            if (Math.abs((color >>> shift & 255) - (seed >>> shift & 255)) > threshold) {
                return false;
            }
        }
        return true;
    }
}
