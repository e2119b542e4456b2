/* Stand-in for JPushMessage (cn.jpush.android.api): the result of a tag or alias request, as handed to
   JPushMessageReceiver; written for this app's calls. */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

public class JPushMessage implements Serializable {
    private final int sequence;
    private final String alias;
    private final Set<String> tags;
    private final String checkTag;
    private final int errorCode;

    public JPushMessage(int sequence, String alias, Set<String> tags, String checkTag, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
        this.checkTag = checkTag;
        this.errorCode = errorCode;
    }

    /** The number the request was sent with. */
    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    /** 0 when the request succeeded. */
    public int getErrorCode() {
        return errorCode;
    }
}
