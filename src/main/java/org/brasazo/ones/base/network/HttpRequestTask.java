/*
 * Prepares app network calls and hands them to OkHttpUtils, which runs them and reports back
 * through OnRequestListener. Callers get the shared instance from getInstance, then call a GET,
 * form POST or multipart POST method. Before dispatch, the map's "rootKey" entry is lifted out and
 * becomes the label OkHttpUtils uses for parsing. The app token is added unless the caller already
 * supplied one. An empty url drops the request silently, with no callback at all.
 */
package org.brasazo.ones.base.network;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.brasazo.customer.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.brasazo.ones.base.utils.LogUtils;

public class HttpRequestTask {

    private static Activity mActivity;
    private static HttpRequestTask requestTask;

    /**
     * The first call creates the single shared instance under a class lock. Later calls return
     * that same object and only replace the stored activity.
     */
    public static HttpRequestTask getInstance(Activity activity) {
        mActivity = activity;
        synchronized (HttpRequestTask.class) {
            if (requestTask == null) {
                requestTask = new HttpRequestTask();
            }
        }
        return requestTask;
    }

    /**
     * Form POST. A non-null caller map is changed in place: rootKey is removed and token may be
     * added, so a reused map carries those changes into its next use.
     */
    public void addHttpPostRequest(final int taskId, final String url, Map<String, String> map,
                                   final OnRequestListener requestListener) {
        LogUtils.e(HttpRequestTask.class, "taskId = " + taskId + "\nURL = " + url);
        // Returns before anything is sent, so the listener never hears back for a null or empty
        // url.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String root = "";
        if (map == null) {
            map = new HashMap<String, String>();
        }

        // rootKey is not sent as a form field. Its value becomes the label that OkHttpUtils passes
        // to ParseData.parseJson, and it is removed so it is not posted.
        if (map.containsKey("rootKey")) {
            root = map.get("rootKey");
            map.remove("rootKey");
        }

        // Any explicit token entry wins over the stored token, even an empty one, because only the
        // key's presence is checked.
        if (!map.containsKey("token")) {
            map.put("token", AppContext.getInstance().getToken());
        }

        OkHttpUtils.postRequest(taskId, root, url, map, requestListener);
    }

    /**
     * GET variant with the same map preparation. The remaining pairs, token included, are appended
     * to the query string by formatUrl instead of being sent in a body.
     */
    public void addHttpGetRequest(final int taskId, String url, Map<String, String> map,
                                  final OnRequestListener requestListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String root = "";
        if (map == null) {
            map = new HashMap<String, String>();
        }

        if (map.containsKey("rootKey")) {
            root = map.get("rootKey");
            map.remove("rootKey");
        }

        if (!map.containsKey("token")) {
            map.put("token", AppContext.getInstance().getToken());
        }

        OkHttpUtils.getRequest(taskId, root, formatUrl(url, map), requestListener);
    }

    /**
     * Sends the url unchanged with the label given directly. No token is added and no parameters
     * are appended, so the caller must supply the full query.
     */
    public void addHttpGetRequest(final int taskId, String labelKey, String url,
                                  final OnRequestListener requestListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        OkHttpUtils.getRequest(taskId, labelKey, url, requestListener);
    }

    /**
     * Pairs follow the map's iteration order. A null or empty key is dropped. Keys and values are
     * URL-encoded; the first pair starts the query with '?' unless the url already has one.
     */
    private String formatUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (params == null) {
            return url;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        Set<String> keySet = params.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key == null || "".equals(key)) {
                continue;
            }
            if (sb.indexOf("?") >= 0) {
                sb.append("&" + Uri.encode(key) + "=" + Uri.encode(params.get(key)));
            } else {
                sb.append("?" + Uri.encode(key) + "=" + Uri.encode(params.get(key)));
            }
        }
        return sb.toString();
    }

    /**
     * Multipart POST with one file per key. Text parameters get the same rootKey and token
     * handling as addHttpPostRequest.
     */
    public void addHttpPostFileRequest(final int taskId, final String url, Map<String, String> map,
                                       Map<String, File> fileMap,
                                       final OnRequestListener requestListener) {
        LogUtils.e(HttpRequestTask.class, "taskId = " + taskId + "\nURL = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String root = "";
        if (map == null) {
            map = new HashMap<String, String>();
        }

        if (map.containsKey("rootKey")) {
            root = map.get("rootKey");
            map.remove("rootKey");
        }

        if (!map.containsKey("token")) {
            map.put("token", AppContext.getInstance().getToken());
        }

        OkHttpUtils.postFileRequest(taskId, root, url, map, fileMap, requestListener);
    }

    /**
     * Takes a list of key-to-file maps, so the same key can name several files. Each entry of each
     * map becomes its own file part in OkHttpUtils.
     */
    public void addHttpPostFileRequest(final int taskId, final String url, Map<String, String> map,
                                       ArrayList<Map<String, File>> listfileMaps,
                                       final OnRequestListener requestListener) {
        LogUtils.e(HttpRequestTask.class, "taskId = " + taskId + "\nURL = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String root = "";
        if (map == null) {
            map = new HashMap<String, String>();
        }

        if (map.containsKey("rootKey")) {
            root = map.get("rootKey");
            map.remove("rootKey");
        }

        if (!map.containsKey("token")) {
            map.put("token", AppContext.getInstance().getToken());
        }

        OkHttpUtils.postFileRequest(taskId, root, url, map, listfileMaps, requestListener);
    }

}
