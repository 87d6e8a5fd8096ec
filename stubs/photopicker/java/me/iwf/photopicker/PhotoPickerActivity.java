/*
 * Stand-in for me.iwf PhotoPicker (not served): PhotoPickerActivity, written from the app's callers.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for me.iwf.photopicker.PhotoPickerActivity (PhotoPicker library, not served here):
 * a plain screen listing the images in the device's pictures folder; tapping toggles a photo
 * (up to the count given), "完成" returns the chosen paths under SELECTED_PHOTOS.
 */
public class PhotoPickerActivity extends Activity {

    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount = 9;
    private TextView mTitleView;
    private PhotoGridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__picker_activity_photo_picker);
        // Only the count and the earlier choice are read; the camera and preview flags the builder
        // sets are ignored here, while the library shows a camera cell and opens a preview when
        // they are on.
        mMaxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        ArrayList<String> original = getIntent().getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        if (original != null) {
            mSelected.addAll(original);
        }
        loadPhotos();

        mTitleView = (TextView) findViewById(R.id.__picker_title);
        GridView gridView = (GridView) findViewById(R.id.__picker_grid);
        mAdapter = new PhotoGridAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPhotos.get(position);
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mSelected.add(path);
                }
                refresh();
            }
        });
        findViewById(R.id.__picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mSelected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        refresh();
    }

    private void loadPhotos() {
        // Only files lying directly in the public pictures folder are listed, sorted by path; the
        // library queries the media store for images in every folder.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                mPhotos.add(file.getAbsolutePath());
            }
        }
    }

    private void refresh() {
        mTitleView.setText(String.format("选择图片 (%d/%d)", mSelected.size(), mMaxCount));
        mAdapter.notifyDataSetChanged();
    }

    private class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.__picker_item_photo, parent, false);
            }
            String path = mPhotos.get(position);
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            Glide.with(PhotoPickerActivity.this)
                    .load(new File(path))
                    .centerCrop()
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(ivPhoto);
            convertView.findViewById(R.id.v_selected).setSelected(mSelected.contains(path));
            return convertView;
        }
    }
}
