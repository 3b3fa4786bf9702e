/*
 * An ImageView that gives its touch handling and image matrix to a PhotoViewAttacher built in the
 * constructor. It forwards the tap listener and scale queries to that attacher and asks it to
 * refit the image whenever a new image is set.
 */
package com.jalrimex.activity.libs.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with zoom, pan and photo taps (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attacher field is still null while the superclass constructor runs, and also while
        // the attacher's own constructor runs, so the overrides below check for null.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public float getScale() {
        return attacher.getScale();
    }

    /**
     * The attacher always fits the image centred and scales it by matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // While attacher is null, a scale type from XML and the attacher's own MATRIX request both
        // reach ImageView. After that, every request is dropped so the MATRIX type stays.
        if (attacher == null) {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set by the superclass constructor comes before the attacher exists. The
        // attacher's constructor calls update itself, so that drawable is fitted too.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
