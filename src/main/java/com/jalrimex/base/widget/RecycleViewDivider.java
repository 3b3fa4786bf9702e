/*
 * The constructor accepts only the two LinearLayoutManager orientations. getItemOffsets reserves a
 * strip of mDividerHeight pixels below or to the right of each item. onDraw fills that strip for
 * each attached child, across the parent's padded width or height. Offsets and drawing use the
 * same orientation test, so the painted lines fill exactly the reserved space.
 */
package com.jalrimex.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of one colour between list items. LinearLayoutManager.HORIZONTAL draws horizontal
 * lines under each item (a vertical list); VERTICAL draws vertical lines to the right of each item.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    private final int mDividerHeight;
    private final int mOrientation;

    /**
     * @param dividerHeight the line's thickness in pixels
     * @param dividerColor  the line's colour
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        // Any other value throws here, so both later methods only need to test for HORIZONTAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        // A solid fill with anti-aliasing; the line is drawn as a rectangle, not a stroke.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Every item gets the strip, the last one included, so a line also follows the final
            // item.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only children attached to the RecyclerView are drawn; items outside the viewport get no
        // line.
        int count = parent.getChildCount();
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // The lines stop at the parent's padding, not at its outer edges.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip starts below the child's bottom margin: a bottom of 200, a margin of 8
                // and a thickness of 2 paint from 208 to 210.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(left, top, right, top + mDividerHeight, mPaint);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The same as above, sideways: the strip starts past the right margin and spans
                // the padded height.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, top, left + mDividerHeight, bottom, mPaint);
            }
        }
    }
}
