/*
 * Mutable holder pairing a Bluetooth device with an int kept as mRssi; a new instance holds null
 * and 0 until its setters run.
 */
package com.garvonor.zhxinqin.ble.model;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    private BluetoothDevice mDevice;
    private int             mRssi;

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }
}
