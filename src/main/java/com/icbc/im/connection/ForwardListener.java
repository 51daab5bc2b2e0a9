/*
 * Listener for the two outcomes of a third-party forward request.
 */
package com.icbc.im.connection;

public interface ForwardListener {

    void onSuccess();

    void onFailure();

}
