// Stand-in for the PhotoPicker library's picker entry (me.iwf.photopicker.PhotoPicker); served by no registry.
// start() opens PhotoPickerActivity for result, which lets the system picker (ACTION_GET_CONTENT, image/*) choose, or
// the camera take a picture when shown, and hands the files' paths back under KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final int REQUEST_CODE = 7101;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int photoCount = 9;
        private boolean showGif = true;
        private boolean showCamera;

        public Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        /** Chosen photos go straight back; there is no preview step to switch. */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount)
                    .putExtra(PhotoPickerActivity.EXTRA_SHOW_GIF, showGif)
                    .putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera), requestCode);
        }
    }
}
