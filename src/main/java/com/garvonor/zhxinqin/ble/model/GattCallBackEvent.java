/*
 * Mutable record of one GATT-related event: an int type code plus the gatt, service,
 * characteristic and descriptor objects involved. Callers fill it through setters and read it back
 * through getters. Nothing links which object fields are set to the chosen type, so a reader must
 * know which fields each type carries.
 */
package com.garvonor.zhxinqin.ble.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

public class GattCallBackEvent {

    /**
     * Type codes run from 0 to 3; setEventType accepts any int without checking it against them.
     */
    public static final int GATT_CHARACTERISTIC_CHANGED = 0x0;
    public static final int GATT_DESCRIPTOR_WRITE       = 0x1;
    public static final int GATT_STATE_CONNECTED        = 0x2;
    public static final int GATT_STATE_DISCONNECTED     = 0x3;

    /**
     * -1 matches none of the codes, so it marks an event whose type was never set.
     */
    private int                     mEventType = -1;
    private BluetoothGatt           mGatt;
    private BluetoothGattService    mService;
    private BluetoothGattCharacteristic mCharacteristic;
    private BluetoothGattDescriptor mDescriptor;

    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public void setGatt(BluetoothGatt mGatt) {
        this.mGatt = mGatt;
    }

    public BluetoothGattService getService() {
        return mService;
    }

    public void setService(BluetoothGattService mService) {
        this.mService = mService;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
        this.mCharacteristic = mCharacteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return mDescriptor;
    }

    public void setDescriptor(BluetoothGattDescriptor mDescriptor) {
        this.mDescriptor = mDescriptor;
    }
}
