/*
 * Immutable pair of a chapter's remote URL and the path its bytes are written to, both read by
 * DownloadFileTask.
 */
package app.download;

public final class ChapterSource {
    private final String url;
    private final String filePath;

    public ChapterSource(String url, String localFilePath) {
        this.url = url;
        this.filePath = localFilePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
