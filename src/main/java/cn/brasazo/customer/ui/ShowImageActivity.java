/*
 * A full-screen image viewer that pages through a list of image URLs, with a row of dots marking
 * the current page. showImage starts it with the list and the index of the chosen URL. onCreate
 * builds one dot per image and selects the start page. The pager adapter loads each page's image
 * twice through GlideUtils: once into the PhotoView for display, and once into a SimpleTarget that
 * keeps the bitmap. A long press opens a bottom popup whose save button writes that bitmap to
 * external storage on a worker thread and reports the outcome in a toast posted back through
 * mHandler. A single tap closes the viewer.
 */
package cn.brasazo.customer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.brasazo.customer.widgets.photoview.MutipleTouchViewPager;
import cn.brasazo.customer.widgets.photoview.PhotoView;
import cn.brasazo.customer.widgets.photoview.PhotoViewAttacher;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.utils.GlideUtils;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 图片大图展示
 */
public class ShowImageActivity extends NoActionBarActivity implements ViewPager.OnPageChangeListener {
    private MutipleTouchViewPager mViewPager;
    private CommentImagePreAdapter mAdapter;
    /**
     * A copy of the URL list from the intent. Page i and dot i both stand for element i.
     */
    private List<String> picList=new ArrayList<String>();
    private LinearLayout dotLayout;
    private int startPosition;
    private PopupWindow mPop;
    private Button mSaveBtn,mCancleBtn;
    private View mView;
    /**
     * Index of the dot that is currently highlighted, so it can be unmarked on the next page
     * change.
     */
    private int prePosition =0;
    /**
     * Folder where saved images are written, under the external storage root.
     */
    private String path = Environment.getExternalStorageDirectory()+ "/zhongyi/image";
    private String fileUrl = "";
    /**
     * Created as the activity is constructed on the main thread, so its posts run there. saveFile
     * uses it to show toasts from the worker thread.
     */
    private Handler mHandler=new Handler();


    /**
     * Returns silently unless Url is in the list. The start page is the first index of Url: for
     * [a, b, a] and a, it is 0.
     */
    public static void showImage(Context context,ArrayList<String> mList, String Url ){
        if(mList == null || TextUtils.isEmpty(Url) || !mList.contains(Url)){
            return;
        }
        // The list goes in as a string array list extra and is read back in onCreate as a
        // Serializable.
        Intent intent = new Intent(context,ShowImageActivity.class);
        intent.putStringArrayListExtra("list", mList);
        intent.putExtra("position",mList.indexOf(Url));
        // A service (a pushed image) has no task of its own to start the viewer in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_show_image);
        mViewPager = (MutipleTouchViewPager)findViewById(R.id.viewpager);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        List<String> mList =(List<String>) getIntent().getSerializableExtra("list");
        picList.clear();
        picList.addAll(mList);
        startPosition = getIntent().getIntExtra("position",-1);

        // Dots are added in list order, so child i of dotLayout belongs to page i.
        for (int i = 0; i < picList.size(); i++) {
            initDot();
        }
        // The start dot is marked, and prePosition records it so the first page change unmarks it.
        dotLayout.getChildAt(startPosition).setBackgroundResource(R.drawable.select_shape);
        prePosition=startPosition;
        mAdapter = new CommentImagePreAdapter(picList);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(startPosition);
        mViewPager.addOnPageChangeListener(this);
        // The popup view is inflated once and reused. Its buttons get new listeners on every
        // showPop.
        mView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.save_image, null);
        mCancleBtn = (Button) mView.findViewById(R.id.cancle_image);
        mSaveBtn = (Button) mView.findViewById(R.id.delete_image);
    }

    private void initDot() {
        View dot = new View(this);
        dot.setBackgroundResource(R.drawable.unselect_shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                15, 15);
        params.leftMargin = 10;
        // 设置point属性
        dot.setLayoutParams(params);
        dotLayout.addView(dot);
    }

    /**
     * The popup is created on first use. Each call binds save to the bitmap passed in, which is
     * whatever the page's SimpleTarget has received by the time of the long press.
     */
    public void showPop(final Bitmap bitmap) {
        if (mPop == null) {
            mPop = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mPop.setFocusable(true);
        // The background drawable lets an outside touch or the back key dismiss the popup.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
        mPop.update();
        // A touch down that reaches the content view itself closes the popup. An up is passed on
        // to performClick. Returning false leaves the event unconsumed.
        mPop.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        arg0.performClick();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if(mPop.isShowing()){
                           mPop.dismiss();
                        }
                        mPop.setFocusable(false);
                        break;
                }
                return false;
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFile(bitmap);
                mPop.dismiss();
            }
        });
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is left alone: the page and Glide's cache still hold it.
                mPop.dismiss();
            }
        });
    }

    /**
     * Writes the bitmap on a new thread, into a file named after the current millisecond
     * timestamp, then posts the result message to the main thread.
     */
    public void saveFile(final Bitmap bm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                String sdStatus = Environment.getExternalStorageState();
                // Saving is tried only when external storage is mounted. Otherwise only a message
                // is shown.
                if(sdStatus.equals( Environment.MEDIA_MOUNTED)){
                    File file = new File(path);
                    // On the first save, mkdirs creates the whole folder chain.
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    long time = System.currentTimeMillis();
                    String filename = ""+time;
                    File pictureFile = new File(path + "/" + filename+".jpg");
                    try{
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        msg="图片已保存至"+path + "/" + filename+".jpg";
                        fos.flush();
                        fos.close();
                        // The bitmap is not recycled: the page and Glide's cache still hold it.
                    }catch(Exception e) {
                        // The exception is reported to Bugly, and the user sees a failure message.
                        CrashReport.postCatchedException(e);
                        msg="图片保存失败";
                    }
                }
                else{
                    msg="没有存储卡";
                }
                // A final copy is needed so the posted Runnable can capture the message.
                final String finalMsg = msg;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastShort(finalMsg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The new dot is marked before the previous one is unmarked, then the new position is
        // recorded.
        dotLayout.getChildAt(position).setBackgroundResource(R.drawable.select_shape);
        dotLayout.getChildAt(prePosition).setBackgroundResource(R.drawable.unselect_shape);
        prePosition=position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds one page per URL. The page view itself is the key returned to the pager.
     */
    class CommentImagePreAdapter extends PagerAdapter {
        private List<String> picList;

        public CommentImagePreAdapter(List<String> picList) {
            this.picList = picList;
        }

        @Override
        public int getCount() {
            return picList == null ? 0 : picList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key from instantiateItem is the page view itself, so identity is enough to match
            // them.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getItemPosition(Object object) {
            //防止notifyDataSetChanged()但item不刷新
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A one-element array lets the anonymous target store the bitmap that the long-click
            // listener reads later.
            final Bitmap[] bitmap = {null};
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.show_big_image, null);
            final PhotoView photoView = (PhotoView) view.findViewById(com.lzy.ninegrid.R.id.image);
            GlideUtils.getInstance().loadImage(getImgUrl(picList.get(position)),ShowImageActivity.this, photoView,R.drawable.image_default);
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bit, GlideAnimation glideAnimation) {
                    bitmap[0] = bit;
                }
            };

            // A second load, into the target, keeps a Bitmap for saving apart from what the
            // PhotoView displays.
            GlideUtils.getInstance().loadImageSimpleTarget(getImgUrl(picList.get(position)), ShowImageActivity.this,target,R.drawable.image_default);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View view) {
                             photoView.setDrawingCacheEnabled(true);
                             showPop(bitmap[0]);
                             photoView.setDrawingCacheEnabled(false);
                             // Returning false leaves the long press unconsumed.
                             return false;
                         }
                     }
            );
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                   // A single tap on the image closes the viewer.
                   finish();
                }
            });
            // The page is added to the container and returned as its own key for isViewFromObject.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return view;
        }
    }
}
