/*
 * Wraps Glide image loading behind a lazily created shared instance. Each method builds one
 * request from a URL string, or clears Glide's caches. Most overloads pass the same drawable id as
 * both placeholder and error image, turn off the fade animation and cache the transformed result
 * on disk. Requests started through Glide.with(context) follow that context's lifecycle. Apart
 * from the singleton, the class holds no state.
 */
package org.brasazo.ones.base.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

public class GlideUtils {
    private static GlideUtils instance;

    public static GlideUtils getInstance() {
        // Locking on the class object means concurrent first calls create only one instance; every
        // call takes the lock.
        synchronized (GlideUtils.class) {
            if (instance == null) {
                instance = new GlideUtils();
            }
            return instance;
        }
    }

    /**
     * DiskCacheStrategy.RESULT stores the resized, transformed output rather than the downloaded
     * source, so a different target size triggers a new decode.
     */
    public void loadImage(String imgUrl, Context context, ImageView imageView, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    /**
     * The thumbnail is the same image loaded at sizeMultiplier of the target size (0.1f gives 10%)
     * and is shown until the full image arrives.
     */
    public void loadImage(String imgUrl, Context context, ImageView imageView, float sizeMultiplier, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .thumbnail(sizeMultiplier)
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public void loadImage(String imgUrl, Context context, ImageView imageView, DiskCacheStrategy diskCacheStrategy, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .diskCacheStrategy(diskCacheStrategy)
                .into(imageView);
    }

    /**
     * Only the memory cache is skipped, so the image can still come from disk. Placeholder,
     * animation and disk strategy are left at Glide's defaults.
     */
    public void loadImage(String imgUrl, Context context, ImageView imageView) {
        Glide.with(context)
                .load(imgUrl)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Passing true behaves like the three-argument overload above; false uses the memory cache as
     * usual.
     */
    public void loadImage(String imgUrl, Context context, ImageView imageView, boolean skipFlag) {
        Glide.with(context)
                .load(imgUrl)
                .skipMemoryCache(skipFlag)
                .into(imageView);
    }

    public void loadImage(String imgUrl, Context context, ImageView imageView, DiskCacheStrategy diskCacheStrategy, boolean skipFlag, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .skipMemoryCache(skipFlag)
                .diskCacheStrategy(diskCacheStrategy)
                .into(imageView);
    }

    /**
     * Glide expects clearMemory on the main thread.
     */
    public void clearMemory(Context context) {
        Glide.get(context)
                .clearMemory();
    }

    /**
     * Glide expects clearDiskCache off the main thread, because it deletes files.
     */
    public void clearDiskCache(Context context) {
        Glide.get(context)
                .clearDiskCache();
    }

    /**
     * priority changes the order in which pending requests are served; no disk strategy is set, so
     * Glide's default applies.
     */
    public void loadImageWithPriority(String imgUrl, Context context, ImageView imageView, Priority priority, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .priority(priority)
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .into(imageView);
    }

    /**
     * radius is passed to GlideRoundTransform as given, in dp.
     */
    public void loadRoundImage(String imgUrl, Context context, ImageView imageView, int radius, int errorId) {
        // The transform runs after decoding, and RESULT caches the rounded output, so later loads
        // skip the rounding.
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorId)
                .error(errorId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new GlideRoundTransform(context, radius))
                .into(imageView);
    }

    /**
     * Uses GlideRoundTransform's single-argument constructor, so the corner radius comes from that
     * class.
     */
    public void loadRoundImage(String imgUrl, Context context, ImageView imageView, int errorId) {
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorId)
                .error(errorId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new GlideRoundTransform(context))
                .into(imageView);
    }

    public void loadCircleImage(String imgUrl, Context context, ImageView imageView, int errorId) {
        Glide.with(context)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(errorId)
                .error(errorId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * asBitmap hands the target a decoded Bitmap instead of a drawable, so the caller's Target
     * decides what to do with it.
     */
    public void loadImageSimpleTarget(String imgUrl, Context context, Target target, int errorImg) {
        Glide.with(context)
                .load(imgUrl)
                .asBitmap()
                .dontAnimate()
                .placeholder(errorImg)
                .error(errorImg)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(target);
    }
}
