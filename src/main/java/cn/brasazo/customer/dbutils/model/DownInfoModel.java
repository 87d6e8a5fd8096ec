/*
 * Extends DownInfo with string constants named as a table and its columns, and forwards each
 * constructor to the matching DownInfo constructor without adding any state of its own.
 */
package cn.brasazo.customer.dbutils.model;

import cn.brasazo.customer.download.listener.HttpProgressOnNextListener;
import cn.brasazo.customer.download.utils.DownInfo;

/**
 * Des:
 * 带有下载管理的数据模型
 */
public class DownInfoModel extends DownInfo {

    public static final String TABLE_NAME = "download_info";

    public static final String ID = "_id";

    public static final String BASE_URL = "baseUrl";

    public static final String COUNT_LENGTH = "countLength";

    public static final String READ_LENGTH = "readLength";

    public static final String RESOURCE_URL = "resourceUrl";

    public static final String SAVE_PATH = "savePath";

    public static final String STATE = "state";

    //在这里添加别名列信息
    public static final String NAME = "info_name";

    public static final String TAG1 = "tag1";

    public static final String TAG2 = "tag2";

    public static final String TAG3 = "tag3";

    public static final String TAG4 = "tag4";

    public static final String TAG5 = "tag5";

    /**
     * The listener is passed through as a raw HttpProgressOnNextListener, so its type argument is
     * not checked here.
     */
    public DownInfoModel(String url, HttpProgressOnNextListener model) {
        super(url, model);
    }

    public DownInfoModel(String url) {
        super(url);
    }

    public DownInfoModel() {
    }
}
