/*
 * Moves a view with a one-finger drag and scales it evenly with a two-finger pinch. Drag steps use
 * raw screen coordinates, which the view's own translation and scale do not change. A second
 * finger switches from dragging to pinching, with the scale measured against the spacing and scale
 * at that moment. Lifting any finger ends both gestures until the next first-finger down.
 */
package com.norsavo.editing_apps.autocutimageediting.touch;

import android.view.MotionEvent;
import android.view.View;

/** Moves the view that it is set on with one finger and scales it with a two-finger pinch. */
public class TouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private float startSpacing;
    private float startScale;
    private boolean dragging;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX rather than getX, because getX is relative to the view, which moves as
                // it is dragged.
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spacing and scale; every later move scales relative to
                // these, not to the previous move.
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                dragging = false;
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    // Ratio of spacings: fingers 100 apart at the start and now 200 apart, with
                    // startScale 1, give a scale of 2.
                    float scale = startScale * spacing(view, event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (dragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            // Any lift clears both flags, so after a pinch the remaining finger does not drag
            // until it is put down again.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                dragging = false;
                pinching = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The distance between the first two fingers on screen; event coordinates are the view's own, unscaled. */
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
