/*
 * Describes one download: its source address, save location, byte counts, state and five free tag
 * strings. It is Serializable so it can be stored with a task. The listener and view are transient
 * and are not saved with it. setUrl also derives baseUrl, the scheme-and-host prefix a Retrofit
 * client needs. Instances sort by tag1 alone.
 */
package cn.brasazo.customer.download.utils;

import android.view.View;

import cn.brasazo.customer.download.listener.HttpProgressOnNextListener;

import java.io.Serializable;

/**
 * 下载信息：OkDownload 任务的 extra1（序列化保存），也是 HttpDownManager 的下载任务；
 * 按 tag1（课程分类）排序。
 */
public class DownInfo implements Serializable, Comparable<DownInfo> {

    /**
     * A fixed version id, so saved instances can still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String savePath;
    private String url;
    private String baseUrl;
    private long countLength;
    private long readLength;
    /**
     * Null until a state is set; the string overload of setState never leaves it null.
     */
    private DownState state;
    private String tag1;
    private String tag2;
    private String tag3;
    private String tag4;
    private String tag5;
    private String folder;
    private String fileName;
    private boolean hidden;
    //回调与图标只在内存中
    private transient HttpProgressOnNextListener listener;
    /**
     * Held only in memory; after deserialization both transient fields are null and must be set
     * again.
     */
    private transient View view;

    /**
     * Leaves url and baseUrl null.
     */
    public DownInfo() {
    }

    /**
     * Goes through setUrl so baseUrl is derived here too.
     */
    public DownInfo(String url) {
        setUrl(url);
    }

    public DownInfo(String url, HttpProgressOnNextListener listener) {
        setUrl(url);
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    /**
     * baseUrl 取地址的 scheme://host[:port]/
     */
    public void setUrl(String url) {
        this.url = url;
        baseUrl = null;
        if (url != null) {
            int hostStart = url.indexOf("://");
            if (hostStart > 0) {
                int pathStart = url.indexOf('/', hostStart + 3);
                baseUrl = pathStart > 0 ? url.substring(0, pathStart + 1) : url + "/";
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public DownState getState() {
        return state;
    }

    public void setState(DownState state) {
        this.state = state;
    }

    /**
     * 数据库中保存的状态名，未知或为空时为 WAIT
     */
    public void setState(String state) {
        // valueOf throws on a null or unknown name; both cases are caught and fall back to WAIT.
        try {
            this.state = DownState.valueOf(state);
        } catch (Exception e) {
            this.state = DownState.WAIT;
        }
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getTag4() {
        return tag4;
    }

    public void setTag4(String tag4) {
        this.tag4 = tag4;
    }

    public String getTag5() {
        return tag5;
    }

    public void setTag5(String tag5) {
        this.tag5 = tag5;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public HttpProgressOnNextListener getListener() {
        return listener;
    }

    public void setListener(HttpProgressOnNextListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public int compareTo(DownInfo another) {
        // A null tag1 counts as the empty string, so untagged items sort first. Two items with the
        // same tag1 compare as 0, even if every other field differs.
        String a = tag1 == null ? "" : tag1;
        String b = another.tag1 == null ? "" : another.tag1;
        return a.compareTo(b);
    }
}
