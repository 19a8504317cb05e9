/*
 * Hooks through which DownloadFileTask reports a book's download; most arrive from its
 * onProgressUpdate on the main thread, while onPositionChanged also comes straight from
 * cancelDownload on the calling thread.
 */
package app.download;

import com.valvomex.seslenenkitap.dto.Book;

public interface DownloadCallback {
    void onDownloadStart(Book book);

    void onDownloadResume(Book book);

    void onPositionChanged(Book book, int pos);

    void onDownloadCancelled(Book book);

    void onChapterDownloading(Book book, ChapterSource chapterSource, long totalBytesRead, long contentLength, int pos);


    void onChapterFinished(Book book, int chapterIndex, ChapterSource source, boolean hasNextChapter, long contentLength);

    void onChapterStarted(Book book, int chapterIndex, ChapterSource source, long contentLength);

    void onChapterError(Book book, int chapterIndex, ChapterSource source, Exception e);

    void onBookComplete(Book book);
}
