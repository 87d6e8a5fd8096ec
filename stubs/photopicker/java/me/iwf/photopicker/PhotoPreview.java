/*
 * Stand-in for me.iwf PhotoPicker (not served): PhotoPreview, written from the app's callers.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for me.iwf.photopicker.PhotoPreview (PhotoPicker library, not served here):
 * the builder that opens the preview screen of the chosen photos.
 */
public class PhotoPreview {

    public final static int REQUEST_CODE = 666;

    final static String EXTRA_CURRENT_ITEM = "current_item";
    final static String EXTRA_PHOTOS = "photos";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private Bundle mPreviewOptionsBundle = new Bundle();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            mPreviewOptionsBundle.putStringArrayList(EXTRA_PHOTOS, photoPaths);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mPreviewOptionsBundle.putInt(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPagerActivity.class);
            intent.putExtras(mPreviewOptionsBundle);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
