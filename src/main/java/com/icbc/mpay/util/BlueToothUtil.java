/*
 * Registers a broadcast receiver for Bluetooth discovery, bonding, adapter-state and ACL link
 * events, and shows discovered devices in a single-choice dialog from which the user connects a
 * card reader. listDevice builds the dialog once; later calls only merge new device maps into
 * items through notifyDataChange, which deduplicates by MAC. Picking an entry starts a worker
 * thread that derives a reader type from the device name, connects, and posts message 2 on success
 * or 3 on failure to the handler. The static btAdapter keeps the connected reader for
 * getBlueToothAdapter. The static ACL_BT_CONN_STATE flag, reset by the constructor, is polled
 * while waiting for a type-1 link.
 */
package com.icbc.mpay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ArrayAdapter;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.seadpater.extreader.impl.BlueToothReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * 蓝牙工具类
 */
public class BlueToothUtil implements IBlueToothMsg {

    private Context context;

    /**
     * Registered in the constructor and held until unRegisteReceiver releases it.
     */
    private BroadcastReceiver receiver;
    /**
     * Shared with the receiver and used as the target of status messages, what 2 for success and 3
     * for failure.
     */
    Handler handler;
    /**
     * Backing list of the dialog; adapter wraps this same list, so every change must be followed
     * by notifyDataSetChanged to show up.
     */
    ArrayList<BlueToothUtil.BluetoothStruct> items;
    /**
     * Stays null until createDialog runs, so notifyDataChange must not be called before a dialog
     * has been built.
     */
    ArrayAdapter<BlueToothUtil.BluetoothStruct> adapter = null;
    /**
     * Non-null once createDialog has run; listDevice uses this to decide between building the
     * dialog and only refreshing it.
     */
    Dialog mDialog;
    /**
     * Static so it is visible from any instance; the type-1 connect path waits for it to become
     * true.
     */
    public static boolean ACL_BT_CONN_STATE = false;
    /**
     * Static reader handle: set on a successful connect and set back to null on a failed attempt.
     */
    static ISeAdapter btAdapter = null;

    public BlueToothUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The receiver gets the same handler, so receiver events and connect results reach one
        // target.
        receiver = new BlueToothReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 蓝牙断开连接的广播 中文名：Acl 低级链路
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // 蓝牙连接成功的广播
        filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(receiver, filter);
        items = new ArrayList<BluetoothStruct>();

        // Cleared so that a link state left over from an earlier instance is not taken as a new
        // connection.
        ACL_BT_CONN_STATE = false;
    }

    /**
     * 开始寻找设备
     */
    public static boolean startDiscovery() {
        return BlueToothConfig.startDiscovery();
    }

    /**
     * 结束蓝牙搜索
     */
    public static boolean cancelDiscovery() {
        return BlueToothConfig.cancelDiscovery();
    }

    /**
     * 关闭蓝牙连接
     */
    public static void closeBluetoothConnection() {
        // 关闭TY蓝牙
        BlueToothReaderAdpter.getInstance().disconnectDeviece();

        // 关闭Vanstone蓝牙
        VeReaderAPI.disconnectDevice();
    }

    private void createDialog(final Context context) {
        // The list label of each row comes from BluetoothStruct.toString, which returns the device
        // name.
        adapter = new ArrayAdapter<BlueToothUtil.BluetoothStruct>(context, android.R.layout.select_dialog_singlechoice, items);
        // Not cancelable, so the dialog closes only through a list choice or one of the two
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("请选择蓝牙设备,如需使用音频设备,请点击\"使用音频\"按钮。")
                .setCancelable(false)
                .setSingleChoiceItems(adapter, -1, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Connecting runs on its own thread because the type-1 path can block for
                        // up to about nine seconds in sleeps.
                        new Thread() {
                            public void run() {
                                // Gives the worker thread a Looper if it has none, so that code
                                // run here which needs one finds it.
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }
                                // 停止蓝牙设备扫描
                                BlueToothConfig.cancelDiscovery();
                                System.out.println("whichButton:" + whichButton);
                                System.out.println("keys[whichButton]:" + items.get(whichButton).getName());
                                BluetoothDevice reader = items.get(whichButton).getDevice();
                                System.out.println("reader" + reader);
                                // Type is chosen by substrings of the device name: the first pair
                                // of markers gives 1, the second pair 2, anything else 0, which
                                // closes the dialog and reports failure.
                                int MODE = 0;
                                if (reader.getName().contains("TYHestia") || reader.getName().contains("ICBCBTREADER-TY")) {
                                    MODE = 1;
                                } else if (reader.getName().contains("Vanstone") || reader.getName().contains("ICBCBTREADER-VE")) {
                                    MODE = 2;
                                } else {
                                    MODE = 0;
                                }
                                System.out.println("deviceType:" + MODE);
                                if (reader != null) {
                                    switch (MODE) {
                                        case 1:// TY蓝牙
                                            //点击后关闭AlertDialog
                                            if (BlueToothReaderAdpter.getInstance().initBluetooth(context) && BlueToothReaderAdpter.getInstance().connectDevice(reader)) {

                                                // The dialog is closed before the wait, so the user
                                                // sees no list while the link comes up.
                                                dismissDialog(mDialog, true);
                                                // 等待蓝牙连接好
                                                long start = SystemClock.elapsedRealtime();
                                                try {
                                                    while (SystemClock.elapsedRealtime() - start <= 8000) {
                                                        if (ACL_BT_CONN_STATE) {
                                                            System.out.println("come here4");
                                                            //延迟1s再切换
                                                            sleep(1000);
                                                            // The reader is stored only after the link is
                                                            // confirmed, not right after connectDevice returns.
                                                            btAdapter = ExtReaderFactory.getBlueToothAdapter(1);
                                                            handler.obtainMessage(2, "蓝牙连接成功").sendToTarget();
                                                            return;
                                                        } else {
                                                            sleep(10);
                                                            continue;
                                                        }
                                                    }

                                                    // Reached only when 8000 ms pass without the flag
                                                    // turning true.
                                                    handler.obtainMessage(3, "蓝牙连接失败").sendToTarget();
                                                } catch (InterruptedException e) {
                                                    // An interrupted wait ends here without posting
                                                    // either message.
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                btAdapter = null;
                                                handler.obtainMessage(3, "蓝牙连接失败").sendToTarget();
                                            }
                                            break;
                                        case 2:// Vanstone
                                            //点击后关闭AlertDialog
                                            if (VeReaderAPI.connectDevice(reader)) {
                                                // For type 2, a true result from connectDevice
                                                // counts as connected; there is no wait on the link
                                                // flag.
                                                dismissDialog(mDialog, true);
                                                // Vanstone蓝牙
                                                btAdapter = ExtReaderFactory.getBlueToothAdapter(2);
                                                handler.obtainMessage(2, "蓝牙连接成功").sendToTarget();
                                            } else {
                                                btAdapter = null;
                                                handler.obtainMessage(3, "蓝牙连接失败").sendToTarget();
                                            }

                                            break;
                                        default:
                                            btAdapter = null;
                                            dismissDialog(mDialog, true);
                                            handler.obtainMessage(3, "蓝牙连接失败").sendToTarget();
                                            break;
                                    }
                                }
                            }
                        }.start();
                    }
                }
        )

                .setPositiveButton("重新扫描", new AlertDialog.OnClickListener() {

                    // Rescan clears the list and adapter, stops any running discovery before
                    // starting a new one, and uses dismissDialog with false so the dialog stays on
                    // screen for the new results.
                    public void onClick(DialogInterface dialog, int which) {
                        //清除数据
                        items.clear();
                        // 停止蓝牙设备扫描
                        BlueToothConfig.cancelDiscovery();
                        //清空适配器中的历史数据
                        adapter.notifyDataSetChanged();
                        //清空数据
                        adapter.clear();
                        // 重新扫描
                        BlueToothConfig.startDiscovery();
                        // 对话框保持显示，以便选择重新扫描到的设备
                        dismissDialog(mDialog, false);
                    }

                })
                .setNegativeButton("使用音频", new AlertDialog.OnClickListener() {

                    // Audio choice closes the dialog and stops discovery; no message is posted and
                    // btAdapter is left as it was.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 停止蓝牙设备扫描
                        BlueToothConfig.cancelDiscovery();
                        dismissDialog(mDialog, true);
                    }
                });
        // mDialog is assigned before show, so later listDevice calls refresh this dialog instead
        // of building another.
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Writes the Dialog superclass's mShowing flag before calling dismiss: with true the dismiss
     * goes ahead and closes the dialog, with false dismiss treats it as already hidden and leaves
     * it on screen; any reflection failure is swallowed.
     */
    final void dismissDialog(Dialog dialog, boolean showing) {

        try {
            // The concrete class comes from AlertDialog.Builder, so mShowing is looked up one
            // level up, on its parent class.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);

            field.set(dialog, showing);
            dialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * 查找蓝牙设备
     */
    private int findBluetoothDevice(String mac, ArrayList<BluetoothStruct> items) {
        // Linear scan returning the index of the first entry whose MAC matches, or -1 if none
        // does.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMac().equals(mac)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 取消注册蓝牙广播接收者
     */
    public void unRegisteReceiver() {
        try {
            // Exceptions are swallowed, so calling this when already unregistered has no effect.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }

    }

    /**
     * 显示蓝牙设备列表
     */
    @Override
    public void listDevice(Activity activity, Map<String, BluetoothDevice> devices, Handler handler) {
        // Dialog already exists: only merge the new devices into it.
        if (mDialog != null) {
            notifyDataChange(devices);
            return;
        }
        // Built with the context given at construction.
        createDialog(context);
        notifyDataChange(devices);
    }

    /**
     * 更新蓝牙设备列表
     */
    public void notifyDataChange(Map<String, BluetoothDevice> devices) {
        // Iterates over a snapshot of the keys; each device is then read back from the map.
        String[] deviceKeys = devices.keySet().toArray(new String[0]);

        for (String item : deviceKeys) {
            String name = devices.get(item).getName();
            String mac = devices.get(item).getAddress();
            BluetoothDevice device = devices.get(item);
            BluetoothStruct struct = new BluetoothStruct(name, mac, device);
            // Entries lacking a name or address are skipped; e.g. items holding MAC A plus a map
            // with A and B replaces A's device and appends B.
            if (name != null && mac != null && device != null) {
                int index = findBluetoothDevice(mac, items);
                if (index < 0) {
                    items.add(struct);
                } else {
                    items.get(index).setDevice(device);
                }
            }
        }
        // Needed because items was changed directly rather than through the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取蓝牙读卡器
     */
    public static ISeAdapter getBlueToothAdapter() {
        // Null until a connect succeeds, and again after any failed attempt.
        return btAdapter;
    }

    /**
     * 定义存储数据的结构--BluetoothStruct
     */
    class BluetoothStruct {
        private String name;
        private String mac;
        private BluetoothDevice device;

        public BluetoothStruct(String name, String mac, BluetoothDevice device) {
            this.name = name;
            this.mac = mac;
            this.device = device;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        /**
         * Used by the ArrayAdapter as the row label.
         */
        public String toString() {
            return this.name;
        }

    }

}
