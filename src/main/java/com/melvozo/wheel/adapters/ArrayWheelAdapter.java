/*
 * Supplies WheelView with a freshly inflated row for each request, filled with the item's string
 * value, or with empty text for an index outside the array.
 */
package com.melvozo.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * getItem inflates itemResource and looks up itemTextResource inside it, so both are set
     * before the adapter is used.
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return items.length;
    }

    public View getItem(int index, ViewGroup parent) {
        // No view reuse: each call inflates a new row, and WheelView adds it after removing the
        // old rows.
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) view.findViewById(itemTextResource);
        text.setText(index >= 0 && index < items.length ? String.valueOf(items[index]) : "");
        return view;
    }
}
