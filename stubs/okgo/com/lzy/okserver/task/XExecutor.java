/*
 * Stand-in for com.lzy.okserver.task.XExecutor (OkServer, not served): only its listener for the
 * moment every download task has ended, which OkDownload calls on the main thread.
 */
package com.lzy.okserver.task;

public class XExecutor {

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
