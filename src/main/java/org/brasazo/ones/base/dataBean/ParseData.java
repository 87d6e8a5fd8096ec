/*
 * Turns a JSON response string into a ResponseResult, using a request head string to pick the bean
 * class registered in BaseApplication.beanManager. Both parsers read result.code and result.msg
 * and mark success when the code equals REQUEST_OK. They then fill paging info, a single bean and
 * a bean list from the body. Each of those three steps has its own try block, so a failure in one
 * is reported to Bugly and the others still run. An outer failure returns the result with whatever
 * was set so far, and an empty string returns the default failed result.
 */
package org.brasazo.ones.base.dataBean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

import org.brasazo.ones.base.app.BaseApplication;

public class ParseData {
    //解析网络请求返回的JSONObject字符串 格式
    public static ResponseResult parseJson(String head, String resultJson) {
        ResponseResult responseResult = new ResponseResult();
        try {

            if (TextUtils.isEmpty(resultJson)) {//如果网络请求返回的数据为空则返回
                return responseResult;
            }
            JSONObject responseJsonObject = JSONObject.parseObject(resultJson);
            JSONObject resultObject = responseJsonObject.getJSONObject("result");
            responseResult.code = resultObject.getIntValue("code");
            // For example, code 0 gives type true, while any other code, such as 1, leaves type
            // false.
            responseResult.type = responseResult.code == ResponseResult.REQUEST_OK;
            responseResult.msg = resultObject.getString("msg");

            // The body is optional here, so a reply with only a result object still yields code,
            // type and msg.
            if (responseJsonObject.containsKey("body")) {
                JSONObject bodyObject = responseJsonObject.getJSONObject("body");
                try {
                    if (bodyObject.containsKey("hasNextPage")) {
                        PageInfo pageInfo = new PageInfo();
                        pageInfo.index = bodyObject.getIntValue("index");
                        pageInfo.pageSize = bodyObject.getIntValue("pageSize");
                        // The server sends the flag as an integer: 1 gives true, and 0 or any
                        // other value gives false.
                        pageInfo.hasNextPage = bodyObject.getIntValue("hasNextPage") == 1;
                        responseResult.pageInfo = pageInfo;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                try {
                    Class beanClass = BaseApplication.beanManager.get(head);
                    if (beanClass == null) {
                        // Without a registered class the data object falls back to being parsed as
                        // a plain BaseObject.
                        beanClass = BaseObject.class;
                    }
                    if (bodyObject.containsKey("data")) {
                        // Only an object under "data" becomes bodyObject and only an array under
                        // "datas" becomes objectList; other value types are skipped.
                        if (bodyObject.get("data") instanceof JSONObject) {
                            responseResult.bodyObject = (BaseObject) JSON.parseObject(bodyObject.getJSONObject("data").toJSONString(), beanClass);
                        }
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
                try {
                    Class beanClass = BaseApplication.beanManager.get(head);
                    if (beanClass == null) {
                        // For the list the fallback element type is String rather than BaseObject.
                        beanClass = String.class;
                    }
                    if (bodyObject.containsKey("datas")) {
                        if (bodyObject.get("datas") instanceof JSONArray) {
                            responseResult.objectList = JSON.parseArray(bodyObject.getJSONArray("datas").toJSONString(), beanClass);
                        }
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return responseResult;
    }

    //解析网络请求返回的JSONObject字符串 格式
    public static ResponseResult parseJson1(String head, String resultJson) {
        ResponseResult responseResult = new ResponseResult();
        try {
            if (TextUtils.isEmpty(resultJson)) {//如果网络请求返回的数据为空则返回
                return responseResult;
            }
            JSONObject responseJsonObject = JSONObject.parseObject(resultJson);
            JSONObject resultObject = responseJsonObject.getJSONObject("result");
            responseResult.code = resultObject.getIntValue("code");
            responseResult.type = responseResult.code == ResponseResult.REQUEST_OK;
            responseResult.msg = resultObject.getString("msg");
            JSONObject bodyObject = responseJsonObject.getJSONObject("body");
            try {
                if (bodyObject.containsKey("hasNextPage")) {
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.index = bodyObject.getIntValue("index");
                    pageInfo.pageSize = bodyObject.getIntValue("pageSize");
                    pageInfo.hasNextPage = bodyObject.getBoolean("hasNextPage");
                    responseResult.pageInfo = pageInfo;
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            try {
                Class beanClass = BaseApplication.beanManager.get(head);
                if (beanClass == null) {
                    beanClass = BaseObject.class;
                }
                if (bodyObject.containsKey(head)) {
                    if (bodyObject.get(head) instanceof JSONObject) {
                        responseResult.bodyObject = (BaseObject) JSON.parseObject(bodyObject.getJSONObject(head).toJSONString(), beanClass);
                    }
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            try {
                Class beanClass = BaseApplication.beanManager.get(head);
                if (beanClass == null) {
                    beanClass = String.class;
                }
                if (bodyObject.containsKey(head)) {
                    if (bodyObject.get(head) instanceof JSONArray) {
                        responseResult.objectList = JSON.parseArray(bodyObject.getJSONArray(head).toJSONString(), beanClass);
                    }
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return responseResult;
    }
}
