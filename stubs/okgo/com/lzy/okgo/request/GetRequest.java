/*
 * Stand-in for com.lzy.okgo.request.GetRequest (OkGo 3, not served): carries the URL of a GET
 * that a download task runs; the task adds the Range header itself when it resumes.
 */
package com.lzy.okgo.request;

import java.io.Serializable;

public class GetRequest<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
