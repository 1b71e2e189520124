package com.norsavo.editing_apps.autocutimageediting;

import android.graphics.Bitmap;

public class BitmapFilter {
    /** Scales the bitmap, keeping its aspect ratio, to the largest size that fits width by height. */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins: 400x300 fitted into 200x200 gives scale 0.5, so 200x150.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
