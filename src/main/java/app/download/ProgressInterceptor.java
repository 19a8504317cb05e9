package app.download;

import c.a0;
import c.t;

import java.io.IOException;

/**
 * This interceptor is responsible to intercept and wrap {@link a0}'s body in order to create
 * a readable stream that can periodically report the progress to the client library.
 */
class ProgressInterceptor implements t {
    /**
     * Built once per fetched chapter. startBytes is the length from the size probe, and it is
     * passed on in the chapter-finished and book-complete events.
     */
    final DownloadFileTask task;
    final int index;
    final ChapterSource chapter;
    final int chapterCount;
    final long startBytes;

    ProgressInterceptor(DownloadFileTask task, int index, ChapterSource chapterSource, int chapterCount, long startBytes) {
        this.task = task;
        this.index = index;
        this.chapter = chapterSource;
        this.chapterCount = chapterCount;
        this.startBytes = startBytes;
    }

    @Override
    public a0 a(t.a_2 chain) throws IOException {
        // Each result body is wrapped so that its reads report through a new
        // ChapterProgressListener.
        a0 response = chain.a(chain.d());
        a0.a_2 builder = response.u();
        builder.a(new ProgressResponseBody(response.l(), new ChapterProgressListener(this)));
        return builder.a();
    }
}
