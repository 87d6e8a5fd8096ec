/*
 * Fills a grid from a list of local image paths. It adds one extra "add" cell after the photos
 * until the list holds MAX entries. getItemCount and getItemViewType together decide whether that
 * cell exists, and onCreateViewHolder picks the layout by view type. The adapter keeps the
 * caller's list itself, so whoever changes the list must notify the adapter.
 */
package cn.brasazo.customer.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 发帖时已选图片的网格，最后一格为“添加图片”（视图类型 1），选满 6 张后不再显示
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    public final static int TYPE_ADD = 1;
    public final static int TYPE_PHOTO = 2;
    /**
     * With this many paths the add cell disappears.
     */
    public final static int MAX = 6;

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list itself; the adapter neither copies nor changes it.
     */
    private ArrayList<String> photoPaths;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.mContext = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD ? R.layout.item_photo_add : R.layout.__picker_item_photo;
        return new PhotoViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The add cell binds nothing; its layout is static.
        if (getItemViewType(position) == TYPE_PHOTO) {
            Glide.with(mContext)
                    .load(Uri.fromFile(new File(photoPaths.get(position))))
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(holder.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        int count = photoPaths.size();
        // 3 paths give 4 items, the last being the add cell; 6 paths give exactly 6.
        return count < MAX ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last path is the add cell, and only while fewer than MAX
        // paths exist. With 6 paths no position equals 6, so every cell is a photo.
        return position == photoPaths.size() && position < MAX ? TYPE_ADD : TYPE_PHOTO;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            View vSelected = itemView.findViewById(R.id.v_selected);
            // The view may be missing from a layout, so it is checked for null before being
            // hidden.
            if (vSelected != null) {
                vSelected.setVisibility(View.GONE);
            }
        }
    }
}
