package com.melvozo.applock;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StoregePath {

    /**
     * One map per storage root under the key "Path": the primary external storage first, then
     * each removable volume, found from the app's files folder on it ("/root/Android/data/...").
     */
    public static ArrayList<HashMap<String, String>> getPath(Context context) {
        ArrayList<HashMap<String, String>> paths = new ArrayList<HashMap<String, String>>();
        addPath(paths, Environment.getExternalStorageDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    String path = dir.getAbsolutePath();
                    addPath(paths, path.substring(0, path.indexOf("/Android/data")));
                }
            }
        }
        return paths;
    }

    private static void addPath(ArrayList<HashMap<String, String>> paths, String path) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Path", path);
        paths.add(map);
    }
}
