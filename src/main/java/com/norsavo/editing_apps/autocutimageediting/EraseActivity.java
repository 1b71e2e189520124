/*
 * Runs the erase screen: once mainLayout has been laid out, the shared Homeactivity.selectedBitmap
 * is scaled into a MaskImageView that is stacked with a second MaskImageView used for restoring,
 * and the toolbar buttons switch maskView between numbered modes. Zoom gives touches to a
 * TouchListener on mainLayout. Manual, Auto and Restore remove that listener, let maskView take
 * touches and show their own slider panel, which slides in from below. Three seek bars feed
 * offset, radius and threshold into maskView through small listener classes. Save writes
 * maskView's final bitmap back to Homeactivity.selectedBitmap and opens Editactivity.
 */
package com.norsavo.editing_apps.autocutimageediting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavo.editing_apps.autocutimageediting.touch.TouchListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class EraseActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout autoButton;
    public LinearLayout manualButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    private LinearLayout thresholdLayout;
    private SeekBar offsetSeekBar;
    /**
     * Created only in setupEditor, so every listener and click handler that reads it relies on the
     * posted LoadImageRunnable having run first.
     */
    private MaskImageView maskView;
    private RelativeLayout mainLayout;
    private SeekBar radiusSeekBar;
    private SeekBar autoSeekBar;
    private SeekBar thresholdSeekBar;
    private FrameLayout bottomLayer;
    private ImageView  autoIcon;
    private ImageView  manualIcon;
    private ImageView  restoreIcon;
    private ImageView  zoomIcon;
    private TextView manualText;
    private TextView  autoText;
    private TextView restoreText;
    private TextView  zoomText;
    private ImageView  backIcon;
    private ImageView  redoIcon;
    private ImageView  undoIcon;
    private ImageView  saveIcon;
    /**
     * A second MaskImageView that sits under maskView; it stays GONE except while Restore is the
     * active tool.
     */
    private MaskImageView  restoreView;
    private LinearLayout offsetLayout;
    private InterstitialAd  interstitialAd;
    private EraseActivity autoActivity;
    private EraseActivity undoActivity;

    /**
     * Posted to mainLayout from bindViews so that setupEditor reads mainLayout's width and height
     * after layout; read directly inside onCreate, both would still be 0.
     */
    class LoadImageRunnable implements Runnable {
        final EraseActivity outerActivity;

        LoadImageRunnable(EraseActivity eraseActivity) {
            this.outerActivity = eraseActivity;
        }

        @Override
        public void run() {
            this.outerActivity.setupEditor(Homeactivity.selectedBitmap);
        }
    }

    /**
     * Maps progress to a signed offset by subtracting 300: progress 0 gives -300, 300 gives 0, and
     * the 500 set in setupEditor gives 200. The tool cases add 300 back when they open a panel, so
     * the bar shows the current offset. One instance is shared by both offset bars.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity outerActivity;

        OffsetSeekListener(EraseActivity eraseActivity) {
            this.outerActivity = eraseActivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.outerActivity.maskView.setOffset(progress - 300);
            this.outerActivity.maskView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The radius is progress plus 10, so it is at least 10 even at progress 0; the 18 set in
     * setupEditor gives 28.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity outerActivity;

        RadiusSeekListener(EraseActivity eraseActivity) {
            this.outerActivity = eraseActivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.outerActivity.maskView.setRadius(progress + 10);
            this.outerActivity.maskView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The threshold is progress plus 10, so setupEditor's 20 gives 30. It reads
     * seekBar.getProgress(), which equals the progress argument inside this callback. Unlike the
     * other two listeners it does not call invalidate, so the change shows on maskView's next
     * redraw.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        final EraseActivity outerActivity;

        ThresholdSeekListener(EraseActivity eraseActivity) {
            this.outerActivity = eraseActivity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.outerActivity.maskView.setThreshold(seekBar.getProgress() + 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @SuppressLint({"WrongConstant"})
    private void setupEditor(Bitmap bitmap) {
        // Builds both layers from scratch and fits the bitmap to mainLayout's current pixel size
        // through BitmapFilter.scaleToFit.
        this.maskView = new MaskImageView(this);
        this.restoreView = new MaskImageView(this);
        this.maskView.setImageBitmap(BitmapFilter.scaleToFit(bitmap, this.mainLayout.getWidth(), this.mainLayout.getHeight()));
        // The editor opens with maskView's touch off and mode 0, the same state the Zoom button
        // sets, which matches the TouchListener that onCreate installs on mainLayout.
        this.maskView.setTouchEnabled(false);
        this.maskView.setMODE(0);
        this.maskView.invalidate();
        // These calls go through the seek listeners only when they change a bar's value, giving
        // offset 200, radius 28 and threshold 30. A bar that already holds that value gets no
        // callback.
        this.offsetSeekBar.setProgress(500);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Pins main_rel_parent to the pixel size it has at this moment, read before mainLayout is
        // emptied and refilled.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.getWidth(), layout.getHeight());
        this.mainLayout.removeAllViews();
        // Resets any scale left on mainLayout, so the fitted bitmap starts at 1:1.
        this.mainLayout.setScaleX(1.0f);
        this.mainLayout.setScaleY(1.0f);
        // The order of addView sets the drawing order: restoreView is added first, so it draws
        // beneath maskView.
        this.mainLayout.addView(this.restoreView);
        this.mainLayout.addView(this.maskView);
        layout.setLayoutParams(params);
        this.restoreView.setMODE(5);
        this.restoreView.setTouchEnabled(false);
        this.maskView.invalidate();
        // The restore layer stays hidden until the Restore button is pressed.
        this.restoreView.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView, because it finds every view by id. It also posts
     * LoadImageRunnable, so the editor itself is built later on the UI thread, after layout.
     */
    private void bindViews() {
        this.backIcon = (ImageView) findViewById(R.id.iv_Back);
        this.backIcon.setOnClickListener(this);
        this.saveIcon = (ImageView) findViewById(R.id.iv_save);
        this.saveIcon.setOnClickListener(this);
        this.zoomButton = (LinearLayout) findViewById(R.id.iv_Zoom);
        this.zoomButton.setOnClickListener(this);
        this.restoreButton = (LinearLayout) findViewById(R.id.iv_Restore);
        this.restoreButton.setOnClickListener(this);
        this.autoButton = (LinearLayout) findViewById(R.id.iv_Auto);
        this.autoButton.setOnClickListener(this);
        this.manualButton = (LinearLayout) findViewById(R.id.iv_Manual);
        this.manualButton.setOnClickListener(this);
        this.redoIcon = (ImageView) findViewById(R.id.iv_Redo);
        this.redoIcon.setOnClickListener(this);
        this.undoIcon = (ImageView) findViewById(R.id.iv_Undo);
        this.undoIcon.setOnClickListener(this);
        this.offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        this.offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        this.thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        this.autoSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener(this);
        // Both autoSeekBar and offsetSeekBar share this listener, so moving either one sets the
        // same offset on maskView.
        this.autoSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        this.offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.mainLayout.post(new LoadImageRunnable(this));
        this.radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener(this));
        this.thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener(this));
        this.restoreIcon = (ImageView) findViewById(R.id.image_restore);
        this.restoreText = (TextView) findViewById(R.id.ttrestore);
        this.zoomIcon = (ImageView) findViewById(R.id.image_zoom);
        this.zoomText = (TextView) findViewById(R.id.ttzoom);
        this.autoIcon = (ImageView) findViewById(R.id.image_auto);
        this.autoText = (TextView) findViewById(R.id.ttauto);
        this.manualIcon = (ImageView) findViewById(R.id.image_manual);
        this.manualText = (TextView) findViewById(R.id.tt_manual);
        this.bottomLayer = (FrameLayout) findViewById(R.id.bootmlayer);
    }

    @SuppressLint({"WrongConstant"})
    private void hideControls() {
        this.offsetLayout.setVisibility(View.GONE);
        this.thresholdLayout.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onClick(View v) {
        // anim, which slides up from 200 px below, is used by the handlers; setFillAfter
        // keeps the bottom layer at its end position.
        TranslateAnimation anim =new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        switch (v.getId()) {
            // Auto syncs autoSeekBar to the offset plus 300, the inverse of the listener, and
            // shows the threshold panel. It also clears mainLayout's TouchListener, enables touch
            // on maskView and selects mode 2.
            case R.id.iv_Auto:
                hideControls();
                this.restoreView.setVisibility(View.GONE);
                this.autoSeekBar.setProgress(this.maskView.getOffset() + 300);
                this.thresholdLayout.setVisibility(View.VISIBLE);
                anim.setDuration(500);
                anim.setFillAfter(true);
                this.bottomLayer.startAnimation(anim);
                this.maskView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.maskView.setMODE(2);
                this.maskView.invalidate();
                return;
            // Back closes the screen and leaves Homeactivity.selectedBitmap unchanged.
            case R.id.iv_Back:
                hideControls();
                this.restoreView.setVisibility(View.GONE);
                finish();
                return;
            // Manual takes the same steps as Auto, but it shows the offset panel, synced to the
            // offset plus 300, and selects mode 1.
            case R.id.iv_Manual:
                hideControls();
                this.restoreView.setVisibility(View.GONE);
                this.offsetSeekBar.setProgress(this.maskView.getOffset() + 300);
                this.maskView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.maskView.setMODE(1);
                this.maskView.invalidate();
                this.offsetLayout.setVisibility(View.VISIBLE);
                anim.setDuration(500);
                anim.setFillAfter(true);
                this.bottomLayer.startAnimation(anim);
                return;
            case R.id.iv_Restore:
                // Restore shows restoreView on top of the mask and turns maskView's touch on, as
                // Zoom or the start leave it off.
                this.restoreView.redo();
                hideControls();
                this.restoreView.setVisibility(View.VISIBLE);
                // As in Manual, the offset bar is synced to the current offset plus 300 before its
                // panel is shown.
                this.offsetSeekBar.setProgress(this.maskView.getOffset() + 300);
                this.offsetLayout.setVisibility(View.VISIBLE);
                anim.setDuration(500);
                anim.setFillAfter(true);
                this.bottomLayer.startAnimation(anim);
                this.maskView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                // maskView goes to mode 4, while restoreView keeps the mode 5 that setupEditor
                // gave it.
                this.maskView.setMODE(4);
                this.maskView.invalidate();
                return;
            case R.id.iv_Undo:
                // Undo runs once here; UndoUpdateRunnable then redraws maskView on the UI thread.
                // The dialog cannot be cancelled and stays up for about 500 ms.
                this.maskView.undo();
                // By the time this dialog appears, undo has already run on the UI thread, so the
                // history step does not depend on the background thread below.
                ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                progressDialog.setCancelable(false);
                final ProgressDialog finalProgressDialog = progressDialog;
                // The thread posts the redraw first and then sleeps 500 ms, so the time the dialog
                // stays up comes from the sleep rather than from any work. dismiss is still
                // reached if the sleep throws, because the catch only prints the stack trace.
                new Thread(new Runnable() {
                    public Activity outerActivity = EraseActivity.this;

                    @Override
                    public void run() {
                        try {
                            this.outerActivity.runOnUiThread(new UndoUpdateRunnable(EraseActivity.this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finalProgressDialog.dismiss();
                    }

                    class UndoUpdateRunnable implements Runnable {
                        final EraseActivity outerActivity;

                        UndoUpdateRunnable(EraseActivity eraseActivity) {
                            this.outerActivity = eraseActivity;
                        }

                        @Override
                        public void run() {
                            this.outerActivity.maskView.invalidate();
                        }
                    }
                }).start();
                return;
            // Zoom turns maskView's touch off, puts a new TouchListener on mainLayout and selects
            // mode 0. No panel or slide animation is shown.
            case R.id.iv_Zoom:
                hideControls();
                this.restoreView.setVisibility(View.GONE);
                this.maskView.setTouchEnabled(false);
                this.mainLayout.setOnTouchListener(new TouchListener());
                this.maskView.setMODE(0);
                this.maskView.invalidate();
                return;
            case R.id.iv_save:
                // Save builds and loads a new interstitial on each press and shows it only if
                // isLoaded() reports true at this point; otherwise it logs and carries on.
                this.interstitialAd = new InterstitialAd(this);
                this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                this.interstitialAd.loadAd(new AdRequest.Builder().build());
                if (this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                hideControls();
                // Homeactivity.selectedBitmap is the static hand-off between screens, and it holds
                // maskView's final bitmap before Editactivity is started.
                Homeactivity.selectedBitmap = this.maskView.getFinalBitmap();
                this.restoreView.setVisibility(View.GONE);
                startActivity(new Intent(EraseActivity.this, Editactivity.class));
                hideControls();
                Homeactivity.selectedBitmap = this.maskView.getFinalBitmap();
                this.restoreView.setVisibility(View.GONE);
                return;
            case R.id.iv_Redo:
                // Redo mirrors undo: it calls maskView.redo() once, a step a press, and shows a
                // non-cancellable dialog for about 500 ms.
                this.maskView.redo();
                ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                progress.setCancelable(false);
                final ProgressDialog finalProgress = progress;
                // The posted RestoreUpdateRunnable only invalidates maskView; restoreView is not
                // touched.
                new Thread(new Runnable() {
                    final EraseActivity outerActivity = EraseActivity.this;

                    @Override
                    public void run() {
                        try {
                            this.outerActivity.runOnUiThread(new RestoreUpdateRunnable(EraseActivity.this));
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finalProgress.dismiss();
                    }

                    class RestoreUpdateRunnable implements Runnable {
                        final EraseActivity outerActivity;

                        RestoreUpdateRunnable(EraseActivity eraseActivity) {
                            this.outerActivity = eraseActivity;
                        }

                        @Override
                        public void run() {
                            this.outerActivity.maskView.invalidate();
                        }
                    }
                }).start();
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ereseactivity);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        // Runs after setContentView so the views exist for lookup; the TouchListener then makes
        // zoom the starting tool.
        bindViews();
        this.mainLayout.setOnTouchListener(new TouchListener());
    }
}
