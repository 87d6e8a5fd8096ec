/*
 * Shows the paged course list for one course type, lets the user favorite a course, and opens a
 * panel of a course's attachments to play, view or download. initView builds both lists and sends
 * the first page request. Every server answer comes back through onRequestFinished, which branches
 * on the request code to fill the list, flip a favorite checkbox, or act on fresh attachment
 * details. Tapping download or play only stores the attachment in onPlayAttachment and sets
 * isDownload; the GET_ATTACHMENT_INT answer then copies the new URL and time point onto it and
 * either downloads or opens it. Fetched courses and their attachments are written to the local
 * database on a background thread, and downloads run through OkDownload with a listener that
 * updates the row icon or, for documents opened directly, a conversion dialog.
 */
package cn.brasazo.customer.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.DownloadOrPlayAdapter;
import cn.brasazo.customer.adapter.SubCourseAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.Attachment;
import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.dbutils.dao.CourseDao;
import cn.brasazo.customer.dbutils.dao.DownInfoDao;
import cn.brasazo.customer.dbutils.dao.ResourceDao;
import cn.brasazo.customer.dbutils.dao.SubjectDao;
import cn.brasazo.customer.dbutils.model.CourseModel;
import cn.brasazo.customer.dbutils.model.ResourceModel;
import cn.brasazo.customer.dbutils.model.SubjectModel;
import cn.brasazo.customer.download.FilePathUtils;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.DownState;
import cn.brasazo.customer.download.utils.HttpDownManager;
import cn.brasazo.customer.service.DownloadService;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.PowerPointActivity;
import cn.brasazo.customer.ui.WordActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.NetWorkUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;
import cn.brasazo.customer.video.PlayerActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.LogUtils;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;
import org.brasazo.ones.base.widgets.EmptyView;
import org.brasazo.ones.base.widgets.LoadingDialog;

/**
 * 课程列表
 */
public class SubCoursesFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        SubCourseAdapter.OnFavoriteClickListener, DownloadOrPlayAdapter.OnDownloadOrPlayListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private BGARefreshLayout mallRefreshLayout;
    private ListView listView;

    /**
     * Backing list shared with adapter. Page 0 replaces its rows and later pages append to it, and
     * onItemClick reads it by row position, so rows and positions stay in step.
     */
    private ArrayList<CourseInfo> courseList;
    private SubCourseAdapter adapter;
    /**
     * Zero-based page counter sent as "index". Load-more raises it by one, pull-to-refresh resets
     * it to 0, and a failed later page lowers it again.
     */
    private int index = 0;
    /**
     * Rows asked for per page. With the value 10, three successful pages give up to 30 rows in
     * courseList.
     */
    private int pageSize = 10;
    private CheckBox cbFavorite;
    /**
     * True while a favorite request is pending; OnFavoriteClick ignores taps while it is set, and
     * the response handlers clear it.
     */
    private boolean isUpdateFavorite = false;
    /**
     * Course whose favorite flag is inverted when the favorite response succeeds; set together
     * with cbFavorite so the checkbox and the data change together.
     */
    private CourseInfo favoriteCourseInfo;
    private int favoritePosition;
    //课程类型
    private long courseTypeId;
    private CourseType courseType;
    //数据库操作
    private CourseDao courseDao;
    /**
     * Singleton DAOs picked up in initView; saveCoursesData writes courses and resources through
     * them, and saveDownloadInfo writes download records.
     */
    private ResourceDao resourceDao;
    private DownInfoDao downInfoDao;
    /**
     * Shown with a message whenever a course list answer leaves courseList empty, hidden
     * otherwise.
     */
    private EmptyView mEmptyView;
    private BroadcastReceiver mNetworkStateChangerReceiver;

    //下载
    private HttpDownManager downManager;

    //下载或打开
    private RelativeLayout rlDownloadOrPlay;
    /**
     * Header of the attachment panel, set to the tapped course's name in onItemClick.
     */
    private TextView tvDownloadTitle;
    private ListView lvDownloadOrPlay;
    private DownloadOrPlayAdapter downloadOrPlayAdapter;
    /**
     * Shared with downloadOrPlayAdapter; refilled from the tapped course's attachments on each row
     * tap.
     */
    private List<Attachment> attachList;
    /**
     * The one attachment being opened or downloaded. A later tap replaces it, so the
     * attachment-details answer is applied to whichever attachment is stored when it arrives.
     */
    private Attachment onPlayAttachment;

    /**
     * Picks the action once attachment details arrive: true after onDownload, false after onPlay,
     * and cleared again at the start of download.
     */
    private boolean isDownload;

    /**
     * Playback position handed back by the player for request 111; stays 0 until the player
     * returns RESULT_OK.
     */
    private int mPosition = 0;
    //下载进度通知
    private NotificationManager nm;
    NotificationCompat.Builder builder;
    //弹框
    private ConfirmDialog confirmDialog;

    // 文档转换进度条
    private LoadingDialog conversionDialog;

    /**
     * Creates the fragment for one course type. initView reads the id back with getArguments(),
     * which is null on a fragment built with the bare constructor, so instances should come from
     * here.
     */
    public static SubCoursesFragment newInstance(long courseTypeId) {
        SubCoursesFragment fragment = new SubCoursesFragment();
        // Kept in the arguments, so an instance the system recreates still has it.
        Bundle args = new Bundle();
        args.putLong("courseTypeId", courseTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the course type, takes the DAO singletons, wires the course list and the attachment
     * panel, and sends the page-0 request. The panel views are looked up after that request is
     * sent; they are first needed only after a row tap.
     */
    @Override
    protected void initView() {
        super.initView();
        courseTypeId = getArguments().getLong("courseTypeId");
        courseDao = CourseDao.getInstace();
        resourceDao = ResourceDao.getInstace();
        downInfoDao = DownInfoDao.getInstace();
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        mEmptyView = (EmptyView) findViewById(R.id.mEmptyView);
        //下拉参数设置
        RefreshLayoutUtils.getInstance().init(getBaseActivity(), mallRefreshLayout, true);

        // courseList and the adapter are created before the first request because the COURSE_LIST_CODE_INT handler
        // adds into them.
        courseList = new ArrayList<>();
        adapter = new SubCourseAdapter(getBaseActivity(), courseList, R.layout.item_sub_course, SubCoursesFragment.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        mallRefreshLayout.setIsShowLoadingMoreView(false);//刚开始不显示上拉加载更多
        mallRefreshLayout.setDelegate(this);

        // index is still 0 here, so the answer clears courseList before adding the first page.
        getCourseList();

        rlDownloadOrPlay = (RelativeLayout) findViewById(R.id.rl_download_or_play);
        tvDownloadTitle = (TextView) findViewById(R.id.tv_download_title);
        lvDownloadOrPlay = (ListView) findViewById(R.id.lv_download_or_play);
        attachList = new ArrayList<>();
        // The fragment is passed as the listener, so the adapter's download and play buttons land
        // in onDownload and onPlay.
        downloadOrPlayAdapter = new DownloadOrPlayAdapter(mContext, attachList, R.layout.item_course_download_or_play, this);
        lvDownloadOrPlay.setAdapter(downloadOrPlayAdapter);
        // Tapping the dimmed panel background goes to onClick, which hides the panel.
        rlDownloadOrPlay.setOnClickListener(this);

        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shown while a document is being fetched just to be opened (the hidden download path) and
        // dismissed by that download's listener.
        conversionDialog = LoadingDialog.getInstance(getActivity());
        conversionDialog.setTitle("正在转换...");
    }

    /**
     * 初始化非wifi网络弹框操作
     */
    private void initConfirtDialog() {
        // Built once, on the first download started off wifi; download() attaches fresh button
        // handlers before each show.
        confirmDialog = ConfirmDialog.getInstance(mContext);
        confirmDialog.setDialogTitle("提示").setDialogContent("当前非wifi网络，是否继续下载？").setPositiveText("继续下载").setNavigationText("取消");
    }

    /**
     * 初始化下载通知
     *
     * @param title
     */
    private NotificationCompat.Builder builderNotify(String title) {
        // Resets the shared currentProgress and returns a new builder with 0% text and a zero-max,
        // non-indeterminate progress bar. Tapping the notification opens DownloadActivity; with
        // request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one PendingIntent.
        currentProgress = 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(title);
        builder.setContentText("正在下载: " + "0" + "%");
        builder.setTicker(title + "正在下载");//第一次提示消息的时候显示在通知栏上
        builder.setAutoCancel(true);
        builder.setProgress(0, 0, false);

        Intent intent = new Intent(mContext, DownloadActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh goes back to page 0, so the COURSE_LIST_CODE_INT handler clears the list before adding.
        index = 0;
        getCourseList();
    }

    private void getCourseList() {
        // Sends the current page. index counts pages, not rows: after two load-mores index is 2
        // while pageSize stays 10. rootKey carries the simple name of the expected item class.
        HashMap<String, String> map = new HashMap<>();
        map.put("rootKey", CourseInfo.class.getSimpleName());
        map.put("token", AppContext.getInstance().getToken());
        map.put("courseTypeId", String.valueOf(courseTypeId));
        map.put("index", String.valueOf(index));
        map.put("pageSize", String.valueOf(pageSize));
        // Request codes COURSE_LIST_CODE_INT, COURSE_FAVORITE_INT and GET_ATTACHMENT_INT are the keys
        // used in onRequestFinished. Changing one here means changing its case there.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.COURSE_LIST_CODE_INT, HttpUrlUtils.COURSE_LIST_URL, map, this);
    }

    /**
     * 收藏课程
     *
     * @param info
     */
    private void setFavorite(CourseInfo info) {
        // The request carries only the course id, not the wanted state; on success the
        // COURSE_FAVORITE_INT handler inverts the local flag, so a favored course becomes
        // unfavored.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppContext.getInstance().getToken());
        map.put("courseId", String.valueOf(info.getIdStr()));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.COURSE_FAVORITE_INT, HttpUrlUtils.COURSE_FAVORITE_URL, map, this);
    }

    /**
     * 获取资源详情
     *
     * @param attachmentId
     */
    private void getAttachmentInfo(String attachmentId) {
        // Asks for the current details of one attachment; the GET_ATTACHMENT_INT handler copies
        // its URL and time point onto onPlayAttachment before acting.
        HashMap<String, String> map = new HashMap<>();
        map.put("rootKey", Attachment.class.getSimpleName());
        map.put("token", AppContext.getInstance().getToken());
        map.put("courseAttachmentId", attachmentId);
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_ATTACHMENT_INT, HttpUrlUtils.GET_ATTACHMENT_URL, map, this);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page number is advanced only when no load is in progress, so a repeated pull does
        // not skip a page. Returning true keeps the layout loading until the answer ends it.
        if (!refreshLayout.isLoadingMore()) {
            index += 1;
            getCourseList();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult data) {
        // A null result returns before the switch, so none of the page, favorite or attachment
        // state below changes for it.
        super.onRequestFinished(requestCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.COURSE_LIST_CODE_INT:
                if (data.code == 0) {
                    // The load-more footer is shown only when the server reports another page; a
                    // missing pageInfo counts as the last page.
                    if (data.pageInfo != null && data.pageInfo.hasNextPage) {
                        mallRefreshLayout.setIsShowLoadingMoreView(true); //加载更多
                    } else {
                        mallRefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    // objectList is a raw List added straight into courseList, so its items are
                    // taken to be CourseInfo objects, as requested by rootKey.
                    List courses = data.objectList;
                    if (index == 0) {
                        courseList.clear();
                    }
                    courseList.addAll(courses);
                    adapter.notifyDataSetChanged();

                    // The whole list is saved, not just this page, so earlier rows are written
                    // again and take the update path in the DAOs.
                    saveCoursesData();
                } else {
                    ToastUtils.showToastLong(data.msg + "");
                    // A failed next page is asked for again on the next load-more.
                    if (index > 0) {
                        index -= 1;
                    }
                }
                // The empty view is shown whenever the list is still empty, whether the request
                // succeeded or failed, and hidden again once the list has rows.
                if (courseList == null || courseList.size() == 0) {
                    mEmptyView.setEmptyText("该科目暂无相关课程");
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                // All three refresh indicators are stopped after success or failure alike, so a
                // failed page does not leave a spinner running.
                RefreshLayoutUtils.getInstance().stop();
                mallRefreshLayout.endRefreshing();//停止刷新
                mallRefreshLayout.endLoadingMore();//停止加载刷新
                break;
            case HttpUrlUtils.COURSE_FAVORITE_INT:
                if (data.code == 0) {
                    // Both references are set in OnFavoriteClick; the null check skips the visual
                    // toggle if no click stored them.
                    if (cbFavorite != null && favoriteCourseInfo != null) {
                        // The flag is inverted and the checkbox follows it, e.g. false becomes
                        // true, the box is checked and its text reads "已收藏".
                        favoriteCourseInfo.setIsFavorite(!favoriteCourseInfo.isIsFavorite());
                        cbFavorite.setChecked(favoriteCourseInfo.isIsFavorite());
                        cbFavorite.setText(favoriteCourseInfo.isIsFavorite() ? "已收藏" : "收藏");
                    }
                    ToastUtils.showToastShort("操作成功");
                } else {
                    ToastUtils.showToastShort(data.msg + "");
                }
                // Cleared after success or failure, so the next favorite tap is accepted.
                isUpdateFavorite = false;
                break;
            case HttpUrlUtils.GET_ATTACHMENT_INT:
                if (data.code == 0) {
                    // Only the URL and time point are taken from the fresh details; every other
                    // field of the stored attachment keeps its list value.
                    Attachment newResult = (Attachment) data.bodyObject;
                    if (onPlayAttachment != null) {
                        onPlayAttachment.setAttachmentUrl(newResult.getAttachmentUrl());
                        onPlayAttachment.setTimePoint(newResult.getTimePoint());
                        if (isDownload) {
                            download(false);
                        } else {
                            openSourse();
                        }
                    }
                } else {
                    ToastUtils.showToastShort(data.msg + "");
                }
                isUpdateFavorite = false;
                break;
        }
    }

    /**
     * 保存查询的到的课程目录及资源
     */
    private void saveCoursesData() {
        if (courseList == null) return;
        // The thread saves a copy, so a refresh or next page changing courseList meanwhile does
        // not disturb it.
        final List<CourseInfo> courses = new ArrayList<>(courseList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CourseInfo course : courses) {
                    if (course == null) continue;
                    // Each course becomes a CourseModel tagged with this fragment's course type;
                    // the download and favorite booleans are stored as 1 and 0.
                    CourseModel courseModel = new CourseModel();
                    courseModel.setIdStr(course.getIdStr());
                    courseModel.setName(course.getName());
                    courseModel.setCourseTypeId(courseTypeId);
                    courseModel.setIsDownload(course.isIsDownload() ? 1 : 0);
                    courseModel.setIsFavorite(course.isIsFavorite() ? 1 : 0);
                    // Upsert by id: an existing row is updated, a new one inserted. Null courses
                    // and null attachments are skipped.
                    if (courseDao.isContains(courseModel.getIdStr())) { //已插入
                        courseDao.update(courseModel);
                    } else { //插入
                        courseDao.insert(courseModel);
                    }
                    if (course.getAttachments() == null) {
                        continue;
                    } else {
                        for (Attachment attachment : course.getAttachments()) {
                            if (attachment == null) continue;
                            ResourceModel resourceModel = new ResourceModel();
                            // Attachment fields are copied one to one into the resource record,
                            // keyed by attachment id, and upserted the same way as courses.
                            resourceModel.setResoueceId(attachment.getIdStr());
                            resourceModel.setName(attachment.getName());
                            resourceModel.setCourseId(attachment.getCourseId());
                            resourceModel.setCreatTime(attachment.getTimePoint());
                            resourceModel.setFileurl(attachment.getAttachmentUrl());
                            resourceModel.setSaveurl(attachment.getFileSavePath());
                            resourceModel.setSize(attachment.getFileSize());
                            resourceModel.setType(attachment.getContentType());
                            resourceModel.setFileSuffix(attachment.getFileSuffix());
                            if (resourceDao.isContains(attachment.getIdStr())) { //已插入
                                resourceDao.update(resourceModel);
                            } else { //插入
                                resourceDao.insert(resourceModel);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 打开指定资源文件
     */
    private void openSourse() {
        // Dispatches on file type. Video always streams from the URL; Word, PDF and PPT open only
        // from a saved file and otherwise start a hidden download, whose onFinish calls this
        // method again once the file exists. Any other type does nothing.
        try {
            if (onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_VIDEO || onPlayAttachment
                    .getFileType() == FilePathUtils.FileType.FILE_TYPE_VIDEO_HIDE) {
                //打开视屏播放器播放
                String url = getUrl();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("ATTACTMENT_ID", onPlayAttachment.getIdStr());
                bundle.putString("TITLE", onPlayAttachment.getName());
                bundle.putString("URI", url);
                bundle.putInt("decode_type", 1);
                // The time point is multiplied by 1000 for the player, e.g. 90 becomes 90000.
                bundle.putInt("currentPosition", onPlayAttachment.getTimePoint() * 1000);
                intent.putExtras(bundle);
                intent.setClass(mContext, PlayerActivity.class);
                // Request code 111 is the case onActivityResult reads the returned position from.
                startActivityForResult(intent, 111);
            } else if (onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_WORD
                    || onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_WORD_HIDE) {
                //打开Word预览器播放
                if (new File(onPlayAttachment.getFileSavePath()).exists()) {
                    Intent intent = new Intent(mContext, WordActivity.class);
                    intent.putExtra("ATTACTMENT_ID", onPlayAttachment.getIdStr());
                    intent.putExtra("fileUrl", onPlayAttachment.getFileSavePath());
                    intent.putExtra("fileName", onPlayAttachment.getName());
                    startActivity(intent);
                } else {
                    // isHidden true makes the download listener show the conversion dialog instead
                    // of row icons and open the file when done.
                    download(true);
                }
            } else if (onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_PDF
                    || onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_PDF_HIDE) {
                //打开PDF预览器播放
                if (new File(onPlayAttachment.getFileSavePath()).exists()) {
                    Intent intent = new Intent(mContext, PDFReaderActivity.class);
                    intent.putExtra("ATTACTMENT_ID", onPlayAttachment.getIdStr());
                    intent.putExtra("fileUrl", onPlayAttachment.getFileSavePath());
                    intent.putExtra("fileName", onPlayAttachment.getName());
                    startActivity(intent);
                } else {
                    download(true);
                }
            } else if (onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_PPT
                    || onPlayAttachment.getFileType() == FilePathUtils.FileType.FILE_TYPE_PPT_HIDE) {
                //打开PPT预览器播放
                if (new File(onPlayAttachment.getFileSavePath()).exists()) {
                    Intent intent = new Intent(mContext, PowerPointActivity.class);
                    intent.putExtra("ATTACTMENT_ID", onPlayAttachment.getIdStr());
                    intent.putExtra("fileUrl", onPlayAttachment.getFileSavePath());
                    intent.putExtra("fileName", onPlayAttachment.getName());
                    startActivity(intent);
                } else {
                    download(true);
                }
            }
        } catch (Exception e) {
            // Any exception in the dispatch is sent to the crash reporter and swallowed, so the
            // tap simply has no visible effect.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 下载指定资源文件
     *
     * @param isHidden
     */
    private void download(boolean isHidden) {
        try {
            // isDownload is cleared first, so a later GET_ATTACHMENT_INT response that is not preceded by
            // onDownload opens the resource instead of downloading it again.
            isDownload = false;
            // The download uses the URL just refreshed by the attachment-details answer, with a
            // scheme added if absent.
            String url = getUrl();
            LogUtils.e(SubCoursesFragment.class, "Download_URL = " + url);
            DownInfo downInfo = new DownInfo(url);
            downInfo.setId(onPlayAttachment.getIdStr());
            downInfo.setTitle(onPlayAttachment.getName());
            downInfo.setSavePath(onPlayAttachment.getFileSavePath());
            downInfo.setFolder(onPlayAttachment.getBaseSavePath());
            downInfo.setFileName(onPlayAttachment.getFileName());
            downInfo.setState(DownState.WAIT);
            //下载tag数据
            SubjectDao subjectDao = SubjectDao.getInstace();
            SubjectModel subjectModel = subjectDao.getById(String.valueOf(courseTypeId));
            downInfo.setTag1(String.valueOf(courseTypeId));
            downInfo.setTag2(onPlayAttachment.getFileType().toString());
            downInfo.setTag3(subjectModel.getName() + "");

            downManager = HttpDownManager.getInstance();
            // On wifi the download starts at once; otherwise it waits for the user to confirm in
            // the shared dialog.
            if (NetWorkUtils.isWifiConnected(mContext)) {
                downloadTask(isHidden, downInfo);
            } else {
                if (confirmDialog == null) {
                    initConfirtDialog();
                }
                // The listener is replaced on every call, so the positive button always starts the
                // download prepared in this call.
                confirmDialog.setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                    @Override
                    public void onNavigationBtnClicked(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClicked(View view) {
                        downloadTask(isHidden, downInfo);
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 下载任务
     *
     * @param isHidden
     * @param downInfo
     */
    private void downloadTask(final boolean isHidden, final DownInfo downInfo) {
        // Builds a GET for the file and an OkDownload task keyed by the attachment id, saving into
        // the attachment's folder and file name with the DownInfo attached as extra1.
        GetRequest<File> request = OkGo.<File>get(downInfo.getUrl());
        downInfo.setHidden(isHidden);
        final DownloadTask task = OkDownload.request(String.valueOf(downInfo.getId()), request)
                .folder(downInfo.getFolder())
                .fileName(downInfo.getFileName())
                .extra1(downInfo)
                .save();

        // The row's download icon is handed to the listener as its tag; each callback checks that
        // it is an ImageView before changing it.
        task.register(new DownloadListener(onPlayAttachment.getIvDownload()) {

            @Override
            public void onStart(Progress progress) {
                // Hidden downloads show the conversion dialog; visible ones switch the row icon to
                // pause and announce the start.
                if (isHidden) {
                    conversionDialog.show();
                } else {
                    if (tag instanceof ImageView) {
                        ((ImageView) tag).setImageResource(R.drawable.download_pause);
                    }
                    ToastUtils.showToastShort(downInfo.getTitle() + "开始下载");
                }
            }

            @Override
            public void onProgress(Progress progress) {
            }

            @Override
            public void onError(Progress progress) {
                // On error the task is paused, then either the dialog is closed with an
                // open-failed message or the icon goes back to the download state.
                if (task != null) {
                    task.pause();
                }
                if (isHidden) {
                    conversionDialog.dismiss();
                    ToastUtils.showToastShort("文档打开失败");
                } else {
                    if (tag instanceof ImageView) {
                        ((ImageView) tag).setImageResource(R.drawable.to_download);
                    }
                    ToastUtils.showToastShort(downInfo.getTitle() + "下载失败");
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                // A hidden download opens the file as soon as it finishes; a visible one only
                // marks the row icon as complete and keeps its record.
                if (isHidden) {
                    conversionDialog.dismiss();
                    openSourse();
                    task.unRegister(this); //已打开：删除记录时不再提示打开失败
                    task.remove(); //下载完成删除下载记录
                } else {
                    if (tag instanceof ImageView) {
                        ((ImageView) tag).setImageResource(R.drawable.download_complete);
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {
                // Removal of a task closes the dialog with a failure message for hidden downloads
                // and resets the icon for visible ones.
                if (isHidden) {
                    conversionDialog.dismiss();
                    ToastUtils.showToastShort("文档打开失败");
                } else {
                    if (tag instanceof ImageView) {
                        ((ImageView) tag).setImageResource(R.drawable.to_download);
                    }
                }
            }
        });
        // The task is started here and the same DownInfo is also handed to DownloadService.
        task.start();

        DownloadService.startDownload(mContext,downInfo);
    }

    /**
     * 保存下载信息
     *
     * @param downInfo
     */
    private void saveDownloadInfo(final DownInfo downInfo) {
        // Upserts one download record by id on a background thread; a failure is reported to the
        // crash reporter instead of thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (downInfoDao.isContains(downInfo.getId())) { //已插入
                        downInfoDao.update(downInfo);
                    } else { //插入
                        downInfoDao.insert(downInfo);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        }).start();
    }

    /**
     * 获取资源的下载地址
     *
     * @return
     */
    private String getUrl() {
        if (!onPlayAttachment.getAttachmentUrl().startsWith("http://")
                && !onPlayAttachment.getAttachmentUrl().startsWith("https://")) {
            return "http://" + onPlayAttachment.getAttachmentUrl();
        } else {
            return onPlayAttachment.getAttachmentUrl();
        }
    }

    //当收藏按钮被点击时拦截并处理相应事件
    @Override
    public void OnFavoriteClick(View itemView, CourseInfo courseInfo, int position) {
        // Only one favorite request can be pending at a time, and clicks are ignored until the
        // COURSE_FAVORITE_INT response arrives. The clicked checkbox and course are kept so that response can
        // update them.
        if (!isUpdateFavorite) {
            // The adapter hands over the favorite checkbox itself as itemView, so the cast gives
            // the box to update later.
            cbFavorite = (CheckBox) itemView;
            favoriteCourseInfo = courseInfo;
            favoritePosition = position;
            isUpdateFavorite = true;
            setFavorite(courseInfo);
        }
    }

    /**
     * 下载或播放资源
     *
     * @param onPlayAttachment
     * @param position
     */
    @Override
    public void onDownload(View itemView, Attachment onPlayAttachment, int position) {
        // The attachment is only remembered here. The download itself runs from the GET_ATTACHMENT_INT handler
        // once fresh details arrive.
        if (onPlayAttachment != null) {
            this.onPlayAttachment = onPlayAttachment;
            isDownload = true;
            getAttachmentInfo(String.valueOf(onPlayAttachment.getIdStr()));
        }
    }

    /**
     * 下载或播放资源
     *
     * @param onPlayAttachment
     * @param position
     */
    @Override
    public void onPlay(Attachment onPlayAttachment, int position) {
        // Play clears isDownload, so the details answer opens the attachment; the panel is hidden
        // even when no attachment was given.
        if (onPlayAttachment != null) {
            isDownload = false;
            this.onPlayAttachment = onPlayAttachment;
            getAttachmentInfo(String.valueOf(onPlayAttachment.getIdStr()));
        }
        rlDownloadOrPlay.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is read from courseList; a course with no attachments leaves the panel
        // closed.
        CourseInfo course = courseList.get(position);
        if (course == null || course.getAttachments() == null || course.getAttachments().isEmpty()) {
            return;
        } else {
            attachList.clear();
            attachList.addAll(course.getAttachments());
            // Each attachment takes the course's download flag so the panel rows reflect it.
            for (Attachment attachment : attachList) {
                attachment.setIsDownload(course.isIsDownload());
            }

            tvDownloadTitle.setText(TextUtils.isEmpty(course.getName()) ? "" : "" + course.getName());
            downloadOrPlayAdapter.notifyDataSetChanged();
            rlDownloadOrPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the panel background has this fragment as click listener; tapping it closes the
        // panel.
        switch (v.getId()) {
            case R.id.rl_download_or_play:
                if (rlDownloadOrPlay != null) {
                    rlDownloadOrPlay.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so the stored position changes only when the
        // player returns RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 111: //播放回调
                // A result without the extra sets the position to 0.
                mPosition = data.getIntExtra("currentPosition", 0);
                break;
        }
    }

    /**
     * Shared progress value that builderNotify resets to 0 for each new notification.
     */
    int currentProgress = 0;

    protected void checkSDCardPermission() {
        // Asks for write access to external storage with request code 1, the code
        // onRequestPermissionsResult checks.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SubCoursesFragment.this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, is treated like a denial
            // and shows the same message.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToastShort("权限被禁止，无法下载文件！");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the refresh list, empty view and attachment panel that initView looks up.
        return R.layout.fragment_sub_courses;
    }
}
