/* Stand-in for DownloadBean (zlc.season.rxdownload2): the task description handed to RxDownload.serviceDownload,
   written for this app's calls. */
package zlc.season.rxdownload2.entity;

public class DownloadBean {
    private String url;
    private String saveName;
    private String extra1;
    private String extra2;
    private String extra3;

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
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

    public static class Builder {
        private final DownloadBean bean = new DownloadBean();

        public Builder(String url) {
            bean.url = url;
        }

        public Builder setSaveName(String saveName) {
            bean.saveName = saveName;
            return this;
        }

        public Builder setExtra1(String extra1) {
            bean.extra1 = extra1;
            return this;
        }

        public Builder setExtra2(String extra2) {
            bean.extra2 = extra2;
            return this;
        }

        public Builder setExtra3(String extra3) {
            bean.extra3 = extra3;
            return this;
        }

        public DownloadBean build() {
            return bean;
        }
    }
}
