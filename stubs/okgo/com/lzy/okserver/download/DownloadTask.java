/*
 * Stand-in for com.lzy.okserver.download.DownloadTask (OkServer, not served): one download over
 * OkHttp into folder/fileName. A start after a pause asks only for the rest (Range: bytes=N-) and
 * appends; every state change is stored through okgo.db.DownloadManager, and the listeners hear of
 * it on the main thread.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    private static final long REFRESH_MS = 300;
    private static OkHttpClient client;

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new HashMap<>();
    private volatile boolean pauseRequested;
    private volatile Call call;
    private volatile boolean resume;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask save() {
        if (progress.folder != null && progress.fileName != null) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** One listener per tag: a listener with the same tag replaces the earlier one. */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(DownloadListener listener) {
        synchronized (listeners) {
            // Removes only when this very listener is the one held for its tag, whereas OkServer's
            // unRegister removes whatever listener is held under that tag.
            if (listeners.get(listener.tag) == listener) {
                listeners.remove(listener.tag);
            }
        }
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    public DownloadTask start() {
        final int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING) {
            return this;
        }
        if (status == Progress.FINISH) {
            OkDownload.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    File file = progress.filePath == null ? null : new File(progress.filePath);
                    // Any existing file counts as finished in this stub, whereas OkServer also
                    // requires the file length to equal totalSize before it reports onFinish.
                    if (file != null && file.exists()) {
                        for (DownloadListener l : listeners()) l.onFinish(file, progress);
                    } else {
                        progress.exception = new IOException("file not found: " + progress.filePath);
                        for (DownloadListener l : listeners()) l.onError(progress);
                    }
                }
            });
            return this;
        }
        pauseRequested = false;
        // a paused or failed download goes on from what is on disk
        resume = status == Progress.PAUSE || status == Progress.ERROR || progress.currentSize > 0;
        progress.speed = 0;
        progress.status = Progress.NONE;
        progress.exception = null;
        postStart();
        progress.status = Progress.WAITING;
        store();
        postProgress();
        OkDownload.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        return this;
    }

    public void pause() {
        if (progress.status == Progress.WAITING) {
            pauseRequested = true;
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            store();
            postProgress();
            postEnd();
        } else if (progress.status == Progress.LOADING) {
            pauseRequested = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }

    public DownloadTask remove() {
        return remove(false);
    }

    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        final List<DownloadListener> removed = listeners();
        synchronized (listeners) {
            listeners.clear();
        }
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : removed) l.onRemove(progress);
            }
        });
        return this;
    }

    // ---- the download, on a worker thread ----

    private void download() {
        if (pauseRequested || progress.status != Progress.WAITING) {
            return;
        }
        if (progress.filePath == null) {
            save();
        }
        File file = new File(progress.filePath);
        long start = resume && file.exists() ? file.length() : 0;
        if (progress.totalSize > 0 && start > progress.totalSize) {
            start = 0;
        }
        Response response = null;
        RandomAccessFile out = null;
        try {
            Request request = new Request.Builder().url(progress.url)
                    .header("Range", "bytes=" + start + "-").build();
            call = client().newCall(request);
            response = call.execute();
            if (response.code() == 416 && start > 0 && start == progress.totalSize) {
                finish(file);
                return;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            ResponseBody body = response.body();
            if (response.code() != 206) {
                start = 0; // the server sent the whole file
            }
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.currentSize = start;
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(start);
            out.seek(start);
            progress.status = Progress.LOADING;
            store();
            postProgress();
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long lastTime = System.currentTimeMillis();
            long lastSize = start;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) {
                    progress.fraction = progress.currentSize * 1f / progress.totalSize;
                }
                long now = System.currentTimeMillis();
                if (now - lastTime >= REFRESH_MS) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastSize = progress.currentSize;
                    store();
                    postProgress();
                }
                if (pauseRequested) {
                    throw new IOException("paused");
                }
            }
            out.close();
            out = null;
            if (progress.totalSize > 0 && progress.currentSize != progress.totalSize) {
                throw new IOException("incomplete: " + progress.currentSize + " of " + progress.totalSize);
            }
            finish(file);
        } catch (Exception e) {
            closeQuietly(out);
            if (pauseRequested) {
                progress.status = Progress.PAUSE;
                progress.speed = 0;
                progress.currentSize = file.exists() ? file.length() : 0;
                store();
                postProgress();
            } else {
                progress.status = Progress.ERROR;
                progress.speed = 0;
                progress.exception = e;
                store();
                postError();
            }
            postEnd();
        } finally {
            closeQuietly(out);
            if (response != null) {
                response.close();
            }
            call = null;
        }
    }

    private void finish(final File file) {
        progress.status = Progress.FINISH;
        progress.fraction = 1f;
        progress.speed = 0;
        progress.currentSize = file.length();
        progress.totalSize = file.length();
        store();
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onProgress(progress);
                for (DownloadListener l : listeners()) l.onFinish(file, progress);
            }
        });
        postEnd();
    }

    private void store() {
        // a removed task keeps no record
        if (OkDownload.getInstance().getTask(progress.tag) == this) {
            DownloadManager.getInstance().replace(progress);
        }
    }

    private void postStart() {
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onStart(progress);
            }
        });
    }

    private void postProgress() {
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onProgress(progress);
            }
        });
    }

    private void postError() {
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners()) l.onProgress(progress);
                for (DownloadListener l : listeners()) l.onError(progress);
            }
        });
    }

    private void postEnd() {
        OkDownload.getInstance().post(new Runnable() {
            @Override
            public void run() {
                OkDownload.getInstance().onTaskEnd();
            }
        });
    }

    private List<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
