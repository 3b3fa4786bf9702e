// Stand-in for the PhotoPicker library's preview entry (me.iwf.photopicker.PhotoPreview); served by no registry.
// start() opens PhotoPickerActivity in preview mode, which hands the remaining paths back under KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {
    public static final int REQUEST_CODE = 7102;
    public static final String KEY_SELECTED_PHOTOS = PhotoPicker.KEY_SELECTED_PHOTOS;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;
        private boolean showDeleteButton = true;

        public Builder setPhotos(ArrayList<String> photos) {
            this.photos = photos;
            return this;
        }

        public Builder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        public Builder setShowDeleteButton(boolean showDeleteButton) {
            this.showDeleteButton = showDeleteButton;
            return this;
        }

        /**
         * The library opens its own pager screen for preview; this stub opens PhotoPickerActivity
         * instead, which enters preview mode because the photo list is given.
         */
        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class)
                    .putStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTOS, photos)
                    .putExtra(PhotoPickerActivity.EXTRA_CURRENT_ITEM, currentItem)
                    .putExtra(PhotoPickerActivity.EXTRA_SHOW_DELETE, showDeleteButton), requestCode);
        }
    }
}
