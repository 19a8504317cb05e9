/*
 * Bridges the body reads of one chapter to its DownloadFileTask. Each read adds to the task's
 * running byte total and publishes a progress event, and the end of the stream publishes a
 * chapter-finished or book-complete event, all through the interceptor's fields.
 */
package app.download;

import android.util.Log;

class ChapterProgressListener implements ProgressListener {

    final ProgressInterceptor interceptor;

    ChapterProgressListener(ProgressInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean isCancelled() {
        return interceptor.task.cancelled;
    }

    @Override
    public void onProgress(long currentBytesRead, long sum, long contentLength, boolean done) {
        interceptor.task.downloadedBytes += currentBytesRead;
        Log.i(DownloadFileTask.TAG, "Chapter[" + (interceptor.index + 1) + "]  totalBytesRead = " + interceptor.task.downloadedBytes + " currentBytesRead = " + currentBytesRead + " contentLength = " + contentLength + " done = " + done);
        interceptor.task.reportProgress(new TaskProgress(4, interceptor.index, interceptor.chapter, contentLength, interceptor.task.downloadedBytes, interceptor.task.index));
        if (done) {
            // A chapter read to its end clears the task's retry flag, so a later chapter gets its
            // own retry.
            interceptor.task.retried = false;
            // With chapterCount 3, index 2 sends event 8 and indexes 0 and 1 send event 7; both
            // carry startBytes, the size probed before the download, as totalBytes.
            if (interceptor.index == interceptor.chapterCount - 1) {
                // All the chapters are downloaded
                interceptor.task.reportProgress(new TaskProgress(8, interceptor.index, interceptor.chapter, contentLength, interceptor.startBytes));
            } else
                interceptor.task.reportProgress(new TaskProgress(7, interceptor.index, interceptor.chapter, contentLength, interceptor.startBytes));

        }
    }
}
