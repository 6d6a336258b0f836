package imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK of the larger program (not to be had here). It keeps no connection:
 * it records logouts and the custom messages (call invitations) sent to other users, so that the
 * app's calls through ImMessageUtil can be seen.
 */
public class ImClient {

    private static final ImClient sInstance = new ImClient();
    private final List<String[]> mSentMessages = new ArrayList<>();
    private int mLogoutCount;

    public static ImClient getInstance() {
        return sInstance;
    }

    public synchronized void logout() {
        mLogoutCount++;
    }

    public synchronized int getLogoutCount() {
        return mLogoutCount;
    }

    /**
     * Records {toUid, content} as sent.
     */
    public synchronized void sendCustomMessage(String toUid, String content) {
        mSentMessages.add(new String[]{toUid, content});
    }

    public synchronized List<String[]> getSentMessages() {
        return new ArrayList<>(mSentMessages);
    }
}
