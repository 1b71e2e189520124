/*
 * Lets the user pick an image with the system's content picker, decodes it into the shared static
 * selectedBitmap and then opens FreeCropActivity. The button click sends the request tagged with
 * PICK_IMAGE. onActivityResult checks that same code, decodes the stream behind the returned URI
 * and only then starts the next screen, so that screen reads a bitmap that is already set.
 */
package com.norsavo.editing_apps.autocutimageediting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * Launcher screen. Its button asks the system for an image; the picked image goes to
 * FreeCropActivity through selectedBitmap, which each screen hands to the next.
 */
public class Homeactivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PICK_IMAGE = 1;
    public static Bitmap selectedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without data return here, leave
        // selectedBitmap unchanged and stay on this screen, as the cancel test checks.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            selectedBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Homeactivity", "The picked image could not be read", e);
            return;
        }
        startActivity(new Intent(this, FreeCropActivity.class));
    }
}
