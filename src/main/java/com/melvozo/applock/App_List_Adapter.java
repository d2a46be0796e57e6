/*
 * Fills a ListView with one row per app: the name from the row map's "AppName", an icon from
 * DrawableArray at the same position, and a lock button driven by the map's "IsLock" value.
 * Tapping the button flips "IsLock" between "1" and "0" in the list passed to the constructor and
 * redraws, so the caller's own list holds the new state.
 */
package com.melvozo.applock;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class App_List_Adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    private  ArrayList<HashMap<String, String>> data;
    /**
     * Icons are matched to rows by index, so entry i belongs to data row i.
     */
    private ArrayList<Drawable> DrawableArray;


    public App_List_Adapter(Activity a, ArrayList<HashMap<String, String>> d, ArrayList<Drawable> DrawableArray) {
        this.activity = a;
        this.data = d;
        this.DrawableArray = DrawableArray;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only data sets the row count; the length of DrawableArray plays no part.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map; the row is read from data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView holder = null;
        View v = convertView;

        // A recycled row already carries a holder in its tag from an earlier inflation, so only a
        // fresh view is inflated.
        if (v == null) {
            // Allocate a new ConverterView and populate its fields by inflating the XML file.
            v = inflater.inflate(R.layout.applist_adapter, null);
            holder = new MyHolderView(v);
            v.setTag(holder);

        } else {
            // The holder stores references to the row's views.
            holder = (MyHolderView) v.getTag();
        }
        HashMap<String,String> myMap = data.get(position);

        // Prefixing with "" turns a missing key into the text "null", which gets the off button
        // like any value other than "1".
        final String strIsLock=""+myMap.get("IsLock");

        // If DrawableArray has no entry at this position, the exception is caught and logged, and
        // the image view keeps what it showed before.
        try {
            holder.img.setImageDrawable(DrawableArray.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.txt.setText(myMap.get("AppName"));
        /* IsLock "1" shows the on button, anything else the off button */
        if (strIsLock.equals("1"))
        {
            holder.imgLock.setImageResource(R.drawable.small_onbttn);
        }
        else {
            holder.imgLock.setImageResource(R.drawable.small_offbttn);
        }
        // Each bind sets a new listener, replacing the one a recycled view had, so a click acts on
        // this row's position.
        holder.imgLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String,String> myMap = data.get(position);

                // The state is read again at click time, not taken from strIsLock, because earlier
                // clicks may have flipped it since the row was bound.
                String strIsLock2=""+myMap.get("IsLock");

                if(strIsLock2.equals("1") ){
                    myMap.put("IsLock","0");
                }else{
                    myMap.put("IsLock","1");
                }
                // The map was changed in place, so this stores the same object back;
                // notifyDataSetChanged then rebinds the rows to show the new button.
                data.set(position, myMap);
               notifyDataSetChanged();
            }
        });
        return v;
    }

    // Java Class To Hold View Layout in ListView.

    class MyHolderView {
        TextView txt;
        ImageView img;
        ImageView imgLock;

        /**
         * Looks up the three views once per inflated row, so later binds reuse them.
         */
        MyHolderView(View v) {
            txt = (TextView) v.findViewById(R.id.txt);
            img = (ImageView) v.findViewById(R.id.img);
            imgLock = (ImageView) v.findViewById(R.id.imgLock);
        }
    }
}
