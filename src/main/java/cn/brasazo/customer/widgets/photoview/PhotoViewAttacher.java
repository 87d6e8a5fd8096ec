/*
 * Drives an ImageView's matrix from touch gestures. mBaseMatrix fits the drawable centered in the
 * view and is rebuilt by update, while mSuppMatrix accumulates the user's zoom and pan.
 * applyMatrix clamps the result to the view and pushes base-then-supp to the ImageView. onTouch
 * feeds each event to the scale detector and then to the gesture detector, whose callbacks change
 * mSuppMatrix, animate double taps through zoomTo and decide whether the parent may intercept.
 */
package cn.brasazo.customer.widgets.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放手势：图片先居中完整显示，双指缩放（1 到 3 倍）、双击在 1 倍和 1.75 倍之间
 * 动画切换、放大后拖动；单击回调 OnViewTapListener，长按回调 OnLongClickListener。
 * 图片没有放大或已拖到边缘时，滑动交还给外层 ViewPager 翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private OnViewTapListener mViewTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The MATRIX scale type is required, or setImageMatrix has no visible effect.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float target = getScale() * factor;
                        // Clamps the step so the result stays within 1..3; at scale 2.5 a factor
                        // of 1.5 would give 3.75, so the factor becomes 1.2.
                        if (target > MAX_SCALE) {
                            factor = MAX_SCALE / getScale();
                        } else if (target < MIN_SCALE) {
                            factor = MIN_SCALE / getScale();
                        }
                        // Scaling about the focus point keeps the spot between the fingers fixed.
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls, taps and long
                // presses for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.75 it zooms in to 1.75; at or above 1.75 it returns to 1, so from 3 a
                // double tap goes back to 1.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch or at full-fit scale; returning false leaves the move
                // unhandled here.
                if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                // Scroll distances are old position minus new position, so they are negated to
                // move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // 拖到左右边缘后让 ViewPager 接手翻页
                RectF rect = getDisplayRect();
                ViewParent parent = mImageView.getParent();
                if (parent != null && rect != null) {
                    // It counts as an edge when the finger moves right with the left edge already
                    // at the view, or moves left with the right edge at the view; the parent may
                    // then intercept.
                    boolean atEdge = (distanceX < 0 && rect.left >= 0)
                            || (distanceX > 0 && rect.right <= mImageView.getWidth());
                    parent.requestDisallowInterceptTouchEvent(!atEdge);
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * 当前放大倍数，1 为完整显示
     */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only mSuppMatrix is read, so 1 means the base fit; with uniform scale and translation
        // only, MSCALE_X equals the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片或大小改变后重新计算居中显示，并还原缩放
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Before layout the view size is zero, so the base matrix stays identity; onLayoutChange
        // calls update again once the size is known.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // 放大时先不让 ViewPager 拦截，拖到边缘时在 onScroll 中放开
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // The scale detector runs first so that isInProgress is current when onScroll checks it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consuming every event keeps the whole gesture here, which is why long presses come from
        // the gesture detector rather than the view.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits; a move that keeps the same size keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void zoomTo(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                // t is the elapsed fraction of 200 ms, capped at 1; halfway from 1 to 1.75 the
                // scale is 1.375.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float scale = start + (target - start) * t;
                // The factor is relative to the current scale, so each frame lands on the absolute
                // scale for t.
                float factor = scale / getScale();
                mSuppMatrix.postScale(factor, factor, focusX, focusY);
                applyMatrix();
                if (t < 1f) {
                    postOnAnimation(this);
                }
            }
        };
        postOnAnimation(step);
    }

    private void postOnAnimation(Runnable runnable) {
        // From API 16 the step goes through SDK16.postOnAnimation; older versions post it after 16
        // ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SDK16.postOnAnimation(mImageView, runnable);
        } else {
            mImageView.postDelayed(runnable, 16);
        }
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through base then supp to find where the image
        // lands in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 限制图片不拖出可见区域（比 View 小的方向居中），然后设置到 ImageView
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        // Skipped when there is no drawable or the view has no width yet; the matrices are then
        // applied unclamped.
        if (rect != null && mImageView.getWidth() > 0) {
            int width = mImageView.getWidth();
            int height = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= width) {
                // A dimension that fits is centered: view width 1000 and image width 800 at left
                // 50 give dx 50, moving the left edge to 100.
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The correction goes into mSuppMatrix so that it persists into later gestures.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
