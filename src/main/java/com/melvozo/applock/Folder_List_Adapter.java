/*
 * Binds HideFolder's folder rows to a ListView and lets a row's toggle hide or show that folder on
 * disk. Hiding creates a .nomedia file inside the folder and renames it to a name with a leading
 * dot; showing deletes .nomedia and renames it back without the dot. Around each rename the click
 * handler rebuilds fileListArray through getListFiles, then calls refreshFromMedia after showing
 * or deleteFromMedia after hiding, so the media store learns where the files went. On success the
 * row map is replaced in the shared data list and the list is redrawn.
 */
package com.melvozo.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Folder_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * This is the list the activity passes in; click handlers replace entries here, so the
     * caller's list follows renamed folders.
     */
    private  ArrayList<HashMap<String, String>> data;

    public Folder_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d) {
        this.activity = a;
        this.data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        View v = convertView;

        if (v == null) {
            // Allocate a new ConverterView and populate its fields by inflating the XML file.
            v = inflater.inflate(R.layout.folder_list_adapter, null);
            holder = new MyHolderView(v);
            v.setTag(holder);

        } else {
            // The holder stores references to the row's views.
            holder = (MyHolderView) v.getTag();
        }
        HashMap<String,String> myMap = data.get(position);

        // Each value is prefixed with "", so a missing key reads as "null" and never as null; for
        // the flags, only "1" counts as set.
        String sName=""+myMap.get(HideFolder.Key_FolderName);
        final String sIsHide=""+myMap.get(HideFolder.Key_IsHide);
        String sIsHideble=""+myMap.get(HideFolder.Key_IsHideble);
        final String sPath = "" + myMap.get(HideFolder.Key_FolderPath);

        if(sIsHide.equals("1")){
            // hidden folder: show the name without its leading dot
            try {
                // On an empty name substring(1, 0) throws; the exception is caught and sName stays
                // as read.
                sName=sName.substring(1,sName.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.txtName.setText(sName);
            holder.imgHide.setImageResource(R.drawable.hide_icon);
        }else{
            holder.txtName.setText(sName);
            holder.imgHide.setImageResource(R.drawable.show_icon);
        }

        // Only rows marked hideable get the toggle; rows carrying "0" show none.
        if(sIsHideble.equals("1")){
            holder.LayHide.setVisibility(View.VISIBLE);

        }else{
            holder.LayHide.setVisibility(View.GONE);
        }

        // Every bind installs a fresh listener, because a recycled view would otherwise keep the
        // previous row's position and path in its closure.
        holder.LayHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // mPth keeps the trailing slash and mName is the last segment; e.g. "/sdcard/Pics"
               // splits into "/sdcard/" and "Pics". With no slash at all, lastIndexOf gives -1,
               // mPth is empty and mName is the whole path.
               String mPth=""+sPath.substring(0,sPath.lastIndexOf("/") + 1);
               String mName=""+sPath.substring(sPath.lastIndexOf("/") + 1,sPath.length());

                // Each click starts a fresh collection, so the media calls below see only this
                // folder's files.
                fileListArray=new ArrayList<>();


                Log.e("mPth","-"+mPth);
                Log.e("mName","-"+mName);

                if(sIsHide.equals("1")){
                    // unhide: rename the folder without its leading dot
                    try {
                        File oldFile=new File(mPth,mName);
                        // Drops the first character, the dot; e.g. ".Pics" becomes "Pics".
                        mName=mName.substring(1,mName.length());
                        File newFile = new File(mPth,mName);
                        // The rename runs only when the target name is free, so an existing
                        // visible folder is never replaced and a refused show keeps .nomedia.
                        if(!newFile.exists()){
                            // .nomedia is removed from the still-hidden folder before the rename,
                            // so the folder no longer carries it once it is visible.
                            File fNoMedia = new File(sPath, ".nomedia");
                            try {
                                boolean isDelete = fNoMedia.delete();
                                if (isDelete){
                                    Log.e("isDelete","true");
                                }else{
                                    Log.e("isDelete","false");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Files are listed under the new visible path after the rename, so
                            // refreshFromMedia scans the paths the files now have.
                            boolean success = oldFile.renameTo(newFile);
                            //gettin all files of this folder for refresh gallery
                            getListFiles(newFile);
                            if(success){
                                Log.e("newFile","-"+newFile.getAbsolutePath());

                                //insert new path in all data
                                HashMap<String, String> mMap = new HashMap<>();
                                // A new map replaces the row: the visible path, IsHide "0", still
                                // hideable, and the name without its dot.
                                mMap.put(HideFolder.Key_FolderPath, newFile.getAbsolutePath());
                                mMap.put(HideFolder.Key_IsHide, "0");
                                mMap.put(HideFolder.Key_IsHideble, "1");
                                mMap.put(HideFolder.Key_FolderName, mName);
                                data.set(position, mMap);
                                notifyDataSetChanged();

                                //refresh gallery
                                refreshFromMedia();
                            }
                        }else {

                            // Showing is refused when a folder with the undotted name already
                            // exists, and nothing on disk changes.
                            ToastMsg.mToastMsg(activity, "Already visible folder available with this name", Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{

                    try {
                        File oldFile=new File(mPth,mName);

                        // The hidden name is the same name with a leading dot; e.g. "c" becomes
                        // ".c". A refused hide creates no .nomedia.
                        File newFile = new File(mPth,"."+mName);
                        if(!newFile.exists()){
                            // .nomedia goes into the visible folder before the rename, so it moves
                            // along with the folder; the scan call reports it to the media scanner
                            // with an empty completion callback.
                            File fNoMedia = new File(sPath, ".nomedia");

                            // createNewFile returns false and leaves an existing .nomedia as it
                            // is; an IOException here skips the rename and is caught at the end of
                            // this branch.
                            fNoMedia.createNewFile();
                            MediaScannerConnection.scanFile(activity, new String[]{fNoMedia.toString()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {

                                        }
                                    });

                            // Files are listed before the rename, under their old visible paths;
                            // after the rename those paths no longer exist, which is the test
                            // deleteFromMedia applies.
                            getListFiles(oldFile);

                            boolean success = oldFile.renameTo(newFile);

                            if(success){
                                //update path in all data
                                HashMap<String, String> mMap = new HashMap<>();
                                mMap.put(HideFolder.Key_FolderPath, newFile.getAbsolutePath());
                                mMap.put(HideFolder.Key_IsHide, "1");
                                mMap.put(HideFolder.Key_IsHideble, "1");
                                // The stored name gains the dot, so this row takes the hidden
                                // branch when it is bound again.
                                mMap.put(HideFolder.Key_FolderName, "."+mName);
                                data.set(position, mMap);
                                notifyDataSetChanged();

                                //delete from gallery
                                deleteFromMedia();

                            }else{
                                // A failed rename leaves the folder visible, so its .nomedia goes.
                                fNoMedia.delete();
                            }
                        }else{
                            // Hiding is refused when the dotted name is already taken; no .nomedia
                            // has been created at this point.
                            ToastMsg.mToastMsg(activity, "Already hidden folder available with this name", Toast.LENGTH_LONG);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }
    /**
     * Absolute file paths collected by getListFiles for the last toggle; the click handler and the
     * media methods share it, and it is cleared only at the start of a click.
     */
    ArrayList<String> fileListArray = new ArrayList<String>();

    /**
     * Runs after a folder is shown: for each collected path that exists, it sends a scan-file
     * broadcast and also asks MediaScannerConnection to scan it, each in its own try, so one
     * failure does not skip the other. A mounted broadcast for the external storage root follows,
     * and any exception it raises is caught and logged.
     */
    public void refreshFromMedia() {
            for (int j = 0; j < fileListArray.size(); j++) {
                String fileUri = "" + fileListArray.get(j);
                File file = new File(fileUri);
                if (file.exists()) {
                    try {

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        activity.sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        MediaScannerConnection.scanFile(activity, new String[]{fileUri}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                Log.e("ACTION_MEDIA_MOUNTED", "ACTION_MEDIA_MOUNTED");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    /**
     * Only collected paths that no longer exist are touched. Their image, video and audio rows are
     * removed by exact DATA match.
     */
    public void deleteFromMedia() {
        try {
            for (int j = 0; j < fileListArray.size(); j++) {
                String fileUri = "" + fileListArray.get(j);
                File file = new File(fileUri);
                if (!file.exists()) {
                    try {
                        // Images are matched on getPath() of a File built from the string, while
                        // video and audio are matched on the raw string.
                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.ImageColumns.DATA + "=?",
                                new String[]{(new File(fileUri)).getPath()});
                    } catch (Exception e) {
                        Log.e("Delete Error1", "" + e.toString());
                    }

                    try {

                        // strName is only logged; the deletes below do not use it.
                        String strName = fileUri.substring(fileUri.lastIndexOf("/") + 1, fileUri.length());
                        Log.e("Delete File Name", "" + strName);

                        // Only rows of this file's old path are removed, so files of the same name
                        // in other folders keep theirs.
                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{fileUri});

                        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + "=?", new String[]{fileUri});

                    } catch (Exception e) {
                        Log.e("Delete Error 2", "" + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mounted broadcast is sent even when the list is empty or every delete failed.
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            Log.e("ACTION_MEDIA_MOUNTED", "ACTION_MEDIA_MOUNTED");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Does both media updates in one pass over fileListArray. From KitKat on, paths that exist get
     * a scan broadcast and missing ones are deleted from the image, video and audio tables. Below
     * KitKat only missing paths are handled, with all three deletes in one try, so a failure on
     * images skips video and audio. It ends with the same mounted broadcast.
     */
    public void refreshGallery() {

            for (int j = 0; j < fileListArray.size(); j++) {
                String fileUri = "" + fileListArray.get(j);
                File file = new File(fileUri);
                Log.e("File", "-" + fileUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Above API 19
                    if (file.exists()) {
                        // will add file
                        // If the folder is unhidding then refresh is needed
                        try {

                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(fileUri));
                            mediaScanIntent.setData(contentUri);
                            activity.sendBroadcast(mediaScanIntent);
                            Log.e("Add File", "" + fileUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // will delete file
                        try {
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.ImageColumns.DATA + "=?",
                                    new String[]{(new File(fileUri)).getPath()});
                        } catch (Exception e) {
                            Log.e("Delete Error1", "" + e.toString());
                        }

                        try {

                            String strName = fileUri.substring(fileUri.lastIndexOf("/") + 1, fileUri.length());
                            Log.e("Delete File Name", "" + strName);

                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?", new String[]{fileUri});

                            activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Audio.Media.DATA + "=?", new String[]{fileUri});

                        } catch (Exception e) {
                            Log.e("Delete Error 2", "" + e.toString());
                        }

                        Log.e("Delete File", "" + fileUri);
                    }
                } else if (!file.exists()) {
                    // Lower API 19 KitKat: will delete file
                    try {
                        String strName = fileUri.substring(fileUri.lastIndexOf("/") + 1, fileUri.length());
                        Log.e("Delete File Name", "" + strName);

                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{fileUri});

                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{fileUri});

                        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + "=?", new String[]{fileUri});
                    } catch (Exception e) {
                        Log.e("Delete Error 2", "" + e.toString());
                    }
                }
            }
            try {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                Log.e("ACTION_MEDIA_MOUNTED", "ACTION_MEDIA_MOUNTED");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    /**
     * Depth-first walk that appends the absolute path of every plain file below parentDir, nested
     * folders included; it never clears fileListArray itself. listFiles returns null for a missing
     * path or a non-directory, so such a call adds nothing. E.g. a folder holding a.jpg and
     * sub/b.jpg adds both full paths.
     */
    public void getListFiles(File parentDir) {
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {

                if (file.isDirectory()) {
                   getListFiles(file);
                } else {

                    fileListArray.add(file.getAbsolutePath());
                }
            }
        }
    }

    // Java Class To Hold View Layout in ListView.

    class MyHolderView {
        TextView txtName;

        ImageView imgFolder;
        ImageView imgHide;
        LinearLayout LayHide;

        /**
         * Finds the four row views once per inflated layout; getView never sets imgFolder.
         */
        MyHolderView(View v) {
            imgFolder = (ImageView) v.findViewById(R.id.imgFolder);
            imgHide = (ImageView) v.findViewById(R.id.imgHide);
            txtName = (TextView) v.findViewById(R.id.txtName);
            LayHide = (LinearLayout) v.findViewById(R.id.LayHide);
        }
    }
}
