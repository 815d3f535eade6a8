/*
 * Holds one int scan state code; setStatus does not check the value against the three constants.
 */
package com.garvonor.zhxinqin.ble.model;

public class ScanStatus {
    public static final int SCAN_START    = 0;
    public static final int SCAN_LOOP_END = 1;
    public static final int SCAN_STOP     = 2;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Defaults to SCAN_STOP, so a fresh instance reads as stopped until set.
     */
    private int mStatus = SCAN_STOP;
}
