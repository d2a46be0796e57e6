/*
 * Lets the user choose the picture for the picture password and hands the choice on to
 * LockScreenSet. onCreate adds one tappable ImageView per SetImage.PICTURES entry and wires the
 * gallery row to a pick intent. onActivityResult turns a picked image's URI into a file path. Both
 * routes end in setPicture, which stores the value as the temporary picture in MySession, opens
 * LockScreenSet and closes this screen.
 */
package com.melvozo.applock;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The user picks the picture for the picture password: one of the ten built-in pictures, stored
 * as "1" to "10", or an image from the gallery, stored as its file path. The pick opens
 * LockScreenSet.
 */
public class PictureList extends AppCompatActivity {

    LinearLayout layGallery, layPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_list);

        layGallery = (LinearLayout) findViewById(R.id.layGallery);
        layPictures = (LinearLayout) findViewById(R.id.layPictures);

        // Counting from 1 matches SetImage.setImage's lookup: the stored value "3" shows
        // PICTURES[2].
        for (int i = 1; i <= SetImage.PICTURES.length; i++) {
            // A final copy per pass, so each click listener keeps its own number rather than the
            // loop counter.
            final String picture = i + "";
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            // Eight units through ConverPIXtoDPI as bottom padding leave a gap between the stacked
            // pictures.
            imageView.setPadding(0, 0, 0, ConverPIXtoDPI.PIXtoDPI(this, 8));
            SetImage.setImage(getApplicationContext(), picture, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPicture(picture);
                }
            });
            layPictures.addView(imageView);
        }

        layGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data URI, does nothing, so this screen stays open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The URI's own path is kept as the fallback when the query gives no cursor or no row.
            String path = uri.getPath();
            // A gallery answers with a content URI: its DATA column holds the file path.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            setPicture(path);
        }
    }

    /**
     * Saves the choice only as the temporary picture, then replaces this screen with
     * LockScreenSet; overridePendingTransition(0, 0) drops the switch animation and finish() keeps
     * PictureList off the back stack.
     */
    public void setPicture(String picture) {
        MySession.setPictureTemp(getApplicationContext(), picture);
        startActivity(new Intent(PictureList.this, LockScreenSet.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
