/*
 * Callback for the two outcomes of deleting a friend.
 */
package com.icbc.im.connection;

public interface DeleteFriendCallback {

    void onSuccess();

    void onFailure();

}
