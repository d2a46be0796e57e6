/*
 * A folder browser that lets the user hide or show folders under the paths StoregePath.getPath
 * supplies. With no folder selected it lists those paths; choosing a row that is not hidden stores
 * its path in SelectedPath and lists that folder, and back() climbs one level until a listed path
 * is reached, then returns to the top list. Each listing runs in a fresh FolderAsync: onPreExecute
 * points File_Array at that task's own rows and shows the back card only below the top list,
 * doInBackground fills the rows, and onPostExecute hands them to a new Folder_List_Adapter.
 */
package com.melvozo.applock;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HideFolder extends AppCompatActivity{

    ListView listView;
    CardView card_view;

    /**
     * These are the keys of each row map; Folder_List_Adapter reads and writes rows with the same
     * keys.
     */
    public static final String Key_FolderPath = "FolderPath";
    public static final String Key_FolderName = "FolderName";
    public static final String Key_IsHide = "IsHide";
    public static final String Key_IsHideble = "IsHideble";

    /**
     * Holds the rows of the listing on screen; the adapter edits this same list when a folder is
     * hidden or shown.
     */
    ArrayList<HashMap<String, String>> File_Array;

    FolderAsync folderAsync;
    ArrayList<HashMap<String, String>> Path_Array;
    /**
     * An empty string means the top list of storage paths; otherwise it holds the absolute path of
     * the folder being listed.
     */
    String SelectedPath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_folder);
        // Status bar colouring needs API 21; from API 23 the Context getColor is used, below that
        // the Resources one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.clr_black));
            }else {
                window.setStatusBarColor(getResources().getColor(R.color.clr_black));
            }
        }

        //get all storage path
        Path_Array=StoregePath.getPath(getApplicationContext());

        listView=(ListView)findViewById(R.id.listView);

        card_view=(CardView)findViewById(R.id.card_view);
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        folderAsync=new FolderAsync();
        callFolder();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //check wheather selected folder is hide or show
                if(!(""+File_Array.get(position).get(Key_IsHide)).equals("1")){
                    SelectedPath=File_Array.get(position).get(Key_FolderPath);
                    callFolder();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Inside a folder, back moves up one level; only the top list lets the activity close.
        if(!SelectedPath.equals("")){
            back();
        }else {
            super.onBackPressed();
        }
    }
    public void back() {
        // Paths are compared both with and without a trailing slash, so SelectedPath "/storage/X"
        // also matches an entry stored as "/storage/X/".
        String SelectedPath2=SelectedPath+"/";
        for (int j = 0; j < Path_Array.size(); j++)
        {
            String sP=Path_Array.get(j).get("Path");
            if(SelectedPath.equals(sP) || SelectedPath2.equals(sP)){
                SelectedPath="";
                break;
            }
        }
        // Otherwise the last segment is cut; e.g. "/storage/X/DCIM/Camera" becomes
        // "/storage/X/DCIM".
        if(!SelectedPath.equals(""))
            SelectedPath=SelectedPath.substring(0, SelectedPath.lastIndexOf("/"));

        callFolder();
    }

    @Override
    public void onDestroy() {
        if(!folderAsync.isCancelled())
            folderAsync.cancel(true);
        super.onDestroy();
    }
    /**
     * The running listing is cancelled first; a cancelled AsyncTask skips onPostExecute, so a
     * slower older run never puts its rows on screen.
     */
    public void callFolder() {
        if(!folderAsync.isCancelled())
            folderAsync.cancel(true);
        folderAsync=new FolderAsync();
        MyAsync.callAsync(folderAsync);
    }
    /**
     * Collects the files ending in .csv anywhere below parentDir, descending into every subfolder.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if(file.getName().endsWith(".csv")){
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }
    private class FolderAsync extends AsyncTask<Void, Void, Void> {
        /**
         * This run's own rows; a cancelled run that is still listing adds only to these.
         */
        private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            File_Array = rows;
            if(SelectedPath.equals(""))
                card_view.setVisibility(View.GONE);
            else
                card_view.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Top rows take each path's last segment as their name and are marked neither hidden
            // nor hideable, so the adapter shows no toggle for them.
            if(SelectedPath.equals("")){
                for (int j = 0; j < Path_Array.size(); j++)
                {
                    HashMap<String, String> mMap = new HashMap();
                    String folderName=Path_Array.get(j).get("Path");
                    folderName=folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length());
                    mMap.put(Key_FolderName, folderName);
                    mMap.put(Key_FolderPath, Path_Array.get(j).get("Path"));
                    mMap.put(Key_IsHide, "0");
                    mMap.put(Key_IsHideble, "0");
                    rows.add(mMap);
                }
            }else{
                File fDir= new File(SelectedPath);
                // listFiles gives null when the folder cannot be read, and the listing is then
                // empty.
                File[] files = fDir.listFiles();
                if(files!=null){
                    for (File file : files) {
                        if (file.isDirectory()) {

                            HashMap<String, String> mMap = new HashMap();
                            String folderName=file.getAbsolutePath();
                            folderName=folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length());
                            mMap.put(Key_FolderName, folderName);
                            mMap.put(Key_FolderPath, file.getAbsolutePath());

                            String firstChar="";
                            try {
                                // An empty name makes substring throw; firstChar then stays "" and
                                // the folder counts as visible.
                                firstChar=folderName.substring(0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A leading dot marks the folder hidden; e.g. ".Pics" gets IsHide "1".
                            // Only directories become rows.
                            if(firstChar.equals(".")){
                                mMap.put(Key_IsHide, "1");
                            }else{
                                mMap.put(Key_IsHide, "0");
                            }
                            mMap.put(Key_IsHideble, "1");
                            rows.add(mMap);

                        } else {
                            if (file.getName().endsWith(".csv")) {
                            }
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            // The adapter is rebuilt around File_Array, which onPreExecute set to this task's
            // rows.
            listView.setAdapter(null);
            Folder_List_Adapter L_Adapter = new Folder_List_Adapter (HideFolder.this, File_Array);
            L_Adapter.notifyDataSetChanged();
            listView.setAdapter(L_Adapter);
        }
    }
}
