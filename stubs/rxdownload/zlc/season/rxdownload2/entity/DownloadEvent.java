/* Stand-in for DownloadEvent (zlc.season.rxdownload2): one state of a download as sent by
   RxDownload.receiveDownloadStatus, written for this app's calls. */
package zlc.season.rxdownload2.entity;

public class DownloadEvent {
    private int flag;
    private final DownloadStatus downloadStatus;

    /**
     * @param flag 9990 normal, 9991 waiting, 9992 started, 9993 paused, 9995 completed, 9996 failed, 9999 deleted
     */
    public DownloadEvent(int flag, DownloadStatus downloadStatus) {
        this.flag = flag;
        this.downloadStatus = downloadStatus;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
