/*
 * Builds the home screen: a banner carousel, a course-type grid, a recommended-course grid, a
 * search box, a message entry and a sign-in icon that opens a popup. initView wires the views and
 * adapters first, then fires three POST requests whose answers come back through
 * onRequestFinished, keyed by task type, and refill the lists the adapters were built on. Click
 * callbacks from the grids, the banner, the popup and the plain views each turn the clicked item
 * into an Intent for a detail, search, scan or viewer screen. The grid lists are created once and
 * afterwards only cleared and refilled, so the adapters keep pointing at the same objects.
 */
package cn.brasazo.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.brasazo.customer.adapter.IndexCourseRecommendAdapter;
import cn.brasazo.customer.adapter.IndexCourseTypeAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.Banner;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.ui.AllSubjectActivity;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.MessageWebViewActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.SearchActivity;
import cn.brasazo.customer.ui.ShowImageActivity;
import cn.brasazo.customer.ui.SignInEveryDayActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.BannerView;
import cn.brasazo.customer.widgets.SignPopWindow;
import cn.brasazo.customer.zxing.CaptureActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * Listens for four callback kinds at once; onItemClicked is overloaded, with the (int, String)
 * form serving the sign popup and the (int, Banner) form serving the banner.
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener, SignPopWindow.IRListener, AdapterView.OnItemClickListener, BannerView.OnItemClickedListener {

	private RelativeLayout rlMessage;
	private GridView gvCourseType;
	private IndexCourseTypeAdapter courseTypeAdapter;
	/**
	 * Backs courseTypeAdapter; after a successful load its last element is the synthetic entry
	 * appended in onRequestFinished.
	 */
	private List<CourseType> courseTypeList;
	private GridView gvCourseRecommend;
	private List<CourseType> courseRecommendList;
	private IndexCourseRecommendAdapter courseRecommendAdapter;
	private EditText etSearch;
	private BannerView bannerView;
	/**
	 * Request code passed when onItemClicked(int, String) starts the scan screen for a result.
	 */
	private static final int QR_CODE_SIGN_IN = 0x79;
	private ImageView ivSignCode;
	/**
	 * Obtained through SignPopWindow.getInstance, shown anchored to the tapped sign icon and
	 * dismissed after each popup item click.
	 */
	private SignPopWindow signPopWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_index;
	}

	/**
	 * Views and adapters must exist before initData runs, because the responses write into the
	 * adapter lists and into the grid and banner views.
	 */
	@Override
	protected void initView() {
		super.initView();
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		LinearLayout llTitle = (LinearLayout) findViewById(R.id.ll_title);
		llTitle.setOnClickListener(this);
		bannerView = (BannerView) findViewById(R.id.vp_banner);
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setOnClickListener(this);
		ivSignCode = (ImageView) findViewById(R.id.iv_sign_code);
		ivSignCode.setOnClickListener(this);
		bannerView.setOnItemClickedListener(this);
		rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
		rlMessage.setOnClickListener(this);
		gvCourseType = (GridView) findViewById(R.id.gv_course_type);
		// Stays hidden until the course types load, so an empty grid is never shown; a failed load
		// keeps it hidden.
		gvCourseType.setVisibility(View.GONE);
		// This same list instance is handed to the adapter; later updates clear and refill it in
		// place instead of replacing it.
		courseTypeList = new ArrayList<>();
		courseTypeAdapter = new IndexCourseTypeAdapter(mContext, courseTypeList, R.layout.item_course_type);
		gvCourseType.setAdapter(courseTypeAdapter);
		gvCourseType.setOnItemClickListener(this);

		gvCourseRecommend = (GridView) findViewById(R.id.gv_course_recommend);
		courseRecommendList = new ArrayList<>();
		courseRecommendAdapter = new IndexCourseRecommendAdapter(mContext, courseRecommendList, R.layout.item_course_recommend);
		gvCourseRecommend.setAdapter(courseRecommendAdapter);
		gvCourseRecommend.setOnItemClickListener(this);

		// Registering this fragment routes popup item clicks to onItemClicked(int, String).
		signPopWindow = SignPopWindow.getInstance(mContext);
		signPopWindow.setListener(this);
	}

	/**
	 * The three requests run independently. Each result is routed in onRequestFinished by its task
	 * type: GET_BANNER_INT, GET_COURSE_TYPE_INT or GET_RECOMMEND_SUBJECT_INT.
	 */
	private void initData(){
		getBanner();
		getCourseType();
		getRecommendSubject();
	}

	private void getBanner(){
		// The simple class name goes out as rootKey together with the session token, the same
		// pattern all three requests in this file follow.
		HashMap<String, String> mParams = new HashMap<>();
		mParams.put("rootKey", Banner.class.getSimpleName());
		mParams.put("token", AppContext.getInstance().getToken());
		// GET_BANNER_INT must match the case in onRequestFinished that fills the banner.
		mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_BANNER_INT, HttpUrlUtils.GET_BANNER_URL,  mParams, IndexFragment.this);
	}

	//获取课程类型列表
	private void getCourseType(){
		// Asks for the first page (index 0) of up to seven course types with an empty name filter.
		HashMap<String, String> mParams = new HashMap<>();
		mParams.put("rootKey", CourseType.class.getSimpleName());
		mParams.put("token", AppContext.getInstance().getToken());
		mParams.put("name", "");
		mParams.put("index", "0");
		// If the server returns seven types, the appended entry brings the grid to eight cells.
		mParams.put("pageSize", "7");
		mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_COURSE_TYPE_INT, HttpUrlUtils.GET_COURSE_TYPE,  mParams, IndexFragment.this);
	}

	//获取首页推荐的部分课程列表
	private void getRecommendSubject(){
		HashMap<String, String> mParams = new HashMap<>();
		// Uses the same paging and filter as getCourseType and reads the answer as CourseType
		// objects too, but targets the recommend endpoint.
		mParams.put("rootKey", CourseType.class.getSimpleName());
		mParams.put("token", AppContext.getInstance().getToken());
		mParams.put("name", "");
		mParams.put("index", "0");
		mParams.put("pageSize", "7");
		mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_RECOMMEND_SUBJECT_INT, HttpUrlUtils.GET_RECOMMEND_SUBJECT,  mParams, IndexFragment.this);
	}

	@Override
	public void onRequestFinished(int taskType, ResponseResult result) {
		super.onRequestFinished(taskType, result);
		// A null result is dropped after the base class has seen it, so no view state changes.
		if(result==null)
			return;
		switch (taskType){
			case HttpUrlUtils.GET_BANNER_INT:
				// Code 0 counts as success here; a failure or an empty list hides the banner
				// rather than showing an empty carousel.
				if(result.code==0){
					// objectList is assigned without a check, so its elements are taken to be
					// Banner objects as the rootKey asked.
					List<Banner> bannerList = result.objectList;
					if(null!=bannerView) {
						if(bannerList.size() > 0){
							bannerView.setData(bannerList);
						}else {
							bannerView.setVisibility(View.GONE);
						}
					}
				} else {
					if(null!=bannerView){
						bannerView.setVisibility(View.GONE);
					}
				}
				break;
			case HttpUrlUtils.GET_COURSE_TYPE_INT:
				if(result.code==0){
					List<CourseType> courseTypes = result.objectList;
					// Builds the trailing entry that onItemClick sends to AllSubjectActivity, with
					// id 0 and no icon or picture URL.
					CourseType courseType = new CourseType();
					courseType.setBgColor("#9da9c3");
					courseType.setIdStr(0L);
					courseType.setName("更多");
					courseType.setTitle("更多");
					courseType.setIconUrl(null);
					courseType.setPicUrl(null);
					// Added to the response list before copying, so it always ends up last;
					// onItemClick relies on this through its position == size - 1 test.
					courseTypes.add(courseType);
					// Clearing first means a repeated load replaces the grid contents instead of
					// duplicating them.
					courseTypeList.clear();
					courseTypeList.addAll(courseTypes);
					courseTypeAdapter.notifyDataSetChanged();
					gvCourseType.setVisibility(View.VISIBLE);
				} else {
					gvCourseType.setVisibility(View.GONE);
				}
				break;
			case HttpUrlUtils.GET_RECOMMEND_SUBJECT_INT:
				// Unlike the course-type case, a failure shows the server message as a long toast
				// and leaves the previous recommendations on screen.
				if(result.code==0){
					List<CourseType> courseTypes = result.objectList;
					courseRecommendList.clear();
					courseRecommendList.addAll(courseTypes);
					courseRecommendAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToastLong("" + result.msg);
				}
				// These two calls run whether or not the recommend request succeeded.
				bannerView.setFocusable(true);
				bannerView.setFocusableInTouchMode(true);
				break;
			default:

				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; the search box only opens SearchActivity on tap and takes no
		// text here.
		switch (v.getId()){
			case R.id.rl_message:
				startActivity(new Intent(getActivity(),MessageWebViewActivity.class));
				break;
			case R.id.iv_sign_code:
				if(null!=signPopWindow) {
					signPopWindow.show(v);
				}
				break;
			case R.id.et_search:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
	}

	/**
	 * Called by the sign popup: position 0 opens daily sign-in, position 1 opens the QR scanner
	 * for a result, and any other position just closes the popup.
	 */
	@Override
	public void onItemClicked(int position, String code) {
		Intent intent;
		switch (position){
			case 0:
				intent = new Intent(mContext, SignInEveryDayActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(mContext, CaptureActivity.class);
				startActivityForResult(intent, QR_CODE_SIGN_IN);
				break;
		}
		// The popup is dismissed after every item click, including unknown positions.
		if(null != signPopWindow)
			signPopWindow.dismiss();
	}

	/**
	 * Shared by both grids, told apart by parent.getId(). For the course-type grid with five
	 * loaded types plus the appended entry (size 6), position 5 opens AllSubjectActivity and
	 * positions 0 to 4 open SubjectInfoActivity with that type's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()){
			case R.id.gv_course_type:
				if(position == courseTypeList.size()-1){
					startActivity(new Intent(mContext, AllSubjectActivity.class));
				} else {
					CourseType courseType = courseTypeList.get(position);
					Intent intent = new Intent(mContext, SubjectInfoActivity.class);
					intent.putExtra("courseTypeId", courseType.getIdStr());
					startActivity(intent);
				}
				break;
			case R.id.gv_course_recommend:
				// The recommend grid has no synthetic entry, so each position maps straight to a
				// course id.
				CourseType courseType = courseRecommendList.get(position);
				Intent intent = new Intent(mContext, SubjectInfoActivity.class);
				intent.putExtra("courseTypeId", courseType.getIdStr());
				startActivity(intent);
				break;
		}
	}

	/**
	 * The banner type is a string code: "0" opens a course, "1" an exam, "2" a notice file; a null
	 * banner or any other code does nothing.
	 */
	@Override
	public void onItemClicked(int position, Banner banner) {
		if(null == banner){
			return;
		}
		switch (banner.getType()){
			case "0":
				//跳转课程
				Intent intent = new Intent(mContext, SubjectInfoActivity.class);
				intent.putExtra("courseTypeId", banner.getCourseTypeId());
				startActivity(intent);
				break;
			case "1":
				//跳转考试
				Intent examIntent = new Intent(mContext, ExamInfoActivity.class);
				examIntent.putExtra("examId", banner.getExamId());
				startActivity(examIntent);
				break;
			case "2":
				// A notice file typed PDF, in any letter case, opens the PDF reader with its URL;
				// any other type is shown as a single image in the image viewer.
				if("PDF".equalsIgnoreCase(banner.getNotifyFileType())){
					Intent pdfIntent = new Intent(mContext, PDFReaderActivity.class);
					pdfIntent.putExtra("ATTACTMENT_ID", 1213213);
					pdfIntent.putExtra("fileUrl", banner.getNotifyFileUrl());
					pdfIntent.putExtra("fileName", "文档.pdf");
					startActivity(pdfIntent);
				} else {
					ArrayList<String> urlList = new ArrayList<>();
					urlList.add(banner.getNotifyFileUrl());
					ShowImageActivity.showImage(getActivity(), urlList, banner.getNotifyFileUrl());
				}
				break;
		}
	}
}
