/*
 * Stand-in for me.iwf PhotoPicker (not served): PhotoPicker, written from the app's callers.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for me.iwf.photopicker.PhotoPicker (PhotoPicker library, not served here):
 * the builder that opens the picker screen and the keys its result comes back under.
 */
public class PhotoPicker {

    public final static int REQUEST_CODE = 233;
    public final static String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    final static String EXTRA_MAX_COUNT = "MAX_COUNT";
    final static String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    final static String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    final static String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private Bundle mPickerOptionsBundle = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPickerOptionsBundle.putInt(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mPickerOptionsBundle.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mPickerOptionsBundle.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> imagesUri) {
            mPickerOptionsBundle.putStringArrayList(EXTRA_ORIGINAL_PHOTOS, imagesUri);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(mPickerOptionsBundle);
            // Opens the picker straight away, whereas PhotoPicker first checks the read-storage
            // permission and starts nothing without it.
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
