package app.download;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * This interceptor is responsible to intercept and wrap {@link Response}'s body in order to create
 * a readable stream that can periodically report the progress to the client library.
 */
class ProgressInterceptor implements Interceptor {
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
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Each result body is wrapped so that its reads report through a new
        // ChapterProgressListener.
        Response response = chain.proceed(chain.request());
        Response.Builder builder = response.newBuilder();
        builder.body(new ProgressResponseBody(response.body(), new ChapterProgressListener(this)));
        return builder.build();
    }
}
