/*
 * Callback that reports whether a friend remark update succeeded.
 */
package com.icbc.im.connection;

public interface RemarkFriendCallback {

    void onResult(boolean success);

}
