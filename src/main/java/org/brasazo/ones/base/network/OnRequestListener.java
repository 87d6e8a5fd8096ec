/*
 * Receives each finished request twice: first as raw text with a success flag, then as a parsed
 * result.
 */
package org.brasazo.ones.base.network;

import org.brasazo.ones.base.dataBean.ResponseResult;

public interface OnRequestListener {

    void onRequestFinished(int taskId, boolean isSuccess, String result);

    void onRequestFinished(int taskId, ResponseResult result);
}
