/*
 * Shows one zoomable image, loaded from mImageUrl, as one page of the album pager. The caller must
 * set mImageUrl before the view is created, because onCreateView starts the load straight away.
 * LoadImage shows the image view while loading. On failure it swaps in a tappable error image that
 * starts the load again. Once an image loads, taps on it are passed to the hosting
 * ImagePagerActivity.
 */
package com.jalrimex.activity.news.album;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.libs.photoview.PhotoView;
import com.jalrimex.activity.libs.photoview.PhotoViewAttacher;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageDetailFragment extends Fragment {
    /**
     * Image URL set directly by ImagePagerActivity when it creates the fragment; it is read on
     * every LoadImage call.
     */
    public String mImageUrl;
    private ImageView imageFailed;
    private PhotoView imageView;
    private PhotoViewAttacher mAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.album_detail_fragment, container, false);
        imageView = (PhotoView) v.findViewById(R.id.image);
        imageFailed = (ImageView) v.findViewById(R.id.image_failed);
        imageFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadImage();
            }
        });
        LoadImage();
        return v;
    }

    /**
     * Also used as the retry action, so it first resets the view to the loading state: the error
     * image is hidden and made unclickable, which blocks a second retry while one is still
     * running.
     */
    private void LoadImage(){
        imageFailed.setVisibility(View.GONE);
        imageFailed.setClickable(false);
        imageView.setVisibility(View.VISIBLE);
        ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.waiting)
                .setFailureDrawableId(R.drawable.waiting)
                .build();
        x.image().bind(imageView, mImageUrl, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // The zoom attacher is created only after a successful load, so tap handling
                // exists only for images that are actually shown.
                mAttacher = new PhotoViewAttacher(imageView);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // The host is cast to ImagePagerActivity. The null check covers a tap that
                        // arrives after the fragment has been detached.
                        ImagePagerActivity activity = (ImagePagerActivity)getActivity();
                        if(activity != null)
                            activity.imageClick();
                    }
                });
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                imageView.setVisibility(View.GONE);
                imageFailed.setVisibility(View.VISIBLE);
                imageFailed.setClickable(true);
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }

        });
    }

    /**
     * Paired with onPageEnd in onPause so the analytics page time covers only the period this
     * fragment is visible.
     */
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
