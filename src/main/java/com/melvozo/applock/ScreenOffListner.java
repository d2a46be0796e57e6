package com.melvozo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the screen goes off with the system lock on, marks the screen as locked; LockService's
 * next tick shows the overlay as a screen lock.
 */
public class ScreenOffListner extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && MySession.getSystemLock(context).equals("1")) {
            MySession.setLock(context, "1");
        }
    }
}
