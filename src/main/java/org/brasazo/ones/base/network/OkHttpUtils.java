/*
 * Runs HTTP requests asynchronously with OkHttp and delivers the outcome on the main thread. Each
 * public method builds its own client with a 15-second connect timeout and 20-second read and
 * write timeouts, then enqueues one call. When a response arrives, the body is read on the OkHttp
 * thread, then parsed by ParseData under the caller's label inside a runnable posted to the
 * main-looper handler. A parsed code of -2 sends the forced-offline broadcast instead of notifying
 * the listener. Otherwise the listener gets the raw text and then the parsed result; on failure it
 * gets false with null and then an empty ResponseResult.
 */
package org.brasazo.ones.base.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.brasazo.ones.base.dataBean.ParseData;
import org.brasazo.ones.base.dataBean.ResponseResult;

public class OkHttpUtils {

    /**
     * Bound to the main looper, so every listener call and the forced-offline broadcast run on the
     * UI thread, never on OkHttp's worker threads.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * GET of an already complete url, since HttpRequestTask builds the query first. labelKey only
     * matters to ParseData.parseJson.
     */
    public static void getRequest(final int taskId, final String labelKey, final String url,
                                  final OnRequestListener onRequestListener) {
        // A new client is built for every request, so the timeouts below apply to this call alone.
        OkHttpClient mHttpClient = new OkHttpClient();
        mHttpClient = mHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        Request mRequest = new Request.Builder()
                .url(url)
                .build();

        Call mCall = mHttpClient.newCall(mRequest);
        // enqueue returns at once. onFailure and onResponse run later on an OkHttp background
        // thread.
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The catch only covers posting the runnable. Exceptions thrown by the listener
                // itself happen later on the main thread, outside this block.
                try {
                    if (onRequestListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both overloads are called, in this order, so a listener that
                                // reacts to either one still sees the failure. The second one gets
                                // an empty ResponseResult rather than null.
                                onRequestListener.onRequestFinished(taskId, false, null);
                                onRequestListener.onRequestFinished(taskId, new ResponseResult());
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result means the read failed and onFailure has already been run through
                // readBody, so nothing more happens here.
                final String result = readBody(this, call, response);
                if (result == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parse errors and exceptions thrown by the listener are reported to Bugly
                        // as handled exceptions instead of crashing the main thread.
                        try {
                            ResponseResult responseResult = ParseData.parseJson(
                                    labelKey, result);
                            // For code -2 only the forced-offline broadcast goes out. This
                            // request's listener is never called, so a caller waiting on the reply
                            // gets nothing back.
                            if (responseResult != null
                                    && responseResult.code == -2) {
                                sendBroadcast();
                            } else {
                                if (onRequestListener != null) {
                                    // isSuccess is true for any response whose body could be read,
                                    // whatever its HTTP status code. responseResult can still be
                                    // null if parsing produced nothing.
                                    onRequestListener.onRequestFinished(taskId, true,
                                            result);
                                    onRequestListener.onRequestFinished(taskId,
                                            responseResult);
                                }
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the whole body. A body cut off while being read ends the request like a network
     * failure: the callback's onFailure runs and null comes back.
     */
    private static String readBody(Callback callback, Call call, Response response) {
        // string() loads the entire body into memory and closes it. An IOException here means the
        // body could not be fully read.
        try {
            return response.body().string();
        } catch (IOException e) {
            // The callback passed in is the caller's own Callback, so its onFailure posts the
            // usual false/null and empty-result notifications.
            callback.onFailure(call, e);
            return null;
        }
    }

    /**
     * Any receiver registered for this action through the app context is notified; this class does
     * nothing else for the request.
     */
    private static void sendBroadcast() {
        Intent sendIntent = new Intent(BasePamas.BROADCASR_FORCED_OFFLINE);
        AppContext.getInstance().sendBroadcast(sendIntent);
    }

    /**
     * Form-encoded POST. The url and parameters are sent as given, because the token and label
     * have already been handled by HttpRequestTask.
     */
    public static void postRequest(final int taskId, final String labelKey, String url,
                                   Map<String, String> paramsMap,
                                   final OnRequestListener onRequestListener) {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        FormBody.Builder builder = new FormBody.Builder();
        // A null map still sends a POST, with an empty form body.
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                // Empty keys are skipped. A null or empty value is sent as an empty field, so {a:
                // null} posts "a=".
                if (!TextUtils.isEmpty(key)) {
                    if (TextUtils.isEmpty(paramsMap.get(key))) {
                        builder.add(key, "");
                    } else {
                        builder.add(key, paramsMap.get(key));
                    }
                }
            }
        }

        RequestBody body = builder.build();

        Request request = new Request.Builder().url(url).post(body).build();

        // Failure and response handling mirror getRequest. The differences are that failure
        // posting has no surrounding try and the raw body is logged under tag ADS.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRequestListener != null) {
                            onRequestListener.onRequestFinished(taskId, false, null);
                            onRequestListener.onRequestFinished(taskId, new ResponseResult());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resultStr = readBody(this, call, response);
                if (resultStr == null) {
                    return;
                }
                Log.e("ADS", "====resultStr==" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResponseResult responseResult = ParseData.parseJson(
                                    labelKey, resultStr);
                            // The same -2 rule as in getRequest: the broadcast replaces the
                            // listener call for this request.
                            if (responseResult != null
                                    && responseResult.code == -2) {
                                sendBroadcast();
                            } else {
                                if (onRequestListener != null) {
                                    onRequestListener.onRequestFinished(taskId, true,
                                            resultStr);
                                    onRequestListener.onRequestFinished(taskId,
                                            responseResult);
                                }
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Multipart form POST. Text fields are added first, then one file part per fileMap entry,
     * named by the entry's key and carrying the File's own name as the filename.
     */
    public static void postFileRequest(final int taskId, final String labelKey, String url,
                                       Map<String, String> paramsMap,
                                       Map<String, File> fileMap,
                                       final OnRequestListener onRequestListener) {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder buider = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, the encoding used for form uploads.
        buider.setType(MultipartBody.FORM);

        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                // The same rules as postRequest apply: empty keys are dropped and empty or null
                // values are sent as "".
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (TextUtils.isEmpty(paramsMap.get(key))) {
                    buider.addFormDataPart(key, "");
                } else {
                    buider.addFormDataPart(key, paramsMap.get(key));
                }
            }
        }
        // A null fileMap sends only the text fields.
        if (fileMap != null) {
            for (String key : fileMap.keySet()) {
                File file = fileMap.get(key);
                // Every file part is labeled image/jpeg, whatever the file holds. OkHttp reads the
                // File while the request is written, so the file must still exist when the upload
                // actually runs.
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse("image/jpeg"), file);
                buider.addFormDataPart(key, file.getName(), fileBody);
            }
        }
        MultipartBody requestBody = buider.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        // Response handling is the same as in postRequest: the -2 broadcast, otherwise both
        // listener overloads in order, all on the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRequestListener != null) {
                            onRequestListener.onRequestFinished(taskId, false, null);
                            onRequestListener.onRequestFinished(taskId, new ResponseResult());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resultStr = readBody(this, call, response);
                if (resultStr == null) {
                    return;
                }
                Log.e("ADS", "====resultStr==" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResponseResult responseResult = ParseData.parseJson(
                                    labelKey, resultStr);
                            if (responseResult != null
                                    && responseResult.code == -2) {
                                sendBroadcast();
                            } else {
                                if (onRequestListener != null) {
                                    onRequestListener.onRequestFinished(taskId, true,
                                            resultStr);
                                    onRequestListener.onRequestFinished(taskId,
                                            responseResult);
                                }
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * List variant. Each entry of each map becomes its own part, so a key repeated across maps
     * produces several parts with the same field name.
     */
    public static void postFileRequest(final int taskId, final String labelKey, String url,
                                       Map<String, String> paramsMap,
                                       ArrayList<Map<String, File>> listfileMaps,
                                       final OnRequestListener onRequestListener) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder buider = new MultipartBody.Builder();
        buider.setType(MultipartBody.FORM);

        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (TextUtils.isEmpty(paramsMap.get(key))) {
                    buider.addFormDataPart(key, "");
                } else {
                    buider.addFormDataPart(key, paramsMap.get(key));
                }
            }
        }

        // A null or empty list sends only the text fields.
        if (listfileMaps != null && listfileMaps.size() > 0) {
            for (int i = 0; i < listfileMaps.size(); i++) {
                Map<String, File> maps = listfileMaps.get(i);
                for (String key : maps.keySet()) {
                    File file = maps.get(key);
                    // Parts here are typed multipart/form-data, not image/jpeg as in the
                    // single-map overload, and the filename again comes from File.getName().
                    RequestBody fileBody = RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);
                    buider.addFormDataPart(key, file.getName(), fileBody);
                }
            }
        }

        MultipartBody requestBody = buider.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // Same asynchronous flow as the other methods. A failure gives false/null and then an
        // empty ResponseResult; a code of -2 broadcasts instead of calling the listener.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRequestListener != null) {
                            onRequestListener.onRequestFinished(taskId, false, null);
                            onRequestListener.onRequestFinished(taskId, new ResponseResult());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed body read has already gone through onFailure, so returning here
                // prevents the success path from also running.
                final String resultStr = readBody(this, call, response);
                if (resultStr == null) {
                    return;
                }
                Log.e("ADS", "====resultStr==" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResponseResult responseResult = ParseData.parseJson(
                                    labelKey, resultStr);
                            if (responseResult != null
                                    && responseResult.code == -2) {
                                sendBroadcast();
                            } else {
                                if (onRequestListener != null) {
                                    onRequestListener.onRequestFinished(taskId, true,
                                            resultStr);
                                    onRequestListener.onRequestFinished(taskId,
                                            responseResult);
                                }
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }
                });
            }
        });
    }

}
