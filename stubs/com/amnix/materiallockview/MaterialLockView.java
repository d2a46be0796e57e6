// Stand-in for the outside MaterialLockView pattern-lock view, written for this project
// from its callers (PatternLock.java and LockService.java).
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialLockView extends View {

    public enum DisplayMode { Correct, Animate, Wrong }

    public static class Cell {
        public int row;
        public int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public static class OnPatternListener {
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] chosen = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private OnPatternListener listener;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                chosen[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                clearPattern();
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                StringBuilder simple = new StringBuilder();
                for (Cell cell : pattern) {
                    simple.append(cell.row * 3 + cell.column + 1);
                }
                if (listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern), simple.toString());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float hitRadius = Math.min(cellWidth, cellHeight) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - (c + 0.5f) * cellWidth;
                float dy = y - (r + 0.5f) * cellHeight;
                if (!chosen[r][c] && dx * dx + dy * dy <= hitRadius * hitRadius) {
                    chosen[r][c] = true;
                    pattern.add(new Cell(r, c));
                    invalidate();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float dotRadius = Math.min(cellWidth, cellHeight) / 8f;
        int pathColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(120, 230, 140);
        boolean showPath = !inStealthMode;

        if (showPath && pattern.size() > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dotRadius / 2f);
            paint.setColor(pathColor);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                        (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                paint.setColor(showPath && chosen[r][c] ? pathColor : Color.LTGRAY);
                canvas.drawCircle((c + 0.5f) * cellWidth, (r + 0.5f) * cellHeight, dotRadius, paint);
            }
        }
    }
}
