/*
 * Retrofit download call: @Streaming avoids buffering the body, start fills the RANGE header, and
 * url is used whole.
 */
package cn.brasazo.customer.download.http;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface HttpService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("RANGE") String start, @Url String url);

}
