/*
 * Lets the user cut a freehand region out of the shared Homeactivity.selectedBitmap and passes the
 * result on to EraseActivity. onCreate fits the bitmap to the screen in 10% steps and places a
 * CropView of that size in cropLayout; Rotate and Reset rebuild that CropView. On Done, the points
 * in CropView's static list become a blurred path that masks the bitmap, keeping the inside or the
 * outside as CropView.keepInside() reports, and the result goes into ourImage. After 100 ms,
 * FinishCropRunnable captures rootLayout into selectedBitmap, opens EraseActivity and resets the
 * crop view.
 */
package com.norsavo.editing_apps.autocutimageediting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FreeCropActivity extends AppCompatActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private ImageView closeIcon;
    private CropView cropView;
    private RelativeLayout cropLayout;
    private LinearLayout doneLayout;
    private ImageView doneIcon;
    private TextView doneText;
    private RelativeLayout rootLayout;

    private LinearLayout resetLayout;
    private ImageView resetIcon;
    private TextView resetText;
    private RelativeLayout closeLayout;
    private int imageHeight;
    private int imageWidth;
    private ImageView previewIcon;
    private ProgressDialog progressDialog;
    /**
     * Set to 90 before each use, so each Rotate press turns the current bitmap one more quarter
     * turn.
     */
    int rotation = 0;
    private LinearLayout rotateLayout;
    private ImageView rotateIcon;
    private TextView rotateText;
    private int screenHeight;
    private int screenWidth;
    private ImageView ourImage;

    /**
     * The matrix rotates about the origin, and createBitmap shifts the result back into its
     * bounds, so a 90-degree turn swaps the sides: 600x400 becomes 400x600. The true flag turns on
     * bilinear filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size. The
     * view must already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @SuppressLint({"WrongConstant"})
    private void initViews() {
        this.cropLayout = (RelativeLayout) findViewById(R.id.crop_it);
        this.resetLayout = (LinearLayout) findViewById(R.id.reset);
        this.resetLayout.setOnClickListener(this);
        this.doneLayout = (LinearLayout) findViewById(R.id.done);
        this.doneLayout.setOnClickListener(this);
        this.closeLayout = (RelativeLayout) findViewById(R.id.closeView);
        this.closeLayout.setOnClickListener(this);
        this.closeIcon = (ImageView) findViewById(R.id.CloseView);
        this.previewIcon = (ImageView) findViewById(R.id.show);
        this.ourImage = (ImageView) findViewById(R.id.our_image);
        this.rotateLayout = (LinearLayout) findViewById(R.id.rotate);
        this.rotateLayout.setOnClickListener(this);
        this.rootLayout = (RelativeLayout) findViewById(R.id.rootRelative);
        // rootLayout starts INVISIBLE and becomes visible only on Done, just before its contents
        // are captured.
        this.rootLayout.setVisibility(View.INVISIBLE);
        this.resetText = (TextView) findViewById(R.id.tv_reset);
        this.resetIcon = (ImageView) findViewById(R.id.iv_reset);
        this.doneText = (TextView) findViewById(R.id.tv_done);
        this.doneIcon = (ImageView) findViewById(R.id.iv_done);
        this.rotateText = (TextView) findViewById(R.id.tv_rotate);
        this.rotateIcon = (ImageView) findViewById(R.id.iv_rotate);
    }

    /**
     * The Handler is made on the UI thread, so FinishCropRunnable runs there 100 ms later. This
     * gives the UI a moment to draw the dialog and ourImage's new bitmap before rootLayout is
     * captured.
     */
    private void saveCrop() {
        this.progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new FinishCropRunnable(this), 100);
    }

    /**
     * Sizes the crop container to the current bitmap and replaces its CropView with a new one.
     */
    private void addCropView() {
        // The container takes the bitmap's exact pixel size, so the new CropView covers the same
        // area as the bitmap.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cropLayout.getLayoutParams();
        params.height = this.bitmap.getHeight();
        params.width = this.bitmap.getWidth();
        this.cropLayout.setLayoutParams(params);
        this.cropView = new CropView(this, this.bitmap);
        this.cropLayout.removeAllViews();
        this.cropLayout.addView(this.cropView);
    }

    /**
     * Needs a non-empty CropView.points, because get(0) is read first; the Done case checks this.
     * The target is screen-sized and the bitmap is drawn at 0,0, so the points are used unchanged
     * as bitmap coordinates, and the area right of and below the bitmap stays transparent.
     */
    public void cropImage(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");
        Bitmap target = Bitmap.createBitmap(this.screenWidth, this.screenHeight, this.bitmap.getConfig());
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        // The 40 px normal blur softens the path's outline, so the cut fades out over a band
        // instead of ending at a hard edge.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(40.0f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        paint.setAntiAlias(true);
        Path path = new Path();
        // The path starts at the first traced point, so the fill closes it from the last point
        // back to the first.
        path.moveTo(CropView.points.get(0).x, CropView.points.get(0).y);
        for (int i = 0; i < CropView.points.size(); i++) {
            path.lineTo(CropView.points.get(i).x, CropView.points.get(
                    i).y);
        }
        System.out.println("points" + CropView.points.size());
        canvas.drawPath(path, paint);
        // SRC_IN keeps bitmap pixels only where the path was drawn, scaled by its alpha, and
        // SRC_OUT keeps them only outside it. The blurred outline gives partial alpha in both
        // cases.
        if (keepInside) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, paint);
        this.ourImage.setImageBitmap(target);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeView:
                this.closeLayout.setVisibility(View.GONE);
                break;
            case R.id.done:
                boolean keepInside;
                // rootLayout is shown before the empty check, so the Snackbar has a visible parent
                // even when nothing has been traced.
                this.rootLayout.setVisibility(View.VISIBLE);
                if (CropView.points.size() == 0) {
                    Snackbar snackbar = Snackbar.make(this.rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }
                // keepInside comes from CropView's static state and picks SRC_IN or SRC_OUT in
                // cropImage.
                keepInside = CropView.keepInside();
                System.out.println("boolean_value" + keepInside);
                cropImage(keepInside);
                saveCrop();
                break;
            case R.id.reset:
                // Reset clears the preview and builds a new CropView on the current bitmap, which
                // may have been rotated.
                this.ourImage.setImageBitmap(null);
                addCropView();
                break;
            case R.id.rotate:
                this.rotation = 90;
                // The rotated bitmap keeps its swapped size, and addCropView resizes the container
                // to match.
                this.bitmap = rotateBitmap(this.bitmap, this.rotation);
                ourImage.setImageBitmap(null);
                addCropView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        this.bitmap = Homeactivity.selectedBitmap;
        initViews();
        imageWidth = this.bitmap.getWidth();
        imageHeight = this.bitmap.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        // Bounds the image is fitted into; the screen size itself stays unchanged for cropping
        int maxWidth = screenWidth - (int) density;
        int maxHeight = screenHeight - (int) (density * 60.0f);
        // On a 1080x1920 screen with density 3, maxWidth is 1077 and maxHeight is 1740. A 500x400
        // image enters this branch and grows eight times: 550x440, 605x484, 665x532, and so on up
        // to 1069x854, where the width is no longer below 1057 and the loop stops.
        if (imageWidth < maxWidth && imageHeight < maxHeight) {
            while (imageWidth < maxWidth - 20 && imageHeight < maxHeight) {
                // Truncation to int means the aspect ratio drifts slightly on each 1.1 or 0.9
                // step.
                // Below 10 px the 10% step truncates to nothing, so each side grows at least 1 px.
                imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1d));
                imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1d));
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            addCropView();
        }

        // Shrinks both sides by 10% until the image fits. This also catches the upscale loop
        // overshooting by one step. On the same screen, 1200x900 goes to 1080x810 and then to
        // 972x729.
        while (imageWidth > maxWidth || imageHeight > maxHeight) {
            imageWidth = (int) (imageWidth * 0.9d);
            imageHeight = (int) (imageHeight * 0.9d);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        // For small images this replaces the CropView added in the upscale branch.
        addCropView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the UI thread through saveCrop's Handler. It captures rootLayout as drawn into
     * selectedBitmap before starting EraseActivity. Then it clears ourImage and rebuilds the
     * CropView, so this screen is fresh if the user comes back, and it dismisses the dialog last.
     */
    class FinishCropRunnable implements Runnable {
        final FreeCropActivity outerActivity;

        FinishCropRunnable(FreeCropActivity freeCropActivity) {
            super();
            this.outerActivity = freeCropActivity;
        }

        @Override
        public void run() {
            Homeactivity.selectedBitmap = this.outerActivity.captureView(this.outerActivity.rootLayout);
            this.outerActivity.startActivity(new Intent(this.outerActivity, EraseActivity.class));
            this.outerActivity.ourImage.setImageBitmap(null);
            this.outerActivity.addCropView();
            this.outerActivity.progressDialog.dismiss();
        }
    }
}
