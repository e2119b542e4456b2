/* Stand-in for DownloadRecord (zlc.season.rxdownload2): the kept record of one download task (url, save name and
   folder, extras, flag, sizes), written for this app's calls. */
package zlc.season.rxdownload2.entity;

public class DownloadRecord {
    private String url;
    private String saveName;
    private String savePath;
    private String extra1;
    private String extra2;
    private String extra3;
    private int flag = 9990;
    private long downloadSize;
    private long totalSize;

    public DownloadRecord(String url, String saveName, String savePath, String extra1, String extra2, String extra3) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    /**
     * A copy of the given record.
     */
    public DownloadRecord(DownloadRecord r) {
        this(r.url, r.saveName, r.savePath, r.extra1, r.extra2, r.extra3);
        flag = r.flag;
        downloadSize = r.downloadSize;
        totalSize = r.totalSize;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setSizes(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }
}
