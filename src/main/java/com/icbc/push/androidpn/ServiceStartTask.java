/*
 * Starts the service on the registrar's context with the Intent that getServiceIntent returns at
 * run time.
 */
package com.icbc.push.androidpn;

/**
 * 无参数启动push service
 * */
class ServiceStartTask implements Runnable {

    final PushRegistrar service;

    ServiceStartTask(PushRegistrar service) {
        this.service = service;
    }

    public void run() {
        service.context.startService(service.getServiceIntent());
    }

}
