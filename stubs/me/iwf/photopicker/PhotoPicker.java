// Small replacement for PhotoPicker (me.iwf.photopicker): starts PhotoPickerActivity, which returns the chosen paths under "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Intent mIntent = new Intent();

        public Builder setPhotoCount(int count) {
            mIntent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /** The grid has no camera cell here (the app has its own camera path). */
        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        /** A tap in the grid always marks the photo; the grid opens no preview. */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        /** Paths shown as already chosen. */
        public Builder setSelected(ArrayList<String> selected) {
            mIntent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            mIntent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(mIntent, requestCode);
        }
    }
}
