/*
 * An image view whose height follows its width by the ratio held in radio, which is read from the
 * GridImage styleable or set in code. With a ratio of zero it keeps the height the parent offers.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalrimex.activity.R;

public class GridImage extends AppCompatImageView {
    /**
     * Height-to-width factor; 0 turns the ratio off.
     */
    private float radio = 0.0f;

    public GridImage(Context context) {
        super(context);
    }

    public GridImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridImage, 0, 0);
        // Reads the first attribute of the GridImage styleable, falling back to 0 when the
        // attribute is absent.
        radio = a.getFloat(0, (float) 0.00);
        a.recycle();
    }

    public GridImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridImage, defStyleAttr, 0);
        radio = a.getFloat(0, (float) 0.00);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (radio != 0) {
            // Rounds to the nearest pixel: width 300 and radio 0.5625 give 168.75 + 0.5 = 169.25,
            // which is cast to 169.
            height = (int) (width * radio + 0.5f);
        }

        // Uses the spec sizes as they are, ignoring both the spec modes and the drawable's own
        // size.
        setMeasuredDimension(width, height);
    }

    /**
     * Takes effect at the next measure pass; this setter does not request a layout itself.
     */
    public void setRadio(float radio) {
        this.radio = radio;
    }
}
