package com.melvozo.applock;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage {

    /**
     * The ten built-in pictures, stored as "1" to "10".
     */
    public static final int[] PICTURES = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic3, R.drawable.pic4,
            R.drawable.pic5, R.drawable.pic6, R.drawable.pic7, R.drawable.pic8, R.drawable.pic9, R.drawable.pic10};

    /**
     * "1" to "10" show the built-in picture of that number; any other value is a file path.
     */
    public static void setImage(Context context, String picture, ImageView imageView) {
        for (int i = 1; i <= PICTURES.length; i++) {
            if (picture.equals(i + "")) {
                Picasso.with(context).load(PICTURES[i - 1]).into(imageView);
                return;
            }
        }
        Picasso.with(context).load(new File(picture)).into(imageView);
    }
}
