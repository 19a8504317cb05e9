/*
 * Immutable event record sent from the download thread to onProgressUpdate, where eventType picks
 * the callback: 1 start, 2 resume, 3 chapter started, 4 chapter progress, 5 cancelled, 6 position
 * changed, 7 chapter finished, 8 book complete, 9 error; other values are ignored.
 */
package app.download;

public final class TaskProgress {
    public final int eventType;
    public final Exception error;
    public final int chapterIndex;
    public final long totalBytes;
    public final long chapterBytes;
    /**
     * Task position copied from DownloadFileTask.index, or -1 when the event carries none.
     */
    public final int position;
    public final boolean done;
    public final ChapterSource chapter;

    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes, long totalBytes, int position, boolean done, Exception error) {
        this.eventType = eventType;
        this.error = error;
        this.chapterIndex = chapterIndex;
        this.totalBytes = totalBytes;
        this.chapterBytes = chapterBytes;
        this.position = position;
        this.done = done;
        this.chapter = chapter;
    }

    /**
     * The shorter constructors chain into the full one with defaults of totalBytes 0, position -1,
     * done false and error null.
     */
    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes) {
        this(eventType, chapterIndex, chapter, chapterBytes, 0);
    }

    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes, long totalBytes) {
        this(eventType, chapterIndex, chapter, chapterBytes, totalBytes, -1);
    }

    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes, long totalBytes, int position) {
        this(eventType, chapterIndex, chapter, chapterBytes, totalBytes, position, null);
    }

    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes, long totalBytes, int position, Exception error) {
        this(eventType, chapterIndex, chapter, chapterBytes, totalBytes, position, false, error);
    }

    public TaskProgress(int eventType, int chapterIndex, ChapterSource chapter, long chapterBytes, long totalBytes, boolean done, Exception error) {
        this(eventType, chapterIndex, chapter, chapterBytes, totalBytes, -1, done, error);
    }
}
