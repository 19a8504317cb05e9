/*
 * Downloads a book's chapters one after another on a background thread and turns each step into
 * callback events. doInBackground probes each chapter's size, keeps a local file that already
 * matches it, and otherwise rewrites the file through an OkHttp client whose interceptor wraps the
 * body in ProgressResponseBody. Events travel as TaskProgress values, published here or by
 * ChapterProgressListener through reportProgress, and onProgressUpdate hands them to
 * DownloadCallback on the main thread. cancelDownload raises the cancelled flag that the stream
 * checks on each read; an AsyncTask runs only once, so copyTask builds a fresh task for a restart.
 */
package app.download;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.valvomex.seslenenkitap.dto.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DownloadFileTask extends AsyncTask<Void, TaskProgress, Boolean> {

    static final String TAG = DownloadFileTask.class.getName();
    /**
     * Position given by the creator, sent back in onPositionChanged and as the position of chapter
     * progress events.
     */
    final int index;
    /**
     * Set by cancelDownload and read on the download thread through
     * ChapterProgressListener.isCancelled, which closes the stream and suppresses the storage
     * message.
     */
    boolean cancelled = false;
    /**
     * Bytes counted across all chapters of this run, including files kept as already complete;
     * ChapterProgressListener adds to it on every read.
     */
    long downloadedBytes;
    /**
     * Whether the failing chapter has used its one retry; cleared at the start of the run and
     * whenever a chapter's stream ends.
     */
    boolean retried;
    private Book book;
    private final Context context;
    private final DownloadCallback callback;
    private final List<ChapterSource> chapters;
    private OkHttpClient httpClient;
    private boolean running = false;
    /**
     * Chapter being processed, kept so deletePartialFile knows which file to remove.
     */
    private ChapterSource currentChapter;


    public DownloadFileTask(Context context, DownloadCallback callback, List<ChapterSource> chapters, Book book, int pos) {
        this.context = context;
        this.callback = callback;
        this.chapters = chapters;
        this.book = book;
        this.index = pos;
    }

    /**
     * Resolves the current chapter's path under the app's files directory; before the first
     * chapter is picked there is nothing to delete.
     */
    private void deletePartialFile() {
        File outputDir = context.getFilesDir();
        if (null != currentChapter) {
            File file = new File(outputDir, currentChapter.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        running = true;
        if (callback != null && book != null)
            callback.onDownloadStart(book);
    }

    /**
     * Restarting a download needs a new task, built here from the same context, callback,
     * chapters, book and index.
     */
    public static DownloadFileTask copyTask(@NonNull DownloadFileTask downloadFileTask) {
        return new DownloadFileTask(downloadFileTask.context, downloadFileTask.callback, downloadFileTask.chapters, downloadFileTask.book, downloadFileTask.index);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Deletes the partial file first, then interrupts the task and raises the flag that makes the
     * next stream read close. With no connected network the book is only locked; with one, its
     * downloading state, progress and queue flag are reset. Either way onPositionChanged is called
     * here on the caller's thread, not through onProgressUpdate.
     */
    public void cancelDownload() {
        deletePartialFile();
        cancel(true);
        com.github.pwittchen.reactivenetwork.library.Connectivity connectivity = com.github.pwittchen.reactivenetwork.library.Connectivity.create(context);
        cancelled = true;
        if (callback != null && null != book) {
            if (!connectivity.isAvailable() || connectivity.getState() != NetworkInfo.State.CONNECTED) {
                book.setLock(true);
            } else {
                book.IsDownloadingAudio = null;
                book.setDownloadProgress(0);
                book.setQueued(false);
            }

            callback.onPositionChanged(book, index);
        }
    }

    /**
     * Swaps in the list entry whose getId equals the current book's, so later callbacks receive
     * that object; the first match wins and no match keeps the old book.
     */
    public void updateBook(@NonNull List<Book> books) {
        for (Book b : books) {
            if (b != null && b.getId() != null && b.getId().equals(book.getId())) {
                book = b;
                break;
            }
        }

    }

    // lets the progress listener publish from outside this class
    void reportProgress(TaskProgress... values) {
        publishProgress(values);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            List<ChapterSource> chapters = this.chapters;
            boolean start = false;
            if (chapters != null) {
                retried = false;
                int chapterCount = chapters.size();
                if (chapterCount > 0) {
                    for (int i = 0; i < chapterCount; i++) {
                        currentChapter = chapters.get(i);
                        if (currentChapter != null) {
                            try {
                                File outputFile = new File(currentChapter.getFilePath());

                                // A plain client with 15-second timeouts, used only to learn the
                                // chapter's size.
                                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                                builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
                                builder.readTimeout(15000, TimeUnit.MILLISECONDS);
                                builder.writeTimeout(15000, TimeUnit.MILLISECONDS);

                                httpClient = builder.build();

                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(currentChapter.getUrl());
                                // This GET is closed unread; only its length is kept, which OkHttp
                                // reports as -1 when the server sends none.
                                Response response = this.httpClient.newCall(requestBuilder.build()).execute();
                                long chapterBytes = response.body().contentLength();
                                response.close();
                                boolean match = false;
                                long existingBytes = 0;
                                if (outputFile.exists()) {
                                    long fileLength = outputFile.length();

                                    // an existing file within 0.006% of the remote size counts as complete
                                    if (chapterBytes >= 0) {
                                        // Example: remote 10,000,000 bytes and local 9,999,500
                                        // give 500 × 100 / 9,999,500 ≈ 0.005, below 0.006, so the
                                        // file is kept; a local 9,999,000 gives about 0.01 and the
                                        // chapter is downloaded again.
                                        float percent = Math.abs(((chapterBytes - (float) fileLength) * 100f) / fileLength);
                                        if (percent < 0.006f) {
                                            match = true;
                                        }
                                    } else {
                                        // With no known remote size, any existing file is taken as
                                        // complete.
                                        match = true;
                                    }
                                    existingBytes = fileLength;
                                }

                                // A kept file adds its length to the running total and is reported
                                // as event 4 with no transfer.
                                if (match) {
                                    downloadedBytes += existingBytes;
                                    publishProgress(new TaskProgress(4, i, currentChapter, existingBytes, downloadedBytes, this.index));
                                } else {
                                    // Event 1 goes out only before the first chapter that really
                                    // downloads; event 2 precedes each one.
                                    if (!start) {
                                        publishProgress(new TaskProgress(1, i, currentChapter, chapterBytes));
                                        start = true;
                                    }
                                    publishProgress(new TaskProgress(2, i, currentChapter, chapterBytes));
                                    OkHttpClient.Builder builder1 = new OkHttpClient().newBuilder();
                                    builder1.protocols(Arrays.asList(Protocol.HTTP_1_1));
                                    builder1.connectTimeout(15000, TimeUnit.MILLISECONDS);
                                    builder1.readTimeout(15000, TimeUnit.MILLISECONDS);
                                    builder1.writeTimeout(15000, TimeUnit.MILLISECONDS);

                                    // The download client, limited to HTTP/1.1, carries a
                                    // ProgressInterceptor for chapter i so the body read below
                                    // reports through ChapterProgressListener; the probed size
                                    // becomes its startBytes.
                                    builder1.addInterceptor(new ProgressInterceptor(this, i, currentChapter, chapterCount, chapterBytes));

                                    httpClient = builder1.build();
                                    // Opening the stream truncates any existing file, so a
                                    // mismatched file is rewritten from zero, not resumed.
                                    FileOutputStream outputStream = new FileOutputStream(outputFile);

                                    Request.Builder requestBuilder1 = new Request.Builder();
                                    requestBuilder1.url(currentChapter.getUrl());
                                    response = this.httpClient.newCall(requestBuilder1.build()).execute();
                                    if (response != null && response.isSuccessful()) {
                                        ResponseBody body = response.body();
                                        InputStream stream = response.body().byteStream();
                                        if (body != null) {
                                            byte[] buffer = new byte[65536];
                                            int bytesRead;
                                            try {
                                                // Each read goes through ProgressResponseBody, so
                                                // progress is published before the chunk is written.
                                                while ((bytesRead = stream.read(buffer)) > 0) {
                                                    outputStream.write(buffer, 0, bytesRead);
                                                }
                                            } catch (IllegalStateException ex) {
                                                // An IllegalStateException during the copy is
                                                // reported with a storage-space message, shown from
                                                // the main thread. A cancelled download closes its
                                                // source, which lands here too, with no message. The
                                                // file is still closed, and the loop moves on to the
                                                // next chapter.
                                                if (!cancelled)
                                                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Cihazınızda yeterli saklama alanı kalmadığı için indirmeye devam edilemiyor. Lütfen yer açtıktan sonra yeniden deneyiniz", Toast.LENGTH_SHORT).show());
                                                Log.e(TAG, ex.getMessage());
                                            }
                                            outputStream.flush();
                                            outputStream.close();
                                            body.close();
                                        }
                                        response.close();
                                    }

                                }
                            } catch (IOException ex) {
                                // A timeout (SocketTimeoutException) is logged as such, then
                                // reported and retried like any other I/O error.
                                if (ex instanceof SocketTimeoutException)
                                    Log.i("DownloadFileTask", "İndirme sırasında bağlantı probleminden dolayı timeouta düştü.");
                                Log.e(TAG, "Exception -> " + ex.getMessage());
                                // With a callback the error goes out as event 9 and the chapter
                                // runs once more: i-- undoes the loop's i++, so a failing chapter
                                // 2 runs again as chapter 2, and a second failure ends the task
                                // with false. Without a callback nothing is published and the loop
                                // moves to the next chapter.
                                if (callback != null) {
                                    publishProgress(new TaskProgress(9, i, currentChapter, 0, 0, false, ex));
                                    // retry the same chapter once, then give up
                                    if (!retried) {
                                        retried = true;
                                        i--;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Also reached when the chapter list is null or empty.
            return true;
        } catch (Exception ex) {
            // Any other exception from the run ends the task with false.
            ex.printStackTrace();
            return false;
        }

    }


    @Override
    protected void onProgressUpdate(TaskProgress... values) {
        //noinspection StatementWithEmptyBody
        if (callback == null) {

        } else {
            // Only a single non-null value is dispatched; each publishProgress call in this
            // package sends one.
            if (values == null || values.length != 1) {

            } else {
                TaskProgress value = values[0];
                if (value == null) {

                } else {
                    // Each code picks one DownloadCallback method and unknown codes are dropped;
                    // for event 4, totalBytes is the run's byte total and chapterBytes the
                    // chapter's length.
                    switch (value.eventType) {
                        case 1:
                            callback.onDownloadStart(book);
                            break;
                        case 2:
                            callback.onDownloadResume(book);
                            break;
                        case 8:
                            callback.onBookComplete(book);
                            break;
                        case 3:
                            callback.onChapterStarted(book, value.chapterIndex, value.chapter, value.chapterBytes);
                            break;
                        case 7:
                            callback.onChapterFinished(book, value.chapterIndex, value.chapter, value.done, value.chapterBytes);
                            break;
                        case 4:
                            callback.onChapterDownloading(book, value.chapter, value.totalBytes, value.chapterBytes, value.position);
                            break;
                        case 9:
                            callback.onChapterError(book, value.chapterIndex, value.chapter, value.error);
                            break;
                        case 6:
                            callback.onPositionChanged(book, value.position);
                            break;
                        case 5:
                            callback.onDownloadCancelled(book);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Only clears the running flag; the Boolean result is not passed on.
        running = false;
    }

    public long getBookId() {
        return null != book ? book.getBookId() : 0;
    }
}
