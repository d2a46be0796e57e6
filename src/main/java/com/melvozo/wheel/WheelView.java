/*
 * A vertical picker built from an ArrayWheelAdapter that shows three rows: the current item in the
 * middle at full opacity, with its faded neighbours above and below. The wheel takes every touch
 * itself. Dragging moves the selection one item per row height travelled, and a short tap above or
 * below the middle row steps one item that way. Each change rebuilds the three rows through
 * showItems, and setViewAdapter resets the selection to item 0.
 */
package com.melvozo.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melvozo.wheel.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    /**
     * downY is where the gesture began and is used to tell taps from drags; stepY is the point at
     * which the drag last moved one item.
     */
    private float downY;
    private float stepY;
    /**
     * Height of one row, fixed at ACTION_DOWN for the rest of the gesture.
     */
    private float rowHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void showItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Three rows are built even at either end; the adapter gives indexes outside the array
        // empty text, so child 1 is always the current item.
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            View row = adapter.getItem(i, this);
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(row);
        }
    }

    private void moveTo(int index) {
        // Indexes out of range or equal to the current one are ignored, so a drag past either end
        // stops at the first or last item without rebuilding.
        if (adapter != null && index >= 0 && index < adapter.getItemsCount() && index != currentItem) {
            currentItem = index;
            showItems();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event keeps taps from reaching the row views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                stepY = y;
                View middle = getChildAt(1);
                // Uses the middle row's measured height, or else a third of the wheel: a 300-pixel
                // wheel with unmeasured rows gives 100.
                rowHeight = middle != null && middle.getHeight() > 0 ? middle.getHeight() : getHeight() / 3f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rowHeight > 0) {
                    // Each full row height moved upward advances one item and moves stepY by that
                    // much: with stepY 300, y 50 and rows of 100, it steps twice and keeps the 50
                    // remainder.
                    while (stepY - y >= rowHeight) {
                        stepY -= rowHeight;
                        moveTo(currentItem + 1);
                    }
                    while (y - stepY >= rowHeight) {
                        stepY += rowHeight;
                        moveTo(currentItem - 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if the finger ended less than a quarter row from where it
                // went down, since a drag already acted during ACTION_MOVE.
                if (Math.abs(y - downY) < rowHeight / 4) {
                    View current = getChildAt(1);
                    // Falls back to the wheel's middle third when the middle row has no height
                    // yet.
                    float top = getHeight() / 3f;
                    float bottom = top * 2;
                    if (current != null && current.getHeight() > 0) {
                        top = current.getTop();
                        bottom = current.getBottom();
                    }
                    if (y < top) {
                        moveTo(currentItem - 1);
                    } else if (y >= bottom) {
                        moveTo(currentItem + 1);
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to the wheel after ACTION_DOWN.
        return true;
    }
}
