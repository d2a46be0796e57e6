package com.melvozo.applock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class GetResources {


    /**
     * From API 23 the color is resolved against the context's theme; older versions use the
     * single-argument call.
     */
    public static final int getColor(Context context, int id) {
       
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, context.getTheme());
        } else {
          return context.getResources().getColor(id);
        }

    }

    /*This method is used to get a drawable: below api level 23 it simply uses getResources().getDrawable(drawable id); from api level 23 it uses context.getTheme() to get the drawable*/

    public static final Drawable getDrawable(Context context, int id) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
          return context.getResources().getDrawable(id);
        }

    }
}
