/*
 * A RecyclerView adapter that shows a list of image paths as thumbnails. Paths come from the
 * constructor or from setData. Rows are inflated from the picker's photo item layout, and Glide
 * loads each non-empty path center-cropped with placeholder and error images. The holder hides the
 * selection overlay, so cells show no selection marker.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

public class InvitaPhotoAdapter extends RecyclerView.Adapter<InvitaPhotoAdapter.PhotoViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getItemCount returns 0 before any data is set.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();

    public InvitaPhotoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The given list becomes photoPaths itself, not a copy; a null here would make getItemCount
     * throw.
     */
    public InvitaPhotoAdapter(Context context, ArrayList<String> images) {
        photoPaths = images;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }



    /**
     * Swaps the list reference without notifying observers, so it must run before the adapter is
     * attached, or the caller must notify afterwards.
     */
    public void setData(ArrayList<String> paths) {
        photoPaths = paths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__picker_item_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // With an empty list no lookup is made.
        if(photoPaths.size() > 0){
            String path = photoPaths.get(position);
            if (!TextUtils.isEmpty(path)) {
                // thumbnail(0.1f) first shows a tenth-size version while the full image loads; a
                // failed load shows the broken-image drawable.
                Glide.with(mContext)
                        .load(path)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_broken_image_black_48dp)
                        .into(holder.ivPhoto);
            } else {
                // An empty path gets the placeholder set directly, so a recycled cell drops its
                // previous photo.
                holder.ivPhoto.setImageResource(R.drawable.__picker_ic_photo_black_48dp);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private View vSelected;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            // The overlay view may be absent from the layout; when it exists it is hidden.
            vSelected = itemView.findViewById(R.id.v_selected);
            if (vSelected != null) {
                vSelected.setVisibility(View.GONE);
            }
        }
    }


}
