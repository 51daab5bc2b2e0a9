/*
 * scheduleConnect posts this runnable on the owner's handler; each run calls connect.
 */
package com.icbc.im.connection;

class ReconnectTask implements Runnable {
    final CinClientManager owner;

    ReconnectTask(CinClientManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.connect();

    }
}
