/*
 * Shows one course type whose id comes from the fragment arguments and is read in initView. On a
 * successful details response, courseType is stored and drawn: the name, the HTML description in a
 * WebView, a banner made from comma-separated image URLs, and the favourite icon. A copy is then
 * written through SubjectDao, updated when the id is already present and inserted otherwise.
 * courseType stays null until that first success, and the click handler and the drawing and saving
 * methods all check it. A successful favourite response flips the local flag rather than fetching
 * the course again.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.Banner;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.dbutils.dao.SubjectDao;
import cn.brasazo.customer.dbutils.model.SubjectModel;
import cn.brasazo.customer.ui.ShowImageActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.BannerView;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * Shows one course type's details, fetched by id with tag COUR_INFO_CODE_INT, and caches them through
 * SubjectDao. Tapping the bottom bar toggles the favourite state with tag FAV_CODE_INT.
 */
public class SubInfomationFragment extends BaseFragment implements View.OnClickListener {

    public static SubInfomationFragment newInstance(long courseTypeId) {
        SubInfomationFragment infomationFragment = new SubInfomationFragment();
        // Kept in the arguments, so an instance the system recreates still has it.
        Bundle args = new Bundle();
        args.putLong("courseTypeId", courseTypeId);
        infomationFragment.setArguments(args);
        return infomationFragment;
    }

    private long courseTypeId;

    private SubjectDao subjectDao;

    private TextView mSubjectName;

    private WebView mSubjectContent;

    private CourseType courseType;

    private BannerView mSubjectBannerView;

    private RelativeLayout mBottomLayout;

    private TextView mBottomText;

    private boolean checkBtn = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_info;
    }

    @Override
    protected void initView() {
        super.initView();
        // Read in initView, so the id is available before the request fired at the end of this
        // method.
        courseTypeId = getArguments().getLong("courseTypeId");
        subjectDao = SubjectDao.getInstace();
        mSubjectBannerView = (BannerView) findViewById(R.id.subject_head_ViewPagere);
        mSubjectBannerView.setPageType(BannerView.PAGE_TYPE_IMAGE);
        mSubjectBannerView.setWidthPHeight(9, 5);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_subject_layout);
        mBottomLayout.setOnClickListener(this);
        mBottomText = (TextView) findViewById(R.id.subject_student_text);

        mSubjectName = (TextView) findViewById(R.id.sub_name);
        mSubjectContent = (WebView) findViewById(R.id.title_sub);
        WebSettings webSettings = mSubjectContent.getSettings();
        // With JavaScript off, any script inside the description HTML does not run.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAppCacheEnabled(true);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        // A later call on the same setting wins, so built-in zoom ends up off, after being turned
        // on above.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST );
        mSubjectContent.requestFocus();

        getRequestData();
    }

    private void getRequestData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootKey", CourseType.class.getSimpleName());
        // The details request sends the id as "idStr", while the favourite request sends it as
        // "courseTypeId".
        params.put("idStr", "" + courseTypeId);
        params.put("token", AppContext.getInstance().getToken());
        addHttpPostRequest(HttpUrlUtils.COUR_INFO_CODE_INT, HttpUrlUtils.COUR_INFO_URL, params, this);
    }

    @Override
    public void onClick(View v) {
        // The toggle only runs once the details have loaded, because the FAV_CODE_INT handler reads and
        // flips courseType.
        if (v == mBottomLayout && courseType != null){
            setFavorite();
        }
    }

    private void setFavorite() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootKey", CourseType.class.getSimpleName());
        params.put("courseTypeId", "" + courseTypeId);
        params.put("token", AppContext.getInstance().getToken());
        // Goes through mRequestTask directly, with the same tag, URL, params and listener
        // arguments as getRequestData.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.FAV_CODE_INT, HttpUrlUtils.FAV_URL, params, this);
    }

    @Override
    public void onRequestFinished(int instruct, ResponseResult data) {
        super.onRequestFinished(instruct, data);
        if (data == null) {
            return;
        }
        switch (instruct) {
            case HttpUrlUtils.COUR_INFO_CODE_INT:
                if (data.code == 0) {
                    // Requested with rootKey CourseType, so the body is cast to that type; another
                    // type here would throw ClassCastException.
                    courseType = (CourseType) data.bodyObject;
                    initData();
                    // Runs after initData; both return early when the body was null.
                    saveData();
                } else {
                    ToastUtils.showToastLong("" + data.msg);
                }
                break;
            case HttpUrlUtils.FAV_CODE_INT:
                if (data.code == 0) {
                    // The local flag is flipped without reading server state. Example: a favourite
                    // course (true) becomes false, and setBottom swaps the icon to icon_fav_image.
                    // The SubjectDao copy is not written here, so it keeps the value from the last
                    // details response.
                    courseType.setIsFavorite(!courseType.isIsFavorite());
                    setBottom();
                    ToastUtils.showToastLong("操作成功");
                } else {
                    ToastUtils.showToastLong("" + data.msg);
                }
                break;
        }
    }

    private void saveData() {
        if (courseType == null) {
            return;
        }
        final SubjectModel subjectModel = new SubjectModel();
        subjectModel.setIdStr(courseType.getIdStr());
        subjectModel.setBgColor(courseType.getBgColor());
        subjectModel.setDescriptionStr(courseType.getDescriptionStr());
        subjectModel.setIconUrl(courseType.getIconUrl());
        // The cached model stores the flag as an int, 1 for favourite and 0 otherwise.
        subjectModel.setIsFavorite(courseType.isIsFavorite() ? 1 : 0);
        subjectModel.setName(courseType.getName());
        subjectModel.setPicUrl(courseType.getPicUrl());
        subjectModel.setTitle(courseType.getTitle());
        // The existence check on idStr picks update or insert, so reloading the same course writes
        // to the existing entry rather than adding a second one.
        if (subjectDao.isContains(courseType.getIdStr())) {
            subjectDao.update(subjectModel);
        } else {
            subjectDao.insert(subjectModel);
        }
    }

    private void initData() {
        if (courseType == null) {
            return;
        }
        //课程名称
        mSubjectName.setText(String.format("%s ", courseType.getName()));
        if (!TextUtils.isEmpty(courseType.getDescriptionStr())) {
            // An empty description skips loading, so the WebView keeps whatever it showed before.
            mSubjectContent.loadDataWithBaseURL(null,courseType.getDescriptionStr(),"text/html","utf-8",null);
        }

        if (!TextUtils.isEmpty(courseType.getPicUrl())) {
            // Example: "a.jpg,b.jpg" yields two banners with ids "0" and "1". split drops trailing
            // empty pieces, but "a,,b" keeps an empty middle URL.
            String[] banners = courseType.getPicUrl().split(",");
            final ArrayList<Banner> bannerList = new ArrayList<>();
            // The same URLs, in banner order, go to ShowImageActivity together with the tapped
            // position, so the viewer opens on the image that was tapped.
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < banners.length; i++) {
                Banner b = new Banner();
                b.setId(String.valueOf(i));
                b.setImgUrl(banners[i]);
                b.setBannerType(Banner.TYPE.IMAGE);
                bannerList.add(b);
                list.add(banners[i]);
            }
            mSubjectBannerView.setData(bannerList);
            mSubjectBannerView.setOnItemClickedListener(new BannerView.OnItemClickedListener() {

                @Override
                public void onItemClicked(int position, Banner banner) {
                    Intent intent = new Intent(getBaseActivity(), ShowImageActivity.class);
                    intent.putStringArrayListExtra("list", list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

            });
        }
        // Runs even when there are no pictures, so the favourite icon always matches the loaded
        // state.
        setBottom();
    }

    private void setBottom() {
        if (courseType == null) {
            return;
        }
        // The icon is set as the left drawable: icon_sefav_image when the course is a favourite,
        // icon_fav_image otherwise.
        mBottomText.setCompoundDrawablesWithIntrinsicBounds(courseType.isIsFavorite()?R.drawable.icon_sefav_image:R.drawable.icon_fav_image,0,0,0);
    }

    /**
     * Removes whole script blocks, then whole style blocks, then any remaining tag, and trims the
     * result. Blocks go first so their contents are dropped together with the tags:
     * "<p>Hi<script>x()</script></p>" becomes "Hi", whereas stripping tags alone would leave
     * "Hix()". Matching ignores case.
     */
    private String delHTMLTag(String htmlStr){
        String regEx_script="<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
        String regEx_style="<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
        String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式
        Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);
        Matcher m_script=p_script.matcher(htmlStr);
        htmlStr=m_script.replaceAll(""); //过滤script标签
        Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE);
        Matcher m_style=p_style.matcher(htmlStr);
        htmlStr=m_style.replaceAll(""); //过滤style标签
        Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);
        Matcher m_html=p_html.matcher(htmlStr);
        htmlStr=m_html.replaceAll(""); //过滤html标签
        return htmlStr.trim(); //返回文本字符串
    }

}
