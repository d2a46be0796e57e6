package com.melvozo.applock;

import android.os.Environment;

public class URLString {

    /**
     * The app's picture folder on external storage; Home creates it at start.
     */
    public static final String RootImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AppLock";
}
