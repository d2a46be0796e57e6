/*
 * Static helpers that turn density-independent sizes into pixels and name the screen's density
 * bucket from the display metrics.
 */
package com.melvozo.applock;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ConverPIXtoDPI {
   /**
    * PIX is treated as dp and pixels come back with the fraction cut off; e.g. 10 at density 1.5
    * gives 15.
    */
   public static int PIXtoDPI(Context ctx,int PIX){
       return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIX,ctx.getResources().getDisplayMetrics());

   }

    public static int dpToPx(Context ctx,int dp) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Scales by the logical density; e.g. 10 dp at density 2 gives round(20) = 20.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Thresholds are checked from the highest down and the first one met wins; e.g. density 2.625
     * is below 3.0 but at least 2.0, so "xhdpi".
     */
    public static String getDensityName(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }
}
