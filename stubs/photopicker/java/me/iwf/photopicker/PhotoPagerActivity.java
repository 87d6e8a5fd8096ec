/*
 * Stand-in for me.iwf PhotoPicker (not served): PhotoPagerActivity, written from the app's callers.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for me.iwf.photopicker.PhotoPagerActivity (PhotoPicker library, not served here):
 * shows the chosen photos one at a time (tap the photo for the next one), "删除" drops the shown
 * one, and leaving the screen returns the remaining paths under SELECTED_PHOTOS.
 */
public class PhotoPagerActivity extends Activity {

    private ArrayList<String> mPhotos;
    private int mCurrent;
    private ImageView mImageView;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_photo_pager);
        mPhotos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        } else {
            mPhotos = new ArrayList<>(mPhotos);
        }
        mCurrent = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
        mImageView = (ImageView) findViewById(R.id.__picker_preview_image);
        mTitleView = (TextView) findViewById(R.id.__picker_title);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPhotos.isEmpty()) {
                    mCurrent = (mCurrent + 1) % mPhotos.size();
                    show();
                }
            }
        });
        findViewById(R.id.__picker_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPhotos.isEmpty()) {
                    // The photo is dropped at once, with no undo; the library's pager shows a
                    // snackbar that can undo the deletion.
                    mPhotos.remove(mCurrent);
                    if (mPhotos.isEmpty()) {
                        onBackPressed();
                        return;
                    }
                    mCurrent = Math.min(mCurrent, mPhotos.size() - 1);
                    show();
                }
            }
        });
        show();
    }

    private void show() {
        if (mCurrent < 0 || mCurrent >= mPhotos.size()) {
            mCurrent = 0;
        }
        mTitleView.setText(mPhotos.isEmpty() ? "" : (mCurrent + 1) + "/" + mPhotos.size());
        if (!mPhotos.isEmpty()) {
            Glide.with(this)
                    .load(new File(mPhotos.get(mCurrent)))
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(mImageView);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mPhotos);
        setResult(RESULT_OK, intent);
        finish();
    }
}
