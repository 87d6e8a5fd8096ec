/*
 * Callbacks for one download. Subclasses must implement onNext, onStart, onComplete and
 * updateProgress, while onPuase, onStop and onError do nothing by default.
 */
package cn.brasazo.customer.download.listener;

public abstract class HttpProgressOnNextListener<T> {
    /**
     * 成功后回调方法
     */
    public abstract void onNext(T t);

    /**
     * 开始下载
     */
    public abstract void onStart();

    /**
     * 暂停
     */
    public void onPuase(){}

    /**
     * 停止
     */
    public void onStop(){}

    /**
     * 完成
     */
    public abstract void onComplete();

    /**
     * 失败或者错误方法
     */
    public void onError(Throwable e) {}

    /**
     * 更新下载进度
     */
    public abstract void updateProgress(long readLength, long countLength);

}
