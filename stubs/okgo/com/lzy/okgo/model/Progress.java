/*
 * Stand-in for com.lzy.okgo.model.Progress (OkGo 3, not served): the state of one download, as
 * the download tasks update it and the okgo.db.DownloadManager table keeps it.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** 任务标识 */
    public String tag;
    public String url;
    public String folder;
    /** 文件的完整路径 */
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** -1 while unknown */
    public long totalSize = -1;
    public long currentSize;
    /** bytes per second */
    public transient long speed;
    public int status = NONE;
    public int priority;
    /** creation time, orders the lists */
    public long date;
    public Serializable extra1;
    public transient Throwable exception;
}
