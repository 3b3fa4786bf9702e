/*
 * A GridView that lets the user reorder items by long-press dragging. startDrag draws the pressed
 * cell into a bitmap, hides the cell and stops the parent from taking the touch. While dragBitmap
 * is set, each touch comes to onTouchEvent, which swaps the dragged item with the movable cell
 * under the finger. dispatchDraw paints the bitmap at the finger. UP or CANCEL clears the drag and
 * refreshes the adapter.
 */
package com.jalrimex.activity.news.channel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the user's channels. A long press lifts a channel that is not fixed; dragging it over
 * another movable cell reorders the list through DragAdapter.exchange, and releasing drops it.
 * The grid shows all its rows inside the scrolling page.
 */
public class DragGrid extends GridView {
    /**
     * Non-null exactly while a drag is in progress; the touch and draw code use it as the drag
     * flag.
     */
    private Bitmap dragBitmap;
    /**
     * This is the current adapter position of the dragged item; it follows each swap.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * The last touch position, updated in both the intercept and touch handlers, so startDrag (run
     * from the long-press inside super.onTouchEvent) knows where the finger is.
     */
    private float touchX, touchY;
    /**
     * The finger's offset from the cell's top-left corner, so the image stays at the point where
     * it was grabbed.
     */
    private float offsetX, offsetY;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    private DragAdapter dragAdapter() {
        return getAdapter() instanceof DragAdapter ? (DragAdapter) getAdapter() : null;
    }

    private boolean movable(int position) {
        DragAdapter adapter = dragAdapter();
        // An item can be moved only with a DragAdapter present, a real position, a non-null item,
        // and fixed not equal to 1.
        return adapter != null && position != INVALID_POSITION && adapter.getItem(position) != null
                && adapter.getItem(position).fixed != 1;
    }

    private boolean startDrag(View view, int position) {
        // A zero-size cell is rejected, because Bitmap.createBitmap does not accept a width or
        // height of 0.
        if (!movable(position) || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        dragPosition = position;
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        dragAdapter().setShowDropItem(false);
        // The real cell is hidden, so only the floating image shows where the item is.
        view.setVisibility(View.INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        // Once a drag starts, every event is intercepted, so child views cannot take the moves.
        return dragBitmap != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) touchX, (int) touchY);
                // Example: dragging from 2 over cell 5 calls exchange(2, 5) and dragPosition
                // becomes 5. Further moves over 5 do nothing. Gaps between cells return
                // INVALID_POSITION and fixed cells fail movable, so neither causes a swap.
                if (position != dragPosition && movable(position)) {
                    dragAdapter().exchange(dragPosition, position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        // Clearing dragBitmap ends the interception and the drawing of the floating image.
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        DragAdapter adapter = dragAdapter();
        if (adapter != null) {
            adapter.setShowDropItem(true);
            // The refresh rebinds every cell after the swaps made during the drag.
            adapter.notifyDataSetChanged();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // The image is drawn after the children, so it lies on top of them, offset by the grab
            // point.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large makes GridView measure the height of every row, so inside a
        // scrolling parent all items show. The shift keeps the size within MeasureSpec's size
        // bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
