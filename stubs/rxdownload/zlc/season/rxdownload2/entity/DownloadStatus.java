/* Stand-in for DownloadStatus (zlc.season.rxdownload2): the sizes carried by a DownloadEvent, written for this
   app's calls. */
package zlc.season.rxdownload2.entity;

public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    /**
     * @param totalSize total bytes, 0 or less when unknown
     */
    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Downloaded part in percent (0..100), 0 while the total is unknown.
     */
    public long getPercentNumber() {
        return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
    }
}
