/*
 * Shows a swipeable welcome pager of fixed images with a matching row of indicator dots, then
 * opens LoginActivity and stores isOpen=true in shared preferences. onCreate fills the image list
 * first, then builds one ImageView page and one RadioButton dot per image, so a page and its dot
 * share the same index. Reaching the last page reveals the button and schedules a delayed message.
 * Either the button or that message leads to the same login hand-off, and the isStart flag lets
 * only the first of them act.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.brasazo.customer.adapter.WelcomeAdapter;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.Util;

public class WelcomeActivity extends NoActionBarActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager vpWelcome;
    private RadioGroup rgPointWelcome;
    private WelcomeAdapter adapter;
    private List<Integer> imageResIds;// 图片资源集合
    private List<ImageView> imageViewList;// 显示图片的ImageView集合
    private Button btnUsed;
    /**
     * Code of the delayed message that triggers the login hand-off; mHandler reacts only to this
     * value.
     */
    private final int LOGIN = 15;
    /**
     * Set once the login hand-off starts, from the button or the handler, so a later delayed
     * message returns without opening a second login screen or writing the flag again.
     */
    private boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.activity_welcome);
        // Must run before initView, because the page and dot loop reads imageResIds.
        initData();
        initView();
    }

    private void initView() {

        vpWelcome = (ViewPager) findViewById(R.id.vp_welcome);
        rgPointWelcome = (RadioGroup) findViewById(R.id.rg_point_welcome);
        vpWelcome.addOnPageChangeListener(this);
        imageViewList = new ArrayList<>();
        // Clears any dots already in the layout so that the dot count equals the number of images
        // added below.
        rgPointWelcome.removeAllViews();
        // 初始化滚动图片和滚动点
        for (int i = 0; i < imageResIds.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(imageResIds.get(i));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewList.add(imageView);
            RadioButton radioButton = new RadioButton(this);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    Util.dip2px(this, 10f),
                    Util.dip2px(this, 10f));
            // The dot size is converted from dp, but these margins are raw pixels.
            lp.setMargins(5, 0, 5, 0);
            radioButton.setLayoutParams(lp);
            radioButton.setGravity(Gravity.CENTER);
            radioButton
                    .setButtonDrawable(R.drawable.point_bg);
            radioButton
                    .setBackgroundResource(R.drawable.point_bg);
            // All dots sit in one RadioGroup, so checking one later unchecks the previously
            // checked dot.
            rgPointWelcome.addView(radioButton);
        }

        adapter = new WelcomeAdapter(WelcomeActivity.this, imageViewList);
        vpWelcome.setAdapter(adapter);
        // Assumes imageResIds is not empty; with no images there is no child 0.
        RadioButton rb = (RadioButton) rgPointWelcome.getChildAt(0);
        // Marks the first dot to match the pager's starting page.
        rb.setChecked(true);

        btnUsed = (Button) findViewById(R.id.btn_used);
        // The activity itself receives the click through its onClick override.
        btnUsed.setOnClickListener(this);

    }

    private void initData() {
        imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.welcome_page1);
        imageResIds.add(R.drawable.welcome_page2);
        imageResIds.add(R.drawable.welcome_page3);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Dots were added in page order, so the child at the page index is that page's dot.
        RadioButton point = (RadioButton) rgPointWelcome.getChildAt(position);
        point.setChecked(true);

        // 滑到最后一页时显示按钮，并在3秒后自动进入登录页
        if (position == imageResIds.size() - 1) {
            btnUsed.setVisibility(View.VISIBLE);
            // 3 * 1000 gives a delay of 3000 ms.
            mHandler.sendEmptyMessageDelayed(LOGIN, 3 * 1000);

        }

    }

    /**
     * Created with the no-argument constructor as a field, so it uses the looper of the thread
     * that constructs the activity, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN) {
                if (isStart) {
                    return;
                }
                isStart = true;
                startActivity(new Intent(WelcomeActivity.this,
                        LoginActivity.class));
                SharedPreferenceUtil
                        .saveBoolean(WelcomeActivity.this, "isOpen", true);
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Keeps the base class click handling before the button is checked.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_used:
                // Set before leaving so that a LOGIN message still queued from onPageSelected does
                // nothing when it arrives.
                isStart = true;
                startActivity(new Intent(WelcomeActivity.this,
                        LoginActivity.class));
                SharedPreferenceUtil
                        .saveBoolean(WelcomeActivity.this, "isOpen", true);
                finish();
                break;

            default:
                break;
        }
    }

}
