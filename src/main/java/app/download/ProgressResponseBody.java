package app.download;

import android.support.annotation.NonNull;

import c.b0;
import c.u;

import d.h;
import d.l;
import d.s;

import java.util.concurrent.TimeUnit;

/**
 * This is the responsible helper class to wrap {@link b0} and eventually will read
 * it's resource stream.
 */
public final class ProgressResponseBody extends b0 {

    private final ProgressListener listener;
    private final b0 delegate;
    private d.e_2 bodySource;

    public ProgressResponseBody(@NonNull b0 response, @NonNull ProgressListener progressListener) {
        this.delegate = response;
        this.listener = progressListener;
    }

    @Override
    public u n() {
        return delegate.n();
    }

    @Override
    public long m() {
        return delegate.m();
    }

    /**
     * The wrapped source is built on the first call and cached, so every caller reads through the
     * same counting wrapper and no bytes are counted twice. Each layer gets a 15000 ms timeout.
     */
    @Override
    public d.e_2 o() {
        if (null == bodySource) {
            s src = delegate.o();
            src.b().a(15000, TimeUnit.MILLISECONDS);

            ProgressSource progressSource = new ProgressSource(src, listener, m());
            progressSource.b().a(15000, TimeUnit.MILLISECONDS);

            bodySource = l.a(progressSource);
            bodySource.b().a(15000, TimeUnit.MILLISECONDS);
        }
        return bodySource;
    }

    private static final class ProgressSource extends h {

        private final ProgressListener listener;
        private final long contentLength;
        private long totalBytesRead = 0;
        private boolean started = false;

        ProgressSource(s delegate, ProgressListener progressListener, long contentLength) {
            super(delegate);
            this.listener = progressListener;
            this.contentLength = contentLength;

            delegate.b().a(15000, TimeUnit.MILLISECONDS);
        }

        @Override
        public long b(d.c_2 c_s, long l) {
            if (!started) {
                super.b().a(15000, TimeUnit.MILLISECONDS);
                c_s.b().a(15000, TimeUnit.MILLISECONDS);
                started = true;
            }

            // Checked before every read, so cancellation is noticed at the next read call, not
            // during one.
            if (listener.isCancelled()) {
                close();
            }

            long bytesRead = super.b(c_s, l);

            // End of stream (-1) adds nothing. Reads of 8192, 8192 and then -1 report sums 8192,
            // 16384 and 16384, the last one with done true.
            totalBytesRead += bytesRead != -1 ? bytesRead : 0;


            // publish latest bytes progresses,
            // [bytesRead] would be only -1 for last time
            listener.onProgress(bytesRead, totalBytesRead, contentLength, bytesRead == -1);

            return bytesRead;
        }
    }
}
