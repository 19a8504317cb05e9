/*
 * Wraps an OkHttp response body so every read of its stream first checks for cancellation and then
 * reports bytes to a ProgressListener. ProgressInterceptor installs it on each chapter download,
 * and the copy loop in DownloadFileTask pulls bytes through it; length and type come straight from
 * the wrapped body.
 */
package app.download;

import android.support.annotation.NonNull;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * This is the responsible helper class to wrap {@link ResponseBody} and eventually will read
 * it's resource stream.
 */
public final class ProgressResponseBody extends ResponseBody {

    private final ProgressListener listener;
    private final ResponseBody delegate;
    private BufferedSource bodySource;

    public ProgressResponseBody(@NonNull ResponseBody responseBody, @NonNull ProgressListener progressListener) {
        this.delegate = responseBody;
        this.listener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated calls share one buffered stream and one byte counter;
        // the raw, counting and buffered layers each get a 15-second timeout.
        if (null == bodySource) {
            Source src = delegate.source();
            src.timeout().timeout(15000, TimeUnit.MILLISECONDS);

            ProgressSource progressSource = new ProgressSource(src, listener, contentLength());
            progressSource.timeout().timeout(15000, TimeUnit.MILLISECONDS);

            bodySource = Okio.buffer(progressSource);
            bodySource.timeout().timeout(15000, TimeUnit.MILLISECONDS);
        }
        return bodySource;
    }

    private static final class ProgressSource extends ForwardingSource {

        private final ProgressListener listener;
        private final long contentLength;
        private long totalBytesRead = 0;
        private boolean started = false;

        ProgressSource(Source delegate, ProgressListener progressListener, long contentLength) {
            super(delegate);
            this.listener = progressListener;
            this.contentLength = contentLength;

            delegate.timeout().timeout(15000, TimeUnit.MILLISECONDS);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (!started) {
                super.timeout().timeout(15000, TimeUnit.MILLISECONDS);
                sink.timeout().timeout(15000, TimeUnit.MILLISECONDS);
                started = true;
            }

            // A cancelled task closes the stream before reading, so the read below fails and the
            // chapter stops partway instead of finishing.
            if (listener.isCancelled()) {
                close();
            }

            long bytesRead = super.read(sink, byteCount);

            // The end-of-stream -1 is not added: a 1,000-byte body read as 600, 400 and -1 moves
            // the total to 600, 1000 and 1000.
            totalBytesRead += bytesRead != -1 ? bytesRead : 0;


            // publish latest bytes progresses,
            // [bytesRead] would be only -1 for last time
            listener.onProgress(bytesRead, totalBytesRead, contentLength, bytesRead == -1);

            return bytesRead;
        }
    }
}
