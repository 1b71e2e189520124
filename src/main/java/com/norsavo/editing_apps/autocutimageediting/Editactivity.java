package com.norsavo.editing_apps.autocutimageediting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/** Shows the image saved on the erase screen, handed on through Homeactivity.selectedBitmap. */
public class Editactivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold an ImageView with id result. It shows selectedBitmap as it stands
        // when this screen opens.
        setContentView(R.layout.activity_edit);
        ((ImageView) findViewById(R.id.result)).setImageBitmap(Homeactivity.selectedBitmap);
    }
}
