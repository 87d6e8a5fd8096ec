/*
 * Runs single downloads with resume support. startDown claims the save path, builds an OkHttp
 * client whose network interceptor wraps the response in ProgressResponseBody, and requests bytes
 * from readLength onward. On an IO thread, writeFile streams the body into a ".tmp" file, checks
 * that it is complete, then renames it over the save path. The terminal callbacks run on the main
 * thread, release the save path and notify the listener. onStart and throttled progress updates
 * are posted to the main thread through the same handler.
 */
package cn.brasazo.customer.download.utils;

import android.os.Handler;
import android.os.Looper;

import cn.brasazo.customer.download.exception.HttpTimeException;
import cn.brasazo.customer.download.http.HttpService;
import cn.brasazo.customer.download.listener.HttpProgressOnNextListener;
import cn.brasazo.customer.download.utils.DownLoadListener.DownloadProgressListener;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 一次性下载（论坛附件、远程 PDF）：通过 HttpService 下载到 DownInfo 的保存路径，
 * 先写入临时文件，完整后再改名，回调都在主线程。同一保存路径正在下载时不重复下载。
 */
public class HttpDownManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpDownManager instance;

    /**
     * Save paths that are downloading now. Paths are added on the caller's thread and removed on
     * the main thread, so each access locks on the set.
     */
    private final Set<String> running = new HashSet<>();
    /**
     * Bound to the main looper, so onStart and progress callbacks reach the listener on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private HttpDownManager() {
    }

    public static HttpDownManager getInstance() {
        synchronized (HttpDownManager.class) {
            if (instance == null) {
                instance = new HttpDownManager();
            }
            return instance;
        }
    }

    public void startDown(final DownInfo info) {
        // Returns with no callback and no state change when info, its url or its save path is
        // null.
        if (info == null || info.getUrl() == null || info.getSavePath() == null) return;
        synchronized (running) {
            // add returns false if the path is already present, so a second call for the same path
            // returns silently.
            if (!running.add(info.getSavePath())) return;
        }
        final HttpProgressOnNextListener listener = info.getListener();
        info.setState(DownState.START);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        // The partial download lives beside the target with a ".tmp" suffix; it is renamed only
        // once complete.
        final File tempFile = new File(info.getSavePath() + ".tmp");
        // Without a temp file there is nothing to resume, so the range starts at 0. If the file
        // exists, readLength is kept, and writeFile checks it against the file's length.
        if (!tempFile.exists()) {
            info.setReadLength(0);
        }
        final DownloadProgressListener progressListener = new DownloadProgressListener() {
            private long lastTime;

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                info.setState(DownState.DOWN);
                // bytesRead counts only this response; readLength is still the start offset while
                // streaming, because writeFile updates it only after the copy. With readLength
                // 1000 and bytesRead 500, read is 1500.
                final long read = info.getReadLength() + bytesRead;
                // An unknown body length (-1) is passed on as -1; otherwise the total is offset
                // plus body length.
                final long count = contentLength < 0 ? -1 : info.getReadLength() + contentLength;
                long now = System.currentTimeMillis();
                // Posts at most once every 300 ms, except the final done call, which is always
                // posted. lastTime starts at 0, so the first update always goes through.
                if (listener != null && (done || now - lastTime > 300)) {
                    lastTime = now;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.updateProgress(read, count);
                        }
                    });
                }
            }
        };
        // A new client per download, so the interceptor can be bound to this download's progress
        // listener.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
                    }
                })
                .build();
        HttpService service = new Retrofit.Builder()
                .baseUrl(info.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(HttpService.class);
        // The range value is built from readLength, e.g. 1000 gives "bytes=1000-". The full url is
        // passed separately from the baseUrl given to Retrofit.
        service.download("bytes=" + info.getReadLength() + "-", info.getUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, DownInfo>() {
                    @Override
                    public DownInfo call(ResponseBody body) {
                        try {
                            writeFile(body, tempFile, info);
                        } catch (IOException e) {
                            // Wrapped so the IOException can leave map and reach onError.
                            throw new RuntimeException(e);
                        }
                        File file = new File(info.getSavePath());
                        // Any older target file is deleted first, so the rename can take its
                        // place. A failed rename is turned into an error and goes to onError.
                        if (file.exists()) file.delete();
                        if (!tempFile.renameTo(file)) {
                            throw new HttpTimeException("error");
                        }
                        // FINISH is set only after the rename has succeeded.
                        info.setState(DownState.FINISH);
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownInfo>() {
                    @Override
                    public void onCompleted() {
                        // Both terminal callbacks free the path, so the same path can be
                        // downloaded again later.
                        synchronized (running) {
                            running.remove(info.getSavePath());
                        }
                        if (listener != null) listener.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronized (running) {
                            running.remove(info.getSavePath());
                        }
                        // The temp file is not deleted here, so its bytes stay on disk for a later
                        // call.
                        info.setState(DownState.ERROR);
                        if (listener != null) listener.onError(e);
                    }

                    @Override
                    public void onNext(DownInfo downInfo) {
                        // Delivered once, before onCompleted, with the finished info.
                        if (listener != null) listener.onNext(downInfo);
                    }
                });
    }

    /**
     * 从 readLength 处续写；206 为续传的部分，否则为整个文件
     */
    private void writeFile(ResponseBody body, File file, DownInfo info) throws IOException {
        // An empty body fails at once. An unknown length (-1) is allowed through.
        if (body.contentLength() == 0) {
            throw new HttpTimeException(HttpTimeException.NO_DATA);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        long start = info.getReadLength();
        // If the temp file's length does not match readLength, the whole file is rewritten from 0.
        // For example, readLength 1000 with an 800-byte file gives start 0.
        if (start > 0 && file.length() != start) start = 0;
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        InputStream in = body.byteStream();
        try {
            // Truncates any bytes past start before writing, so stale data cannot remain at the
            // end.
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            long length = body.contentLength();
            // With an unknown length, the total is whatever was written. Otherwise it is start
            // plus body length, e.g. 1000 + 500 = 1500.
            info.setCountLength(length < 0 ? out.length() : start + length);
            info.setReadLength(out.length());
            // readLength is updated before this check, so after a short body it holds the length
            // actually on disk.
            if (info.getReadLength() != info.getCountLength()) {
                throw new IOException("incomplete: " + info.getReadLength() + " of " + info.getCountLength());
            }
        } catch (IOException e) {
            // Reported to the crash service, then rethrown so the caller's error path still runs.
            CrashReport.postCatchedException(e);
            throw e;
        } finally {
            // Both streams are closed on success and on failure.
            out.close();
            in.close();
        }
    }

    /**
     * 读取响应时报告进度
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one byte counter.
            if (source == null) {
                source = Okio.buffer(wrap(body.source()));
            }
            return source;
        }

        private Source wrap(Source source) {
            return new ForwardingSource(source) {
                // Running count of bytes read from this body only, not counting any earlier
                // resumed part.
                long total = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // The end-of-stream -1 is not added; that final call passes done = true.
                    total += read != -1 ? read : 0;
                    listener.update(total, body.contentLength(), read == -1);
                    return read;
                }
            };
        }
    }
}
