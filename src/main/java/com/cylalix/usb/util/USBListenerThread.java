/*
 * Background poller that runs until USBUtil.deviceConnected is true. Each pass scans the system
 * device list and posts message 1, carrying a matching device, to the USBUtil handler.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

import java.util.Collection;
import java.util.Iterator;

// 每3秒轮询一次已接入的USB设备，找到匹配VID/PID的设备后通知handler
class USBListenerThread extends Thread {
    final USBUtil util;

    USBListenerThread(USBUtil util) {
        this.util = util;
    }

    @Override
    public void run() {
        super.run();
        while (!USBUtil.deviceConnected) {
            try {
                Collection<UsbDevice> values = USBUtil.mUsbManager
                        .getDeviceList().values();
                Iterator<UsbDevice> iterator = values.iterator();
                while (iterator.hasNext()) {
                    UsbDevice usbDevice = iterator.next();
                    // Product and vendor IDs are checked against their lists separately, so any
                    // listed PID paired with any listed VID matches.
                    if (util.arrayElement(USBUtil.PID, usbDevice.getProductId())
                            && util.arrayElement(USBUtil.VID,
                            usbDevice.getVendorId())) {
                        // Setting the flag ends the outer loop after this pass, but other matches
                        // later in the same pass still post messages.
                        USBUtil.deviceConnected = true;
                        util.handler.obtainMessage(1, usbDevice).sendToTarget();
                    }
                }
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
