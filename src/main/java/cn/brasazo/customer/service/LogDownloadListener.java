/*
 * Writes each download task callback to the log with the task's tag; it changes no download state.
 */
package cn.brasazo.customer.service;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

import org.brasazo.ones.base.utils.LogUtils;

/**
 * 只记录下载任务的回调日志。标识固定，重复注册时只保留一个。
 */
public class LogDownloadListener extends DownloadListener {

    public LogDownloadListener() {
        // Every instance has the same fixed tag, so registering it again on a task keeps only one
        // copy.
        super("LogDownloadListener");
    }

    @Override
    public void onStart(Progress progress) {
        LogUtils.d(LogDownloadListener.class, "onStart: " + progress.tag);
    }

    @Override
    public void onProgress(Progress progress) {
        // Logs bytes done against the task's total size, as currentSize/totalSize.
        LogUtils.d(LogDownloadListener.class, "onProgress: " + progress.tag + " " + progress.currentSize + "/" + progress.totalSize);
    }

    @Override
    public void onError(Progress progress) {
        // Logged at error level with the stored exception, which may print "null".
        LogUtils.e(LogDownloadListener.class, "onError: " + progress.tag + " " + progress.exception);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        LogUtils.d(LogDownloadListener.class, "onFinish: " + progress.tag + " " + file);
    }

    @Override
    public void onRemove(Progress progress) {
        LogUtils.d(LogDownloadListener.class, "onRemove: " + progress.tag);
    }
}
