/*
 * Receives read progress from ProgressResponseBody and tells it when to stop.
 */
package app.download;

interface ProgressListener {
    boolean isCancelled();

    void onProgress(long bytesRead, long sum, long contentLength, boolean done);

}
