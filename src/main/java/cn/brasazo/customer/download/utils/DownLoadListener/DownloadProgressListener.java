/*
 * One callback reporting bytes read, total length and whether the transfer is done.
 */
package cn.brasazo.customer.download.utils.DownLoadListener;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
