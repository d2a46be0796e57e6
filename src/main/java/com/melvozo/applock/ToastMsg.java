/*
 * Shows a toast with the given text and length in one call.
 */
package com.melvozo.applock;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

    public static void mToastMsg(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
