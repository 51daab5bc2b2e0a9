/*
 * Shows the owning crash handler's exit notice as a toast from a new thread, which needs its own
 * prepared and running Looper.
 */
package com.icbc.application;

import android.os.Looper;

import com.icbc.view.ToastUtil;

class CrashExitThread extends Thread {
    final CrashHandler owner;

    CrashExitThread(CrashHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        ToastUtil.show(this.owner.context, "很抱歉，程序出现异常，即将退出。", 5000);
        Looper.loop();
    }
}
