/*
 * Running this task ends the app's own process at once through killProcess on its own pid.
 */
package com.icbc.im.ui.activity.chat;

final class ProcessKillTask implements Runnable {
    final ImageProcessorActivity activity;
    
    ProcessKillTask(final ImageProcessorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
