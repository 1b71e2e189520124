package com.norsavo.editing_apps.autocutimageediting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lasso view of FreeCropActivity. Draws its bitmap at 0,0 and the path traced over it; each touch
 * down and move adds a point. When the finger lifts, the user chooses to keep the inside or the
 * outside of the path.
 */
public class CropView extends View implements DialogInterface.OnClickListener {
    /**
     * Public and static, so other classes read the trace. Each new CropView gives it a fresh list,
     * which drops earlier points.
     */
    public static List<Point> points = new ArrayList<>();
    /**
     * Shared by all CropViews and set by the last dialog answer. It stays true until an answer is
     * given.
     */
    private static boolean inside = true;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points = new ArrayList<>();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.YELLOW);
    }

    /** True keeps the inside of the traced path, false the outside. */
    public static boolean keepInside() {
        return inside;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn unscaled at the origin, so touch coordinates equal bitmap pixel
        // coordinates.
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The loop starts at 1, so a single point draws nothing. The last point is not joined back
        // to the first here.
        for (int i = 1; i < points.size(); i++) {
            Point from = points.get(i - 1);
            Point to = points.get(i);
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                points.add(new Point((int) event.getX(), (int) event.getY()));
                invalidate();
                break;
            // The dialog answer only sets inside. The points stay until a new CropView replaces
            // them.
            case MotionEvent.ACTION_UP:
                new AlertDialog.Builder(getContext())
                        .setMessage("Keep the inside or the outside of the path?")
                        .setPositiveButton("Inside", this)
                        .setNegativeButton("Outside", this)
                        .show();
                break;
            default:
                break;
        }
        // Every event is consumed, so the moves and the lift keep coming to this view.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        inside = which == DialogInterface.BUTTON_POSITIVE;
    }
}
