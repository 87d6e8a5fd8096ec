/*
 * Stand-in for com.lzy.okgo.OkGo (OkGo 3, not served): only the GET request builder the app uses
 * for downloads. The request goes to OkDownload, which runs it over OkHttp.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
