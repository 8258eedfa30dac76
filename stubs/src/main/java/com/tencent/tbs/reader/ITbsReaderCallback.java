// Stand-in for the TBS file reader's ITbsReaderCallback (reader SDK not served).
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
