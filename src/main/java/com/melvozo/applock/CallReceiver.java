package com.melvozo.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Sets the phone flag "1" while a call rings, is off-hook or goes out, and "0" when the line is
 * idle; LockService steps aside while it is "1".
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            MySession.setPhone(context, "1");
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            MySession.setPhone(context, "0");
        } else {
            MySession.setPhone(context, "1");
        }
    }
}
