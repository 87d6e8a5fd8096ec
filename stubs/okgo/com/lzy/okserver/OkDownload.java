/*
 * Stand-in for com.lzy.okserver.OkDownload (OkServer, not served): the download tasks of this
 * process by tag, their shared worker threads and the main-thread poster for their callbacks.
 */
package com.lzy.okserver;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {

    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private final List<XExecutor.OnAllTaskEndListener> allTaskEndListeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object app = DownloadManager.currentApplication();

    /** One set of tasks per process: a new application object means a new process. */
    public static synchronized OkDownload getInstance() {
        if (instance == null || instance.app != DownloadManager.currentApplication()) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The known task of this tag, else a new one (from its stored record, if there is one). */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload.taskMap) {
            DownloadTask task = okDownload.taskMap.get(tag);
            if (task == null) {
                Progress progress = DownloadManager.getInstance().get(tag);
                if (progress == null || !request.getUrl().equals(progress.url)) {
                    progress = new Progress();
                    progress.tag = tag;
                    progress.url = request.getUrl();
                    progress.date = System.currentTimeMillis();
                }
                task = new DownloadTask(progress);
                okDownload.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** Tasks for stored records: the known task of each tag, else one built from the record. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        OkDownload okDownload = getInstance();
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (okDownload.taskMap) {
            for (Progress progress : progressList) {
                DownloadTask task = okDownload.taskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    okDownload.taskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public boolean hasTask(String tag) {
        synchronized (taskMap) {
            return taskMap.containsKey(tag);
        }
    }

    public DownloadTask getTask(String tag) {
        synchronized (taskMap) {
            return taskMap.get(tag);
        }
    }

    public void pauseAll() {
        for (DownloadTask task : tasks()) {
            task.pause();
        }
    }

    public void startAll() {
        for (DownloadTask task : tasks()) {
            if (task.progress.status != Progress.FINISH) {
                task.start();
            }
        }
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        synchronized (allTaskEndListeners) {
            allTaskEndListeners.add(listener);
        }
    }

    private List<DownloadTask> tasks() {
        synchronized (taskMap) {
            return new ArrayList<>(taskMap.values());
        }
    }

    // ---- used by DownloadTask ----

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void removeTask(String tag) {
        synchronized (taskMap) {
            taskMap.remove(tag);
        }
    }

    /** Called on the main thread whenever a task stops: tells the listeners once none is active. */
    public void onTaskEnd() {
        for (DownloadTask task : tasks()) {
            if (task.progress.status == Progress.WAITING || task.progress.status == Progress.LOADING) {
                return;
            }
        }
        List<XExecutor.OnAllTaskEndListener> listeners;
        synchronized (allTaskEndListeners) {
            listeners = new ArrayList<>(allTaskEndListeners);
        }
        for (XExecutor.OnAllTaskEndListener listener : listeners) {
            listener.onAllTaskEnd();
        }
    }
}
