/*
 * Draws the text itself instead of letting TextView place it: it takes line breaks from the view's
 * Layout and then draws each line. A line that ends a paragraph goes down as one string from the
 * left padding. Any other line is drawn one character at a time, with the leftover width shared
 * evenly between characters.
 */
package com.jalrimex.base;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that spreads every full line across the whole width; the last line of each
 * paragraph stays left-aligned.
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there are no line breaks yet, so drawing falls back to the
        // normal TextView path.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is skipped, so the paint must take the current text colour and state here
        // or lines would draw in a stale colour.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        // Width available for text; the justified gap is computed against this, not the full view
        // width.
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line ending in "\n" closes a paragraph, as does the very last line of the layout.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String visible = line.replace("\n", "");
            // A line of zero or one visible characters has no gaps, and the division below would
            // divide by zero or by minus one.
            if (lastOfParagraph || visible.length() < 2) {
                canvas.drawText(visible, getPaddingLeft(), y, paint);
                continue;
            }
            // Leftover width split over the gaps between characters, e.g. a width of 300, text
            // measuring 240 and 7 characters give (300 − 240) / 6 = 10 px per gap.
            float gap = (viewWidth - paint.measureText(visible)) / (visible.length() - 1);
            float x = getPaddingLeft();
            // Each character advances x by its own measured width plus the gap, so the last
            // character ends at the right padding.
            for (int c = 0; c < visible.length(); c++) {
                String ch = String.valueOf(visible.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
